// Stand-in for TakePhoto 4.x CropOptions: the output size of a square crop.
package com.jph.takephoto.model;

import java.io.Serializable;

public class CropOptions implements Serializable {

    private int outputX;
    private int outputY;

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public static class Builder {

        private final CropOptions options = new CropOptions();

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        /**
         * The library's choice between its own crop screen and the system's; this stand-in always
         * crops in process.
         */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
