/*
 * Renders a post-roll ad from the first material of the entity: either a video played through the
 * inherited player engine with an optional cover image, or an image alone. Both paths add a
 * countdown view whose timer lowers the total and skip seconds together. When the total reaches
 * zero, the timer reports completion, calls the listener's time-over callback and destroys the
 * inherited engine. Host pause cancels the timer and resume restarts it from the seconds left;
 * onDestroy stops it and sets time to zero so it cannot restart.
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
 * 后插广告
 */
public class PostPlayerAdapter extends AdPlayerAdapter<AdRelativeLayout> {

    /**
     * Seconds left in the countdown. onPrepared may replace this with the video length, and zero
     * stops onResume from restarting the timer.
     */
    private int time;// 剩余时间
    /**
     * Seconds left until a click can close the ad; clicks do nothing while this is above zero.
     */
    private int skip;// 剩余时间
    private TextView totalText;
    private TextView skipText;
    /**
     * Handle of the running countdown task; null after a pause that cancelled it or after
     * onDestroy.
     */
    private Job job;

    public PostPlayerAdapter(AdRelativeLayout rootView, YLAdListener listener) {
        super(rootView, listener);
    }

    /**
     * Returns early with a log, and starts no timer, when there are no materials or when the first
     * material has neither a video nor an image. The container is made visible before the old
     * views are cleared.
     */
    @Override
    public void onRender(AdRelativeLayout rootView, AdEntity entity) {
        List<AdEntity.Material> list = entity.getMaterials();
        if (list == null || list.isEmpty()) {
            FSLogcat.e("PlayerRenderAdapter", "has no ad info");
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        // Removes earlier views so a second render does not stack players, images and countdown
        // views.
        rootView.removeAllViewsInLayout();
        AdEntity.Material material = list.get(0);
        if (material.getVideo() != null) {
            ImageView img = null;
            if (!TextUtils.isEmpty(material.getImg())) {
                img = new ImageView(rootView.getContext());
            }
            // Height is 16:9 of the screen width using integer math, e.g. a 1080 px wide screen
            // gives 1080 * 9 / 16 = 607 px.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FSScreen.getScreenWidth(rootView.getContext()) * 9 / 16);
            // The image, if there is one, is handed to the engine as its cover and then added to
            // the layout below at the same size.
            createAdPlayer(rootView, img).play(entity, false, lp);

            if (img != null) {
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FSScreen.getScreenWidth(rootView.getContext()) * 9 / 16);
                rootView.addView(img, lp);
                ImageLoader.load(img, material.getImg());
            }

            // The conf total and front skip go to the timer unchanged; addTimeView replaces values
            // below 1.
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
     * Only the time field changes here; the label keeps its old number until the next tick redraws
     * it.
     */
    @Override
    public void onPrepared(AdEntity entity, PlayData data) {
        super.onPrepared(entity, data);
        //非模板的总时长使用获取到的视频时长
        if (data != null && entity.getExtraData().getConf().getVideo_total() < 1) {
            // When conf gives no total and data is present, the video length in whole seconds
            // replaces the countdown.
            // 30500 ms gives 30; a non-positive duration gives 15.
            time = (int) ((data.getDuration() > 0 ? data.getDuration() : 15000) / 1000);
        }
    }

    /**
     * Inflates the timer layout at the parent's top right with a 10 dp margin and binds both
     * labels. The labels must be bound before startTimeTask runs, because it writes to them at
     * once.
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
        // Non-positive inputs fall back to defaults: a total of 0 becomes 15 s and a skip of 0
        // becomes 5 s.
        startTimeTask(total < 1 ? 15 : total, skip < 1 ? 5 : skip);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only acts once skip is at or below zero. onSkip is sent only while a job
                // exists, but the inherited engine is destroyed in either case.
                if (PostPlayerAdapter.this.skip <= 0) {
                    if (job != null) listener.onSkip(202, true, entity);
                    engine.onDestroy();
                }
            }
        });

    }

    /**
     * Sets and draws both counters, cancels any earlier task so two countdowns never run together,
     * and hands a main-thread task to executeTime with the value 990.
     */
    private void startTimeTask(int total, int skip) {
        this.time = total;
        this.skip = skip;
        totalText.setText(this.time + "s");
        // The number is shown only while skip is positive, e.g. skip 3 gives "3  关闭广告" and skip 0
        // leaves just the text.
        String s = this.skip <= 0 ? "" : this.skip + "";
        skipText.setText(String.format("%s  关闭广告", s));
        if (job != null) job.cancel();
        job = YLCoroutineScope.instance.executeTime(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                // Each run lowers both counters by one. With a total of 15 and a skip of 5, the
                // number on the close label disappears after the fifth run and the timeout fires
                // on the fifteenth.
                PostPlayerAdapter.this.time -= 1;
                PostPlayerAdapter.this.skip -= 1;
                totalText.setText(PostPlayerAdapter.this.time + "s");
                String s = PostPlayerAdapter.this.skip <= 0 ? "" : PostPlayerAdapter.this.skip + "";
                skipText.setText(String.format("%s  关闭广告", s));
                // At zero, it sends a completion report built from the engine's last play data
                // when there is any, then the time-over callback, then destroys the inherited
                // engine. This whole step is skipped once onPause or onDestroy has cleared job.
                if (PostPlayerAdapter.this.time <= 0 && job != null) {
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
     * The parent releases the player first; cancelling the job and setting time to zero then keeps
     * onResume from restarting the countdown.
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
     * Cancels the timer only while time remains, and leaves time and skip in their fields for
     * onResume.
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
     * Restarts from the saved counters, e.g. a pause at time 8 and skip 0 restarts at 8 s with
     * clicks already able to close the ad.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (time > 0) {
            startTimeTask(time, skip);
        }
    }
}
