package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.utils.ResUtils;

/**
 * The picker that MultiImageSelector starts. It lists the device's images from MediaStore, newest
 * first. In single mode ("select_count_mode" 0) a tap returns that image; in multi mode taps tick
 * up to "max_select_count" images ("default_list" ticked at the start) and Done returns them.
 * "show_camera" adds a button that takes a photo with the system camera and returns it. The paths
 * come back under MultiImageSelector.EXTRA_RESULT. Resources are looked up by name through ResUtils.
 * The camera is the system's; "isOpen", "isSystemCamera" and "videoTimeFilter" are not read, as
 * nothing in the code tells what they change.
 */
public class MultiImageSelectorActivity extends Activity {

    private static final int REQUEST_CAMERA = 100;

    private final ResUtils mRes = ResUtils.getInstance();
    private ArrayList<String> mImages;
    private ArrayList<String> mSelected;
    private int mMaxCount;
    private boolean mSingle;
    private String mMaxHint;
    private Button mDone;
    private BaseAdapter mAdapter;
    private Uri mCameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("immersive", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(mRes.getLayoutId(this, "mis_activity_picker"));
        mMaxCount = intent.getIntExtra("max_select_count", 9);
        mSingle = intent.getIntExtra("select_count_mode", 1) == 0;
        mMaxHint = intent.getStringExtra("maxHint");
        ArrayList<String> origin = intent.getStringArrayListExtra("default_list");
        mSelected = origin == null ? new ArrayList<String>() : new ArrayList<>(origin);
        mImages = queryPaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (savedInstanceState != null) {
            mCameraUri = savedInstanceState.getParcelable("camera_uri");
        }

        mDone = (Button) findView("mis_done");
        mDone.setVisibility(mSingle ? View.GONE : View.VISIBLE);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(mSelected);
            }
        });
        View camera = findView("mis_camera");
        boolean hasCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(getPackageManager()) != null;
        camera.setVisibility(intent.getBooleanExtra("show_camera", true) && hasCamera ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri), REQUEST_CAMERA);
            }
        });
        GridView grid = (GridView) findView("mis_grid");
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageClick(mImages.get(position));
            }
        });
        updateDone();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", mCameraUri);
    }

    private View findView(String name) {
        return findViewById(mRes.getViewId(this, name));
    }

    private ArrayList<String> queryPaths(Uri uri) {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }

    private void onImageClick(String path) {
        if (mSingle) {
            ArrayList<String> one = new ArrayList<>();
            one.add(path);
            finishWith(one);
            return;
        }
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() < mMaxCount) {
            mSelected.add(path);
        } else {
            String hint = mMaxHint != null ? mMaxHint
                    : getString(mRes.getStringId(this, "mis_msg_amount_limit"), mMaxCount);
            Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
            return;
        }
        mAdapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        mDone.setText(getString(mRes.getStringId(this, "mis_action_done"), mSelected.size(), mMaxCount));
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, paths));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || mCameraUri == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            getContentResolver().delete(mCameraUri, null, null);
            return;
        }
        ArrayList<String> result = queryPaths(mCameraUri);
        if (!mSingle) {
            result.addAll(0, mSelected);
        }
        finishWith(result);
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Activity activity = MultiImageSelectorActivity.this;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(mRes.getLayoutId(activity, "mis_item_picker"), parent, false);
            }
            String path = mImages.get(position);
            ImageView image = convertView.findViewById(mRes.getViewId(activity, "mis_image"));
            Glide.with(activity).load(new File(path)).into(image);
            CheckBox check = convertView.findViewById(mRes.getViewId(activity, "mis_check"));
            check.setVisibility(mSingle ? View.GONE : View.VISIBLE);
            check.setChecked(mSelected.contains(path));
            check.jumpDrawablesToCurrentState();
            return convertView;
        }
    }
}
