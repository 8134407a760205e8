// Replacement for lzy ImagePicker: holds the picker settings; ImageGridActivity shows its images through the loader set here.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.GlideImageLoader;

public class ImagePicker {
    private static ImagePicker instance;
    private GlideImageLoader imageLoader;
    private boolean multiMode;
    private boolean showCamera;
    private boolean crop;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void setImageLoader(GlideImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public GlideImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Stored but never read: unlike lzy ImagePicker, no multi-select, camera tile or cropping
     * follows.
     */
    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }
}
