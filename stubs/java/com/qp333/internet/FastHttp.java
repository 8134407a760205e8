// Replacement for qp333's FastHttp: posts a multipart/form-data (UTF-8) form on a worker thread and answers on the main thread.
package com.qp333.internet;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FastHttp {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void ajaxForm(final String url, final HashMap<String, String> params,
                                final HashMap<String, File> files, final InternetConfig config,
                                final AjaxCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseEntity entity;
                try {
                    entity = post(url, params, files, config.getKey());
                } catch (Exception e) {
                    entity = new ResponseEntity(url, config.getKey(), 2, String.valueOf(e));
                }
                final ResponseEntity result = entity;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!callBack.stop()) {
                            callBack.callBack(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static ResponseEntity post(String url, HashMap<String, String> params,
                                       HashMap<String, File> files, int key) throws IOException {
        String boundary = "----FastHttp" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
                    out.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> e : files.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + e.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(e.getValue());
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    copy(in, body);
                } finally {
                    in.close();
                }
            }
            String content = body.toString("UTF-8");
            if (code == HttpURLConnection.HTTP_OK) {
                return new ResponseEntity(url, key, 0, content);
            }
            return new ResponseEntity(url, key, 2, "HTTP " + code + " " + content);
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
