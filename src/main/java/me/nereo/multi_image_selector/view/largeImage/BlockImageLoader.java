package me.nereo.multi_image_selector.view.largeImage;

/**
 * Loader of a large image's blocks. Only its listener type is named (by ILargeImageView); nothing
 * implements the view or calls the loader.
 */
public class BlockImageLoader {

    public interface OnImageLoadListener {
    }
}
