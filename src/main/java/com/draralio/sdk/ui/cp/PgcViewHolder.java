/*
 * Displays one video item: a rounded still image, its title, the provider name and a formatted
 * duration. The constructor looks up the views once and sets their text colors from YLUIConfig.
 * bindData then fills them for each MediaInfo.
 */
package com.draralio.sdk.ui.cp;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.util.YLMathUtil;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.configs.YLUIConfig;
import com.draralio.sdk.uibase.util.ImageLoader;

public class PgcViewHolder extends RecyclerView.ViewHolder {

    public ImageView still;
    public TextView title;
    public TextView tvName;
    private ViewGroup layoutStill;
    private TextView duration;

    public PgcViewHolder(View itemView) {
        super(itemView);
        initView();
    }


    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent){
        View view = View.inflate(parent.getContext(),  R.layout.yl_item_cp_pgc, null);
        PgcViewHolder holder = new PgcViewHolder(view);
        return holder;
    }

    public void initView() {
        layoutStill = (ViewGroup) itemView.findViewById(R.id.layout_content);
        still = (ImageView) itemView.findViewById(R.id.still);
        title = (TextView) itemView.findViewById(R.id.tv_ad_title);
        tvName = (TextView) itemView.findViewById(R.id.tv_ad_desc);
        duration = (TextView) itemView.findViewById(R.id.tv_duration);
        // Colors come from YLUIConfig as resource ids and are resolved once per holder, so config
        // changes made later do not reach rows that already exist.
        title.setTextColor(ContextCompat.getColor(title.getContext(), YLUIConfig.getInstance().getCpAuthorColor()));
        tvName.setTextColor(ContextCompat.getColor(tvName.getContext(), YLUIConfig.getInstance().getCpDescColor()));
    }

    public void bindData(MediaInfo data) {
        title.setText(data.getTitle());
        // A missing provider and a null name both show as empty text.
        String name = data.getProvider() == null ? "" : data.getProvider().getName();
        tvName.setText(name == null? "" : name);
        ImageLoader.loadRound(still, data.getImage(), dip2px(still.getContext(), 5), R.drawable.yl_ui_bg_video_place_holder);
        // The raw duration is formatted by YLMathUtil.secondTimeToString before it is shown.
        String str = YLMathUtil.secondTimeToString(data.getDuration());
        duration.setText(str);
    }


    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 2.75 is 13.75,
        // plus 0.5 is 14.25, giving 14 px.
        return (int)(dpValue * scale + 0.5F);
    }
}
