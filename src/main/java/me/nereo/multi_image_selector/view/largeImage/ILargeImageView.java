package me.nereo.multi_image_selector.view.largeImage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

import me.nereo.multi_image_selector.view.largeImage.factory.BitmapDecoderFactory;

/**
 * View that shows a possibly very large image decoded through a BitmapDecoderFactory. The setImage
 * overloads are alternative sources, and a placeholder may be shown until loading finishes.
 */
public interface ILargeImageView {

    /**
     * 设置图片
     *
     * @param bitmapDecoderFactory 获取图片解析器
     */
    void setImage(BitmapDecoderFactory bitmapDecoderFactory);

    /**
     * 设置图片
     *
     * @param bitmapDecoderFactory 获取图片解析器
     * @param placeHolder          图片未加载完前展示在该view的图片
     */
    void setImage(BitmapDecoderFactory bitmapDecoderFactory, Drawable placeHolder);

    /**
     * 设置图片
     *
     * @param resId 图片的资源ID
     */
    void setImage(@DrawableRes int resId);

    /**
     * 设置图片
     *
     * @param drawable 图片
     */
    void setImage(Drawable drawable);

    /**
     * 设置图片
     *
     * @param bitmap 图片
     */
    void setImage(Bitmap bitmap);

    /**
     * 设置图片
     *
     * @param drawable 图片
     */
    void setImageDrawable(Drawable drawable);

    /**
     * 设置图片加载回调
     *
     * @param onImageLoadListener 回调函数
     */
    void setOnImageLoadListener(BlockImageLoader.OnImageLoadListener onImageLoadListener);

    /**
     * @return 返回加载图片的监听函数
     */
    BlockImageLoader.OnImageLoadListener getOnImageLoadListener();

    /**
     * @param scale 图片显示比例
     */
    void setScale(float scale);

    /**
     * @return 图片的宽度
     */
    int getImageWidth();

    /**
     * @return 图片的高度
     */
    int getImageHeight();

    /**
     * 判断图片是否已经成功加载完毕
     */
    boolean hasLoad();

    /**
     * Current display scale, the counterpart of setScale.
     */
    float getScale();
}
