/*
 * Keeps image-picker options in one shared instance and turns them into an Intent for
 * MultiImageSelectorActivity. Callers get the instance from create(), chain the option setters,
 * then call a start method, which checks read-storage permission and either launches the activity
 * for a result or shows a toast. Because the instance is static and never reset, options set for
 * one launch carry over to the next unless set again. setImmersive and setisSystemCamera return
 * nothing, so they must be called as separate statements before start.
 */
package me.nereo.multi_image_selector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import me.nereo.multi_image_selector.utils.ResUtils;

public class MultiImageSelector {

    public static final String EXTRA_RESULT = "select_result";

    /**
     * Built lazily by whichever create method runs first and then kept, so every caller in the
     * process reads and writes the same option values.
     */
    private static MultiImageSelector sSelector;

    private boolean mShowCamera = true;
    private int mMaxCount = 9;
    /**
     * 0 means single selection and 1 multiple, as set by single() and multi(); it is sent as
     * select_count_mode.
     */
    private int mMode = 1;
    private boolean isOpen = false;
    /**
     * The caller's list is stored as passed; while it is null, no default_list extra is added.
     */
    private ArrayList<String> mOriginData;
    int videoTimeFilter = -1;//拍摄视频最大时长s
    private MultiImageSelector() {
    }

    @Deprecated
    private MultiImageSelector(Context context) {

    }

    @Deprecated
    public static MultiImageSelector create(Context context) {
        if (sSelector == null) {
            sSelector = new MultiImageSelector(context);
        }
        return sSelector;
    }

    public MultiImageSelector isOpen(boolean isOpen) {
        this.isOpen = isOpen;
        // Returns the shared instance rather than this; the two are the same object because
        // instances are only built through create, so chaining still works.
        return sSelector;
    }

    public static MultiImageSelector create() {
        if (sSelector == null) {
            sSelector = new MultiImageSelector();
        }
        return sSelector;
    }

    /**
     * Whether to show camera
     *
     * @param show is show camera ,default is true
     * @return MultiImageSelector
     */
    public MultiImageSelector showCamera(boolean show) {
        mShowCamera = show;
        return sSelector;
    }

    /**
     * Max image size, must be greater than 0
     *
     * @param count Max image size, default 9
     * @return MultiImageSelector
     */
    public MultiImageSelector count(int count) {
        // The value is passed unchanged as max_select_count; nothing here enforces the
        // greater-than-zero rule from the Javadoc.
        mMaxCount = count;
        return sSelector;
    }

    /**
     * Select mode
     *
     * @return MultiImageSelector
     */
    public MultiImageSelector single() {
        mMode = 0;
        return sSelector;
    }

    /**
     * Select mode
     *
     * @return MultiImageSelector
     */
    public MultiImageSelector multi() {
        mMode = 1;
        return sSelector;
    }

    public MultiImageSelector setVideoTimeFilter(int time) {
        this.videoTimeFilter = time;
        return sSelector;
    }

    /**
     * Origin data set
     *
     * @param images origin
     * @return MultiImageSelector
     */
    public MultiImageSelector origin(ArrayList<String> images) {
        mOriginData = images;
        return sSelector;
    }

    /**
     * Start File Select Activity
     *
     * @param activity Activity
     * @param requestCode request code
     */
    public void start(Activity activity, final int requestCode, String maxHint) {
        Context context=activity;
        // When permission is missing, nothing is launched; the only feedback is a short toast
        // whose text is looked up by the resource name mis_error_no_permission.
        if (hasPermission(context)) {
            Log.i("asher","selector maxHint - "+maxHint);
            activity.startActivityForResult(createIntent(context,maxHint), requestCode);
        } else {
            int stringId = ResUtils.getInstance().getStringId(context, "mis_error_no_permission");
            Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Start File select Activity
     *
     * @param fragment Fragment
     * @param requestCode request code
     */
    public void start(final Fragment fragment, final int requestCode) {
        final Context context = fragment.getContext();
        if (hasPermission(context)) {
            // A null maxHint means the intent gets no maxHint extra, unlike the Activity overload.
            fragment.startActivityForResult(createIntent(context,null), requestCode);
        } else {
            int stringId = ResUtils.getInstance().getStringId(context, "mis_error_no_permission");
            Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("InlinedApi")
    private boolean hasPermission(Context context) {
        // READ_EXTERNAL_STORAGE exists only from API 16, so older versions are treated as granted;
        // the SuppressLint annotation covers use of that newer constant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }

        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isImmersive=false;

    public void setImmersive(boolean immersive) {
        isImmersive = immersive;
    }

    private Intent createIntent(Context context, String maxHint) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", mShowCamera);
        intent.putExtra("max_select_count", mMaxCount);
        // default_list is the only optional extra besides maxHint. Every other option is written
        // each time, defaults included, so the activity always receives a value for them.
        if (mOriginData != null) {
            intent.putStringArrayListExtra("default_list", mOriginData);
        }
        if (maxHint != null) {
            intent.putExtra("maxHint", maxHint);
        }
        intent.putExtra("isOpen", isOpen);
        intent.putExtra("immersive",isImmersive);
        intent.putExtra("isSystemCamera", misSystemCamera);
        intent.putExtra("videoTimeFilter", videoTimeFilter);
        intent.putExtra("select_count_mode", mMode);
        return intent;
    }

    private boolean misSystemCamera;

    public void setisSystemCamera(boolean isSystemCamera) {
        misSystemCamera = isSystemCamera;
    }


}
