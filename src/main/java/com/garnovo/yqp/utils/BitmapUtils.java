/*
 * Turns a picked image Uri into a readable file path, decodes images scaled down to fit a box, and
 * writes bitmaps out as JPEG files. getPath tries three sources in turn: a file Uri's own path,
 * then the media DATA column, and only then a copy of the stream into the "pick" cache directory
 * from FileUtils.getExternalCacheDir. getImageThumbs decodes in two passes: a bounds-only pass
 * picks a power-of-two sample size, and the decoded bitmap is then scaled to fit the box exactly.
 */
package com.garnovo.yqp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {
    // 聊天缩略图的边长(dp)
    private static final int THUMB_SIZE_DP = 120;

    /**
     * 把图片Uri转成可读的文件路径; 取不到文件时复制到缓存目录
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path, so no provider query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // The DATA path is used only when it is non-null and readable. A null cursor, an empty
            // result, an unreadable path or an exception all fall through to copying the stream.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Each fallback copy gets a name from the current time in milliseconds, under the pick
        // cache subdirectory.
        File file = new File(FileUtils.getExternalCacheDir(context, "pick"), System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null for some providers, and then no path can be
            // produced.
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取图片, 缩放到不超过width x height, 失败返回null
     */
    public static Bitmap getImageThumbs(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size only while half of it still leaves both sides at least the
        // target. Example: a 4000x3000 image into a 120x120 box stops at 16, because 3000/32 = 93
        // < 120, so the decode gives about 250x188.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if (bmp == null) {
            return null;
        }
        // Continuing the example, scale = min(120/250, 120/188) = 0.48, which gives 120x90.
        float scale = Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
        // A scale of 1 or more means the bitmap already fits, so it is returned as is and is never
        // enlarged.
        if (scale >= 1) {
            return bmp;
        }
        // Math.max(1, ...) keeps a very thin image from getting a side of 0, which
        // createScaledBitmap rejects.
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
                Math.max(1, (int) (bmp.getHeight() * scale)), true);
        // createScaledBitmap can return the same object, so the source is recycled only when a new
        // bitmap was made.
        if (scaled != bmp) {
            bmp.recycle();
        }
        return scaled;
    }

    /**
     * 聊天列表用的缩略图
     */
    public static Bitmap getImageThumbs(Context context, String path) {
        int size = Tools.DPtoPX(THUMB_SIZE_DP, context);
        return getImageThumbs(path, size, size);
    }

    /**
     * 把图片按jpg质量quality保存到path, isRecycle为true时保存后回收
     */
    public static File saveBitmap(Bitmap bitmap, String path, int quality, boolean isRecycle) {
        File file = new File(path);
        // A null bitmap returns the File without writing anything, so the file may not exist.
        if (bitmap == null) {
            return file;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isRecycle) {
            recycleBitmap(bitmap);
        }
        return file;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
