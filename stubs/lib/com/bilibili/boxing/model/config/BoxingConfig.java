// Stand-in for Boxing's BoxingConfig (library not served): what the picker should offer.
package com.bilibili.boxing.model.config;

public class BoxingConfig {

    public enum Mode {
        SINGLE_IMG, MULTI_IMG
    }

    private final Mode mode;
    private int maxCount = 1;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    public int getMaxCount() {
        return mode == Mode.SINGLE_IMG ? 1 : maxCount;
    }

    /** The system picker draws its own camera entry; the icon is not used. */
    public BoxingConfig needCamera(int cameraRes) {
        return this;
    }

    public BoxingConfig withMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** The system picker draws its own placeholders; the image is not used. */
    public BoxingConfig withMediaPlaceHolderRes(int placeHolderRes) {
        return this;
    }
}
