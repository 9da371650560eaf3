/*
 * Picks camera picture and preview sizes from a supported-size list, through one lazily created
 * shared instance. getPictureSize sorts by closeness to 640x480 and takes the first size that is
 * wide enough and has a matching width/height ratio. getPreviewSize narrows the list by short-side
 * limits in three fallback tiers, then sorts by aspect ratio. Both return null only for a null
 * list.
 */
package com.alibaba.security.biometrics.face.auth.util;

import android.hardware.Camera;

import com.alibaba.security.biometrics.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class CameraSizeSelector {

    private static CameraSizeSelector instance = null;
    private Comparator<Camera.Size> defaultSizeComparator = new SizeDistanceComparator(640, 480);
    /**
     * Orders sizes by summed width and height distance from 640x480; getPictureSize sorts with it.
     */
    private Comparator<Camera.Size> sortSizeComparator = new SizeDistanceComparator(640, 480);

    private CameraSizeSelector() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls return
     * that same object.
     */
    public static synchronized CameraSizeSelector getInstance() {
        if (instance == null) {
            instance = new CameraSizeSelector();
        }
        return instance;
    }

    public class SizeDistanceComparator implements Comparator<Camera.Size> {

        protected int targetWidth = -1;
        protected int targetHeight = -1;

        /**
         * 设置目标尺寸
         *
         * @param width  期望宽度
         * @param height 期望高度
         */
        public SizeDistanceComparator(final int width, final int height) {
            this.targetWidth = width;
            this.targetHeight = height;
        }

        /**
         * Sums the absolute width and height gaps to the target, smaller first; against 640x480,
         * 800x600 scores 280 and 320x240 scores 560, so 800x600 sorts ahead.
         */
        public int compareDistance(final Camera.Size lhs, final Camera.Size rhs) {
            int distanceL = 0;
            int distanceR = 0;
            // A target of zero or below leaves that axis out of the distance.
            if (targetWidth > 0) {
                distanceL += Math.abs(targetWidth - lhs.width);
                distanceR += Math.abs(targetWidth - rhs.width);
            }
            if (targetHeight > 0) {
                distanceL += Math.abs(targetHeight - lhs.height);
                distanceR += Math.abs(targetHeight - rhs.height);
            }
            return distanceL - distanceR;
        }

        @Override
        public int compare(final Camera.Size lhs, final Camera.Size rhs) {
            return compareDistance(lhs, rhs);
        }
    }

    /**
     * 拍照尺寸选择器，宽度满足条件，尺寸最接近期望值
     *
     * @param sizes      List of supported picture size
     * @param aspectRate aspect rate
     * @param minWidth   min picture width
     * @return best size
     */
    public android.hardware.Camera.Size getPictureSize(List<Camera.Size> sizes, float aspectRate, int minWidth) {
        if (sizes != null) {
            int index = 0;

            // Sorts the caller's list in place; the sort is stable, so sizes at equal distance
            // keep their given order.
            Collections.sort(sizes, sortSizeComparator);
            for (Camera.Size size : sizes) {
                // With minWidth 600 and ratio 4/3, 640x480 comes first after sorting, is wide
                // enough, and 640/480 = 1.333 matches, so the loop stops at index 0.
                if (size.width >= minWidth && matchesRatio(size, aspectRate)) {
                    LogUtil.i("PictureSize : w = " + size.width + "h = " + size.height);
                    break;
                }
                ++index;
            }

            // No size passed both tests, so it falls back to the size closest to 640x480; the list
            // must hold at least one size, since get(0) on an empty list throws
            // IndexOutOfBoundsException.
            if (index == sizes.size()) {
                index = 0;
            }
            return sizes.get(index);
        }
        return null;
    }

    /**
     * 选择预览尺寸，按如下顺序确定候选尺寸：
     * 1. 短边满足 minShortSide <= 短边 <= maxShortSide；
     * 2. 若没有，则短边满足 短边 <= maxShortSide；
     * 3. 若仍没有，则所有尺寸都作为候选。
     * 最后按宽高比排序，返回与屏幕宽高比最接近的尺寸。
     *
     * @param sizes        支持的预览尺寸
     * @param aspectRate   屏幕宽高比
     * @param maxShortSide 最大短边
     * @param minShortSide 最小短边
     * @return 选中的预览尺寸，sizes 为 null 时返回 null
     */
    public android.hardware.Camera.Size getPreviewSize(List<Camera.Size> sizes, float aspectRate, int maxShortSide, int minShortSide) {
        if (null != sizes) {
            LogUtil.d("getPropPreviewSize, screenRatio=" + aspectRate + ", maxShort=" + maxShortSide);
            if (LogUtil.ENABLE) {
                // log
                for (Camera.Size size : sizes) {
                    LogUtil.d("w=" + size.width + ",h=" + size.height);
                }
            }

            // 候选尺寸
            List<android.hardware.Camera.Size> candidateSizes = new LinkedList<android.hardware.Camera.Size>();

            // 找出满足第一个条件的
            candidateSizes.addAll(filterByShortSide(sizes, maxShortSide, minShortSide));

            // The second tier passes 0 as the lower bound, keeping any size whose short side is at
            // most maxShortSide.
            if (candidateSizes.size() == 0) {
                // 第一个条件下不存在，找出满足最大短边限制的元素
                candidateSizes.addAll(filterByShortSide(sizes, maxShortSide, 0));
            }

            if (candidateSizes.size() == 0) {
                // 如果仍旧不满足，则所有的都选上.
                candidateSizes.addAll(sizes);
            }

            // 按照宽高比排序，与屏幕宽高比最接近的排前面
            Collections.sort(candidateSizes, new AspectRatioComparator(aspectRate));
            // With maxShort 720, minShort 480, ratio 16/9 and sizes 1920x1080, 1280x720 and
            // 640x480, the first tier keeps 1280x720 and 640x480; 1280x720 wins with a difference
            // of 0 against 0.444. An empty sizes list leaves no candidate, and get(0) throws.
            LogUtil.i("PreviewSize:w = " + candidateSizes.get(0).width + "h = " + candidateSizes.get(0).height);
            return candidateSizes.get(0);
        }
        return null;
    }

    /**
     * 校验size的最短边是否在[min,max]之间。
     *
     * @param sizes        宽高尺寸列表
     * @param maxShortSide 最大尺寸
     * @param minShortSide 最小尺寸
     * @return 满足条件的宽高尺寸列表
     */
    List<Camera.Size> filterByShortSide(List<Camera.Size> sizes, int maxShortSide,
                                        int minShortSide) {
        List<android.hardware.Camera.Size> sizeList = new ArrayList<android.hardware.Camera.Size>();
        if (sizes != null) {
            for (android.hardware.Camera.Size size : sizes) {
                // Both bounds are inclusive and apply to the shorter side, so orientation does not
                // matter; a null list yields an empty result.
                if (Math.min(size.width, size.height) <= maxShortSide &&
                        Math.min(size.width, size.height) >= minShortSide) {
                    sizeList.add(size);
                }
            }
        }
        return sizeList;
    }

    /**
     * 宽/高与目标宽高比的偏差不超过 0.05 时认为匹配
     */
    public boolean matchesRatio(Camera.Size size, float targetRatio) {
        double vdec = 0.05;

        final int actualW = size.width;
        final int actualH = size.height;

        // This test depends on orientation: 1280x720 gives 1.778 and matches 16/9, while 720x1280
        // gives 0.5625 and does not. A zero height makes the ratio infinite or NaN, and either one
        // fails.
        final float mRatio = (float) actualW / (float) actualH;
        final float dev = Math.abs(mRatio - targetRatio);

        return dev <= vdec;
    }

    /**
     * Orders sizes by how close their ratio, in either orientation, is to the target, closest
     * first.
     */
    public class AspectRatioComparator implements Comparator<Camera.Size> {

        protected float targetRatio = -1.0f;

        public AspectRatioComparator(final float targetRatio) {
            this.targetRatio = targetRatio;
        }

        public int compareRatio(final Camera.Size lhs, final Camera.Size rhs) {
            if (lhs.width == 0 || lhs.height == 0) {
                return -100000;
            }
            if (rhs.width == 0 || rhs.height == 0) {
                return 100000;
            }
            final float targetRatio = this.targetRatio;

            final float lRatio = (float) lhs.width / (float) lhs.height;
            final float lRatioRev = (float) lhs.height / (float) lhs.width;

            final float rRatio = (float) rhs.width / (float) rhs.height;
            final float rRatioRev = (float) rhs.height / (float) rhs.width;

            // 取横竖两个方向中与目标宽高比更接近的偏差
            final float lDifference = Math.min(Math.abs(lRatio - targetRatio),
                    Math.abs(lRatioRev - targetRatio));

            final float rDifference = Math.min(Math.abs(rRatio - targetRatio),
                    Math.abs(rRatioRev - targetRatio));

            // The differences are scaled by 1000 and truncated to int, so ratios within 0.001 of
            // each other compare as equal; 0.4444 against 0.4440 gives 0.4, which casts to 0.
            return (int) (lDifference * 1000.0f - rDifference * 1000.0f);
        }

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return compareRatio(lhs, rhs);
        }
    }

}
