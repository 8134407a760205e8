// Replacement for lzy ImagePicker's ImageItem: one picked picture, returned in ImageGridActivity's result.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
