package me.nereo.multi_image_selector;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Start of the image picker: a host activity calls the builder the way an app does, with two images
 * in MediaStore; the "user" taps the given grid positions and the host prints the paths it gets back.
 * Properties: mode (multi|single, default multi), count (default 9), pick (grid positions, default
 * "0,1"), granted (storage permission, default true), shot (screenshot file, default
 * &lt;tmp&gt;/picker.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickImagesExample {

    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MultiImageSelector selector = MultiImageSelector.create().showCamera(true)
                    .count(Integer.parseInt(System.getProperty("count", "9")));
            if ("single".equals(System.getProperty("mode"))) {
                selector.single();
            } else {
                selector.multi();
            }
            selector.start(this, 1, null);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            System.out.println("host got result " + resultCode + ": "
                    + data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT));
        }
    }

    @Test
    public void pick() throws Exception {
        if (Boolean.parseBoolean(System.getProperty("granted", "true"))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        addImage("red.png", Color.RED);
        addImage("blue.png", Color.BLUE);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
        GridView grid = picker.findViewById(id(picker, "mis_grid"));
        for (int i = 0; i < grid.getCount(); i++) {
            System.out.println("grid " + i + ": " + grid.getItemAtPosition(i));
        }
        for (String position : System.getProperty("pick", "0,1").split(",")) {
            int p = Integer.parseInt(position.trim());
            System.out.println("tap " + p);
            grid.performItemClick(null, p, p);
        }
        if (!picker.isFinishing()) {
            screenshot(picker);
            picker.findViewById(id(picker, "mis_done")).performClick();
        }
        shadowOf(host).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void addImage(String name, int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void screenshot(Activity activity) throws Exception {
        for (int i = 0; i < 20; i++) { // Glide decodes on its own threads and posts back
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("shot", new File(System.getProperty("java.io.tmpdir"), "picker.png").getPath()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
