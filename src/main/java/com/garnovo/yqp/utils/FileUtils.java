/*
 * Stores the version info model as JSON in a file on the SD path and reads it back, and prepares
 * images for upload. compressImageFromFile decodes with a power-of-two sample so that no side
 * exceeds 1280 px. compressBmpToFile re-encodes a bitmap as JPEG, lowering quality until it fits a
 * size limit. writeFile creates missing parent directories before writing and serves both the
 * version writer and the JPEG writer.
 */
package com.garnovo.yqp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnovo.yqp.http.RequestDataModel;
import com.garnovo.yqp.model.VersionInfoModel;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    // 压缩图片的最大边长
    private static final int MAX_IMAGE_SIDE = 1280;

    private static File getVersionFile() {
        return new File(ToolUtil.getDefaultSDPath(ToolUtil.TYPE_VERSION), "version_info");
    }

    /**
     * 把版本信息保存到文件
     */
    public static void setVersion(VersionInfoModel versionInfoModel) {
        if (versionInfoModel == null) {
            return;
        }
        try {
            writeFile(getVersionFile(), new Gson().toJson(versionInfoModel).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取保存的版本信息, 没有返回null
     */
    public static VersionInfoModel getVersion() {
        File file = getVersionFile();
        if (!file.exists()) {
            return null;
        }
        try {
            // receiveData reads the whole stream, and objectFromData parses the JSON. Any failure
            // gives null, the same as a missing file.
            byte[] data = new RequestDataModel(null).receiveData(new FileInputStream(file));
            return VersionInfoModel.objectFromData(new String(data, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按比例缩小读取图片, 失败返回null
     */
    public static Bitmap compressImageFromFile(String srcPath) {
        if (srcPath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        // Example: 4000x3000 tries 1 and 2 (2000 > 1280), then stops at 4, which decodes to
        // 1000x750. When the bounds cannot be read the sizes are not positive, the loop does not
        // run, and the decode below returns null.
        while (options.outWidth / sampleSize > MAX_IMAGE_SIDE || options.outHeight / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(srcPath, options);
    }

    /**
     * 压缩成jpg写入文件, 大小不超过maxSize(KB)
     */
    public static void compressBmpToFile(Bitmap bmp, File file, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps 90, 80, down to 10. At 10 the loop stops even if the result is still over
        // maxSize, so the file can exceed the limit. Sizes are compared in whole KB by integer
        // division, so 1500 bytes counts as 1.
        while (baos.size() / 1024 > maxSize && quality > 10) {
            baos.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        try {
            writeFile(file, baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用缓存目录下的子目录, 没有外部存储时用内部缓存
     */
    public static File getExternalCacheDir(Context context, String dirName) {
        // getExternalCacheDir returns null when external storage is unavailable, hence the
        // internal fallback.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            // Closing in finally releases the stream even when the write throws.
            out.close();
        }
    }
}
