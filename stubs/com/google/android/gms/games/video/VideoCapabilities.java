package com.google.android.gms.games.video;

/** Stand-in for Google Play Games' video capabilities of a device. */
public class VideoCapabilities {
    private final boolean writeStorageSupported;
    private final boolean[] captureModes;
    private final boolean[] qualityLevels;

    /**
     * Holds no camera or microphone support, which the library's capabilities also report.
     */
    public VideoCapabilities(boolean writeStorageSupported, boolean[] captureModes, boolean[] qualityLevels) {
        this.writeStorageSupported = writeStorageSupported;
        this.captureModes = captureModes;
        this.qualityLevels = qualityLevels;
    }

    public boolean isWriteStorageSupported() {
        return writeStorageSupported;
    }

    public boolean supportsCaptureMode(int captureMode) {
        return captureMode >= 0 && captureMode < captureModes.length && captureModes[captureMode];
    }

    public boolean supportsQualityLevel(int qualityLevel) {
        return qualityLevel >= 0 && qualityLevel < qualityLevels.length && qualityLevels[qualityLevel];
    }
}
