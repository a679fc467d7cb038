package com.dorvero.android.ads.nativeads;

/**
 * Result of drawing a native ad into the publisher's layout.
 */
public interface NativeViewListener {
    void onAttachSuccess(Object view);

    void onAttachFailed(String reason);
}
