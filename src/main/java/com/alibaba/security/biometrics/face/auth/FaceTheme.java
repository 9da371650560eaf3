/*
 * Resolves themed images and text colors for face-check views. showThemeImage looks up an image
 * name in several places in turn: a shared asset folder, bundled drawables chosen by
 * getResourceId, a per-theme asset folder, and finally a file under the app's files directory
 * described by a manifest entry. It downloads that file when FileDownloader.checkFile does not
 * report RESULT_OK for the stored copy. Text colors come from theme.json, which getThemeJson loads
 * from assets and caches, and applyTextColorByName reads only that cache. getInstance returns one
 * shared instance, and setContext must come before any asset, file or color lookup because those
 * read context.
 */
package com.alibaba.security.biometrics.face.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.security.biometrics.face.auth.util.FileUtil;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.util.LogUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceTheme {

    public static String orangeTheme = "orange";
    public static String blueTheme = "blue";

    /**
     * Image names, used as asset file names with .png appended, as keys compared in getResourceId,
     * and as names matched against manifest entries.
     */
    public static String circleInnerBg = "face_circle_inner_bg";
    public static String circleInnerDetected = "face_circle_inner_detected";
    public static String circleOuterBg = "face_circle_outer_bg";
    public static String circleOuterDetected = "face_circle_outer_detected";
    public static String circleInnerProcessing = "face_circle_inner_processing";
    public static String guideBg = "face_guide_bg";
    public static String navButton = "face_nav_button";
    public static String startCircleHalf = "face_start_circle_half";
    public static String startCircleInner = "face_start_circle_inner";
    public static String startCircleRadius = "face_start_circle_radius";
    public static String startIcon = "face_start_icon";
    public static String topBack = "face_top_back";
    public static String topSoundOff = "face_top_sound_off";
    public static String topSoundOn = "face_top_sound_on";
    public static String warningBg = "face_warning_bg";
    public static String actionMaskCenter = "face_action_mask_center";
    public static String actionMask = "face_action_mask";
    public static String circleInnerFail = "face_circle_inner_fail";
    public static String circleInnerOk = "face_circle_inner_ok";
    public static String resultIconFailBg = "face_result_icon_fail_bg";
    public static String resultIconOkBg = "face_result_icon_ok_bg";
    public static String resultIconFail = "face_result_icon_fail";
    public static String resultIconOk = "face_result_icon_ok";
    public static String waiting = "face_waiting";

    /**
     * Keys looked up in theme.json by applyTextColorByName, each read as an integer color.
     */
    public static String colorErrorText = "color_error_text";
    public static String colorButtonText = "color_button_text";
    public static String colorPromptText = "color_prompt_text";
    public static String colorTipText = "color_tip_text";
    public static String colorNavText = "color_nav_text";

    private static FaceTheme instance;
    protected Context context;
    /**
     * Parsed manifest holding a files array; findFileInfo reads it, and while it is unset every
     * lookup returns null.
     */
    protected JSONObject manifest;
    /**
     * Cache filled by getThemeJson; it stays null while loading fails.
     */
    protected JSONObject themeJson;
    protected String themeName;

    public FaceTheme() {
        LogUtil.d("FaceTheme()");
        // Starts on the default theme, the only theme for which getResourceId maps names other
        // than the two result icons to bundled drawables.
        this.themeName = Setting.DEFAULT_THEME;
    }

    public static FaceTheme getInstance() {
        if (instance == null) {
            instance = new FaceTheme();
        }
        return instance;
    }

    private boolean isThemeAssetAllowed(String name) {
        // Always true, so showThemeImage always tries the per-theme asset when no drawable
        // matched.
        return true;
    }

    // Bundled drawable for a theme image name, or -1 if there is none
    private int getResourceId(String name) {
        // The waiting image has no bundled drawable of its own
        if (!waiting.equals(name)) {
            // The two result icons resolve in any theme; with a non-default theme,
            // face_result_icon_ok still maps to its drawable while face_top_back falls through to
            // -1.
            if (resultIconOk.equals(name)) {
                return R.drawable.face_result_icon_ok;
            }
            if (resultIconFail.equals(name)) {
                return R.drawable.face_result_icon_fail;
            }
        }
        // Every other name maps to a drawable only in the default theme, and names not listed
        // below, including waiting, yield -1.
        if (!Setting.DEFAULT_THEME.equals(themeName)) {
            return -1;
        }
        if (circleInnerBg.equals(name)) {
            return R.drawable.face_circle_inner_bg;
        }
        if (guideBg.equals(name)) {
            return R.drawable.face_guide_bg;
        }
        if (navButton.equals(name)) {
            return R.drawable.face_nav_button;
        }
        if (circleInnerDetected.equals(name)) {
            return R.drawable.face_circle_inner_detected;
        }
        if (circleOuterBg.equals(name)) {
            return R.drawable.face_circle_outer_bg;
        }
        if (circleOuterDetected.equals(name)) {
            return R.drawable.face_circle_outer_detected;
        }
        if (resultIconOkBg.equals(name)) {
            return R.drawable.face_result_icon_ok_bg;
        }
        if (resultIconFailBg.equals(name)) {
            return R.drawable.face_result_icon_fail_bg;
        }
        if (topBack.equals(name)) {
            return R.drawable.face_top_back;
        }
        if (topSoundOff.equals(name)) {
            return R.drawable.face_top_sound_off;
        }
        if (topSoundOn.equals(name)) {
            return R.drawable.face_top_sound_on;
        }
        return -1;
    }

    protected Bundle findFileInfo(String name) {
        try {
            // A null manifest or a missing files array throws here and is swallowed, giving null;
            // when names repeat, the first matching entry wins.
            JSONArray files = manifest.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                JSONObject jsonObject = files.getJSONObject(i);
                if (jsonObject.optString("name", "").equals(name)) {
                    return parseFileInfo(jsonObject);
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    protected Bundle parseFileInfo(JSONObject jSONObject) {
        // Missing keys get defaults: type png, size -1, and empty md5 and url, while a missing
        // name becomes optString's empty string.
        Bundle bundle = new Bundle();
        bundle.putString("name", jSONObject.optString("name"));
        bundle.putString("type", jSONObject.optString("type", "png"));
        bundle.putInt("size", jSONObject.optInt("size", -1));
        bundle.putString("md5", jSONObject.optString("md5", ""));
        bundle.putString("url", jSONObject.optString("url", ""));
        return bundle;
    }

    public FaceTheme setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Views that are not TextViews are left unchanged.
     */
    public void setTextColor2(View view, int i) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(i);
        }

    }

    protected void setViewBitmap(View view, Bitmap bitmap) {
        try {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
                return;
            }
            // Views that are not ImageViews get a background only on API 16 and later, where
            // View.setBackground exists; on older versions the view is left as it was.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(new BitmapDrawable(bitmap));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    // Looks up the image in assets, then bundled drawables, then theme assets, then the downloaded files
    public void showThemeImage(View view, String name) {
        try {
            // A missing or undecodable shared asset, or any exception, falls through to the next
            // source.
            final byte[] decode = FileUtil.getAssetsData(context, "facetheme/" + name + ".png");
            if (decode != null) {
                Bitmap decodeByteArray = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                if (decodeByteArray != null) {
                    setViewBitmap(view, decodeByteArray);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            int resourceId = getResourceId(name);
            // getResourceId returns -1 when there is no drawable, so only positive ids are
            // applied: ImageViews get the image and other views a background.
            if (resourceId > 0) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(resourceId);
                    return;
                } else {
                    view.setBackgroundResource(resourceId);
                    return;
                }
            }
            if (isThemeAssetAllowed(name)) {
                try {
                    byte[] decode2 = FileUtil.getAssetsData(context, "facetheme/" + themeName + "/" + name + ".png");
                    if (decode2 != null) {
                        Bitmap decodeByteArray2 = BitmapFactory.decodeByteArray(decode2, 0, decode2.length);
                        if (decodeByteArray2 != null) {
                            setViewBitmap(view, decodeByteArray2);
                            return;
                        }
                    }
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
            Bundle fileInfo = findFileInfo(name);
            if (fileInfo != null) {
                // Builds the local path from the manifest entry; for name face_guide_bg with the
                // default type png it is the theme directory plus face_guide_bg.png.
                final String string = fileInfo.getString("name") + "." + fileInfo.getString("type");
                final String string2 = fileInfo.getString("url");
                final String str = getThemeDir(themeName) + string;
                int i = fileInfo.getInt("size", -1);
                // The manifest size, or -1 when absent, goes to checkFile; a stored file that
                // passes is decoded at once, otherwise a download starts and the view is updated
                // later in onSuccess.
                if (FileDownloader.checkFile(str, i) == FileDownloader.RESULT_OK) {
                    setViewBitmap(view, BitmapFactory.decodeFile(str));
                } else {
                    new FileDownloader(context).downloadFile(string2, str, i, null, new FileDownloader.DownloadListener2() {
                        @Override
                        public void onSuccess(String str, String str2, int i) {
                            // Runs when the download completes and decodes the path the callback
                            // receives as its second argument.
                            setViewBitmap(view, BitmapFactory.decodeFile(str2));
                        }

                        // A failed download leaves the view showing whatever it had before.
                        @Override
                        public void onError(int i, String str, String str2, int i2) {
                        }
                    });
                }
            }
        } catch (Throwable e3) {
            e3.printStackTrace();
        }

    }

    public String getFilesDirPath() {
        String filesDirPath = context.getFilesDir().getAbsolutePath();
        // Adds a trailing separator so getThemeDir can append the theme name directly.
        if (!filesDirPath.endsWith(File.separator)) {
            filesDirPath = filesDirPath + File.separator;
        }
        return filesDirPath;
    }

    public String getThemeDir(String str) {
        // For theme orange this yields the files directory path, then orange, then a separator.
        return getFilesDirPath() + str + File.separator;
    }

    public void applyTextColorByName(View view, String colorName) {
        try {
            // Reads the field directly rather than calling getThemeJson, so colors apply only
            // after theme.json has been loaded; a missing key leaves the color unchanged, and a
            // non-integer value throws and is logged.
            if (themeJson != null && themeJson.has(colorName)) {
                setTextColor2(view, themeJson.getInt(colorName));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public JSONObject getThemeJson() {
        // Once loaded, the cached object is returned; a failed load is retried on every call
        // because the field stays null.
        if (themeJson != null) {
            return themeJson;
        }
        try {
            // Any failure, such as an unreadable asset or invalid JSON, is swallowed and leaves
            // the cache null; the bytes are decoded with the platform default charset.
            themeJson = new JSONObject(new String(FileUtil.getAssetsData(context, "facetheme/theme.json")));
        } catch (Throwable e) {
        }
        return themeJson;
    }

}
