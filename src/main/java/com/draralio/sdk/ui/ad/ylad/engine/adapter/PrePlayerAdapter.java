/*
 * Renders a pre-roll ad from the first material of the entity: either a video played through the
 * inherited player engine with an optional cover image, or an image alone. Both paths add a
 * countdown view whose timer lowers the total and skip seconds together. When the total runs out,
 * the timer reports completion, calls the listener's time-over callback and destroys the inherited
 * engine. Host pause cancels the timer and resume restarts it from the seconds left; onDestroy
 * stops it and sets time to zero.
 */
package com.draralio.sdk.ui.ad.ylad.engine.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.executor.Job;
import com.draralio.sdk.common.executor.YLCoroutineScope;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.player.entity.PlayData;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;
import com.draralio.sdk.ui.ad.ylad.view.AdRelativeLayout;
import com.draralio.sdk.uibase.util.ImageLoader;

import java.util.List;

/**
 * 前贴片
 */
public class PrePlayerAdapter extends AdPlayerAdapter<AdRelativeLayout> {
    /**
     * Seconds left in the countdown; onPrepared may replace this with the video length, and zero
     * stops onResume from restarting the timer.
     */
    private int time;// 剩余时间
    /**
     * Seconds left before a click can close the ad.
     */
    private int skip;// 剩余时间
    private TextView totalText;
    private TextView skipText;
    /**
     * Handle of the running countdown task; null after a pause that cancelled it or after
     * onDestroy.
     */
    private Job job;

    public PrePlayerAdapter(AdRelativeLayout rootView, YLAdListener listener) {
        super(rootView, listener);
    }

    /**
     * Clears the root and shows it before checking materials, so when there are no materials the
     * container stays visible but empty.
     */
    @Override
    public void onRender(AdRelativeLayout rootView, AdEntity entity) {
        rootView.removeAllViewsInLayout();
        rootView.setVisibility(View.VISIBLE);
        List<AdEntity.Material> list = entity.getMaterials();
        if (list == null || list.isEmpty()) {
            FSLogcat.e("PlayerRenderAdapter", "has no ad info");
            return;
        }
        AdEntity.Material material = list.get(0);
        if (material.getVideo() != null) {
            ImageView img = null;
            if (!TextUtils.isEmpty(material.getImg())) {
                img = new ImageView(rootView.getContext());
            }
            // Video area is 16:9 of the screen width, e.g. 720 px wide gives 720 * 9 / 16 = 405
            // px.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FSScreen.getScreenWidth(rootView.getContext()) * 9 / 16);
            createAdPlayer(rootView, img).play(entity, false, lp);

            if (img != null) {
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FSScreen.getScreenWidth(rootView.getContext()) * 9 / 16);
                rootView.addView(img, lp);
                ImageLoader.load(img, material.getImg());
            }

            // The conf values are passed as they are; addTimeView applies the defaults.
            addTimeView(rootView, entity.getExtraData().getConf().getVideo_total(), entity.getExtraData().getConf().getFront_skip());

        } else {
            if (TextUtils.isEmpty(material.getImg())) {
                FSLogcat.e("PlayerRenderAdapter", "has no ad img");
                return;
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FSScreen.getScreenWidth(rootView.getContext()) * 9 / 16);
            ImageView imageView = new ImageView(rootView.getContext());
            rootView.addView(imageView, lp);
            ImageLoader.load(imageView, material.getImg());
            addTimeView(rootView, entity.getExtraData().getConf().getVideo_total(), entity.getExtraData().getConf().getFront_skip());
        }
    }

    /**
     * When the conf total is below 1 and play data exists, time becomes the video length in whole
     * seconds, e.g. 30500 ms gives 30, or 15 when the duration is not positive. The label shows
     * the new value only after the next tick.
     */
    @Override
    public void onPrepared(AdEntity entity, PlayData data) {
        super.onPrepared(entity, data);
        //非模板的总时长使用获取到的视频时长
        if (data != null && entity.getExtraData().getConf().getVideo_total() < 1) {
            time = (int) ((data.getDuration() > 0 ? data.getDuration() : 15000) / 1000);
        }
    }

    /**
     * Places the countdown view at the top right with a 10 dp margin, binds the labels that
     * startTimeTask writes to, and then starts the timer.
     */
    public void addTimeView(RelativeLayout parent, int total, int skip) {
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = FSScreen.dip2px(parent.getContext(), 10);
        params.setMargins(0, margin, margin, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        View textView = LayoutInflater.from(parent.getContext()).inflate(R.layout.yl_layout_time_out, parent, false);
        parent.addView(textView, params);
        totalText = textView.findViewById(R.id.ad_total_time);
        skipText = textView.findViewById(R.id.ad_skip_time);
        // A total below 1 becomes 15 s and a skip below 1 becomes 5 s.
        startTimeTask(total < 1 ? 15 : total, skip < 1 ? 5 : skip);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the ad only once skip has reached zero. onSkip is sent only while a job
                // exists, but the inherited engine is destroyed in either case.
                if (PrePlayerAdapter.this.skip <= 0) {
                    if (job != null) listener.onSkip(202, true, entity);
                    engine.onDestroy();
                }
            }
        });
    }

    /**
     * Replaces any earlier task so there is one countdown at a time, draws the starting values and
     * passes 990 to executeTime.
     */
    private void startTimeTask(int total, int skip) {
        this.time = total;
        this.skip = skip;
        totalText.setText(this.time + "s");
        String s = this.skip <= 0 ? "" : this.skip + "";
        skipText.setText(String.format("%s  关闭广告", s));
        if (job != null) job.cancel();
        job = YLCoroutineScope.instance.executeTime(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                // Each run lowers both counters by one, e.g. skip 5 and total 15 give an active
                // close label after five runs and the timeout after fifteen.
                PrePlayerAdapter.this.time -= 1;
                PrePlayerAdapter.this.skip -= 1;
                totalText.setText(PrePlayerAdapter.this.time + "s");
                String s = PrePlayerAdapter.this.skip <= 0 ? "" : PrePlayerAdapter.this.skip + "";
                skipText.setText(String.format("%s  关闭广告", s));
                // Sends completion from the engine's last play data when there is any, then
                // time-over, then destroys the inherited engine. This is skipped once job has been
                // cleared.
                if (PrePlayerAdapter.this.time <= 0 && job != null) {
                    if (getAdPlayer() != null && getAdPlayer().data != null) {
                        onComplete(entity, getAdPlayer().data);
                    }
                    listener.onTimeOver(202, true, entity);
                    engine.onDestroy();
                }
            }
        }, 990);
    }

    /**
     * After the parent releases the player, the timer is cancelled and time is set to zero so a
     * later resume does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (job != null) {
            job.cancel();
            job = null;
        }
        time = 0;
    }

    /**
     * Keeps time and skip in their fields, so onResume can continue from where the countdown
     * stopped.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (job != null && time > 0) {
            job.cancel();
            job = null;
        }
    }

    /**
     * Restarts with the saved counters only while time is above zero.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (time > 0) {
            startTimeTask(time, skip);
        }
    }
}
