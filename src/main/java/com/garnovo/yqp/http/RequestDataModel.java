/*
 * Checks a raw HTTP result passed as an object pair. When the status is 200 and a body is present,
 * it reads the whole stream, decodes it as GBK text and keeps the parsed JSON object in a field.
 * comparisonNetworkStatus drives this work and calls receiveData, which closes the stream through
 * close in every case.
 */
package com.garnovo.yqp.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDataModel {

    private JSONObject json;
    private String preTag = "APIDataModel";
    private Context context;

    public RequestDataModel(Context context) {

        this.context = context;
    }

    /**
     * objs[0] must be an Integer status and objs[1] an InputStream or null. Returns false only for
     * a non-200 status or a missing body.
     */
    public boolean comparisonNetworkStatus(Object[] objs, Handler handler) {
        boolean received = true;
        Integer status = (Integer) objs[0];
        InputStream data = (InputStream) objs[1];

        if (status == 200 && data != null) {
            JSONObject json;
            try {
                // The bytes are decoded as GBK before parsing, so a body in another charset
                // becomes different text before it reaches the JSON parser.
                json = new JSONObject(new String(receiveData(data), "gbk"));
                if (json != null) {
                    Log.d("json", json.toString());
                    this.json = json;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            received = false;
        }

        return received;
    }

    /**
     * Reads until end of stream and always closes the stream. A read error is printed and thrown.
     */
    public byte[] receiveData(InputStream in) throws IOException {
        byte[] info = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at end of stream, which ends the loop. Each pass copies only count
            // bytes of the 1024-byte buffer.
            while ((count = in.read(buffer)) >= 0) {
                bos.write(buffer, 0, count);
            }
            info = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            close(in);
        }
        return info;
    }

    /**
     * Skips null. A failure while closing is printed and not rethrown, so it never hides the
     * caller's result or exception.
     */
    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
