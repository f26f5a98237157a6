package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play Games' video capture service, a device service that is not served
 * here. It answers from the support, availability and capabilities it holds (a test may set
 * them), and keeps the registered overlay listener so that a state change can be delivered to it.
 */
public class Videos {
    /**
     * A test sets these fields. The library's Videos is an interface and has no such state.
     */
    public boolean captureSupported = true;
    public boolean captureAvailable = true;
    public VideoCapabilities capabilities = new VideoCapabilities(true, new boolean[] {true}, new boolean[] {true, true});
    private CaptureOverlayStateListener overlayListener;

    public boolean isCaptureSupported(GoogleApiClient client) {
        return captureSupported;
    }

    public PendingResult<CaptureAvailableResult> isCaptureAvailable(GoogleApiClient client, final int captureMode) {
        return new PendingResult<CaptureAvailableResult>(new CaptureAvailableResult() {
            @Override
            public boolean isAvailable() {
                return captureAvailable && capabilities.supportsCaptureMode(captureMode);
            }
        });
    }

    public PendingResult<CaptureCapabilitiesResult> getCaptureCapabilities(GoogleApiClient client) {
        final VideoCapabilities held = capabilities;
        return new PendingResult<CaptureCapabilitiesResult>(new CaptureCapabilitiesResult() {
            @Override
            public VideoCapabilities getCapabilities() {
                return held;
            }
        });
    }

    public PendingResult<CaptureStateResult> getCaptureState(GoogleApiClient client) {
        final Status status = client != null && client.isConnected() ? new Status(0, "capture state read") : new Status(4, "sign in required");
        return new PendingResult<CaptureStateResult>(new CaptureStateResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public Intent getCaptureOverlayIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.video.CAPTURE_OVERLAY");
    }

    public void registerCaptureOverlayStateChangedListener(GoogleApiClient client, CaptureOverlayStateListener listener) {
        overlayListener = listener;
    }

    public void unregisterCaptureOverlayStateChangedListener(GoogleApiClient client) {
        overlayListener = null;
    }

    /** Delivers an overlay state change to the registered listener, as the overlay would. */
    public void changeOverlayState(int overlayState) {
        if (overlayListener != null) {
            overlayListener.onCaptureOverlayStateChanged(overlayState);
        }
    }

    public interface CaptureAvailableResult {
        boolean isAvailable();
    }

    public interface CaptureCapabilitiesResult {
        VideoCapabilities getCapabilities();
    }

    public interface CaptureStateResult {
        Status getStatus();
    }

    public interface CaptureOverlayStateListener {
        void onCaptureOverlayStateChanged(int overlayState);
    }
}
