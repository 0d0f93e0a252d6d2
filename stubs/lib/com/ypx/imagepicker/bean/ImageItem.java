// Stand-in for ImagePicker's ImageItem (library not served): one picked image, as a file path.
package com.ypx.imagepicker.bean;

public class ImageItem {

    private final String path;

    public ImageItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
