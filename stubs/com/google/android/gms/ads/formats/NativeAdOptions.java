package com.google.android.gms.ads.formats;

/** Stand-in for Google Mobile Ads' native ad options. */
public class NativeAdOptions {
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    public static class Builder {
        /**
         * Ignores the orientation, as the other setters ignore theirs, unlike the library's
         * builder, which records each option.
         */
        public Builder setImageOrientation(int orientation) {
            return this;
        }

        public Builder setRequestMultipleImages(boolean multiple) {
            return this;
        }

        public Builder setReturnUrlsForImageAssets(boolean urls) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
