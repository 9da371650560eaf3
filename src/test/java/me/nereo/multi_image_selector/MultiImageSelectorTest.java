package me.nereo.multi_image_selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorTest {

    /** Starts the picker from a host activity the way an app does, with three images in MediaStore. */
    private MultiImageSelectorActivity open(MultiImageSelector selector) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        selector.start(host, 7, null);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MultiImageSelectorActivity.class, started).setup().get();
    }

    private static View view(Activity picker, String name) {
        return picker.findViewById(picker.getResources().getIdentifier(name, "id", picker.getPackageName()));
    }

    /** Taps the grid's image at position and returns its path. */
    private static String tap(Activity picker, int position) {
        GridView grid = (GridView) view(picker, "mis_grid");
        assertEquals(3, grid.getCount());
        grid.performItemClick(null, position, position);
        return (String) grid.getItemAtPosition(position);
    }

    private static List<String> result(MultiImageSelectorActivity picker) {
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
    }

    @Test
    public void multiModeReturnsTheTickedPathsUpToTheCount() {
        MultiImageSelectorActivity picker = open(MultiImageSelector.create().showCamera(false).count(2).multi().origin(null));
        String first = tap(picker, 0);
        String third = tap(picker, 2);
        tap(picker, 1);
        assertEquals("You can pick at most 2 images", ShadowToast.getTextOfLatestToast());
        view(picker, "mis_done").performClick();
        assertEquals(Arrays.asList(first, third), result(picker));
    }

    @Test
    public void singleModeReturnsTheTappedPath() {
        MultiImageSelectorActivity picker = open(MultiImageSelector.create().count(9).single());
        String second = tap(picker, 1);
        assertEquals(Collections.singletonList(second), result(picker));
    }

    @Test
    public void aPhotoTakenWhileThePickerWasRecreatedIsReturned() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        Intent pickerIntent = open(MultiImageSelector.create().showCamera(true).count(9).single()).getIntent();
        ActivityController<MultiImageSelectorActivity> first = Robolectric.buildActivity(MultiImageSelectorActivity.class, pickerIntent).setup();
        view(first.get(), "mis_camera").performClick();
        Intent started = shadowOf(first.get()).getNextStartedActivityForResult().intent;

        // the system recreates the picker while the camera app is in front
        Bundle state = new Bundle();
        first.saveInstanceState(state).pause().stop().destroy();
        MultiImageSelectorActivity again = Robolectric.buildActivity(MultiImageSelectorActivity.class, pickerIntent).setup(state).get();
        shadowOf(again).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(1, result(again).size());
    }

    @Test
    public void withoutPermissionOnlyTheToastShows() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MultiImageSelector.create().multi().start(host, 7, null);
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertEquals("No permission to read the pictures", ShadowToast.getTextOfLatestToast());
    }
}
