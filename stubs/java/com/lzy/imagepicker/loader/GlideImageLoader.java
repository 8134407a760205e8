// Replacement for lzy ImagePicker's GlideImageLoader: shows a local picture as a thumbnail scaled down to about the given size.
package com.lzy.imagepicker.loader;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class GlideImageLoader {

    public void displayImage(String path, ImageView imageView, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }
}
