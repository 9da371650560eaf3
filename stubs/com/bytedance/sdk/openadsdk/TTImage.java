package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for a Pangle (TT) ad image; the plain ads carry no image, so the url is null.
 */
public class TTImage {
    private final String imageUrl;

    TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
