/*
 * Gives SDK users one chained entry point for UI settings. Apart from four content-page color
 * resource ids and a log flag that it keeps itself, every setter forwards to FeedConfig,
 * LittleVideoConfig, PlayerConfig, AdSdkConfig, PlayerUIConfig or a static flag on the bundled
 * Glide class, and the matching getters read back from those classes. Register methods fan one
 * callback out to each config that holds that kind of callback, and each unregister method nulls
 * the same set. Changes take effect in those shared instances immediately, so call order only
 * matters when the same setting is written twice.
 */
package com.draralio.sdk.ui.configs;

import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;

import com.draralio.sdk.player.PlayerUIConfig;
import com.draralio.sdk.ui.BuildConfig;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.ylglide.Glide;

public class YLUIConfig {

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private YLUIConfig(){}

    private static volatile YLUIConfig config;
    public static YLUIConfig getInstance(){
        // Double-checked locking on YLUIConfig.class; volatile on the field stops a reader that
        // skips the lock from seeing a half-built object.
        if (config==null){
            synchronized (YLUIConfig.class){
                if (config==null){
                    config= new YLUIConfig();
                }
            }
        }
        return config;
    }

    /**
     * Starts equal to the build's DEBUG flag, so a release build starts with logging off until
     * logOpen(true) is called.
     */
    private boolean logOpen=BuildConfig.DEBUG;

    /**
     * These four fields hold color resource ids, not ARGB values; readers of the getters must
     * resolve the id to a color.
     */
    @ColorRes
    private int cpHeadBackColor = R.color.white;
    @ColorRes
    private int cpContentColor = R.color.white;
    @ColorRes
    private int cpAuthorColor = R.color.yl_color_3;
    @ColorRes
    private int cpDescColor = R.color.yl_color_9;

    public YLUIConfig setCpAuthorColor(int cpAuthorColor) {
        this.cpAuthorColor = cpAuthorColor;
        return this;
    }

    public YLUIConfig setCpDescColor(int cpDescColor) {
        this.cpDescColor = cpDescColor;
        return this;
    }

    /**
     * Glide.check is static, so clearing it applies to the whole process rather than to this
     * config object.
     */
    public YLUIConfig sslCheckClose(){
        Glide.check=false;
        return this;
    }

    /**
     * 设置内容的背景颜色
     */
    public YLUIConfig setCpContentColor(int cpContentColor) {
        this.cpContentColor = cpContentColor;
        return this;
    }

    /**
     * 设置头部的背景颜色
     */
    public YLUIConfig setCpHeadBackColor(int cpHeadBackColor) {
        this.cpHeadBackColor = cpHeadBackColor;
        return this;
    }

    /**
     * 设置评论数量的颜色
     */
    public YLUIConfig setFeedTextNumColor(@ColorRes int textNumColor) {
        // Nothing is stored in this class; the id goes straight into the FeedConfig instance.
        FeedConfig.getInstance().setTextNumColor(textNumColor);
        return this;
    }

    /**
     * 设置选中标题的颜色
     */
    public YLUIConfig setFeedTitleSelectColor(@ColorRes int titleSelectColor) {
        FeedConfig.getInstance().setTitleSelectColor(titleSelectColor);
        return this;
    }
    /**
     * 设置未选中标题的颜色
     */
    public YLUIConfig setFeedTitleUnSelectColor(@ColorRes int titleSelectColor) {
        FeedConfig.getInstance().setTitleUnSelectColor(titleSelectColor);
        return this;
    }
    /**
     * 设置来源文字的颜色
     */
    public YLUIConfig setFeedTextFromColor(@ColorRes int textFromColor) {
        FeedConfig.getInstance().setTextFromColor(textFromColor);
        return this;
    }

    /**
     * 设置背景颜色
     */
    public YLUIConfig setFeedBackgroundColor(@ColorRes int feedBackgroundColor) {
        FeedConfig.getInstance().setFeedBackgroundColor(feedBackgroundColor);
        return this;
    }

    /**
     * 设置作者部分的文字颜色
     */
    public YLUIConfig setFeedTextAuthorColor(@ColorRes int textAuthorColor) {
        FeedConfig.getInstance().setTextAuthorColor(textAuthorColor);
        return this;
    }

    /**
     * 设置分享Icon
     */
    public YLUIConfig setFeedShareDrawable(int shareDrawable) {
        // The drawable id is passed through unchanged and is not checked here.
        FeedConfig.getInstance().setShareDrawable(shareDrawable);
        return this;
    }

    /**
     * 设置底部评论Icon
     */
    public YLUIConfig setFeedCommentDrawable(int commentDrawable) {
        FeedConfig.getInstance().setCommentDrawable(commentDrawable);
        return this;
    }

    /**
     * 设置喜欢图标
     */
    public YLUIConfig setFeedLikeDrawable(int likeDrawable) {
        FeedConfig.getInstance().setLikeDrawable(likeDrawable);
        return this;
    }

    /**
     * 设置未喜欢图标
     */
    public YLUIConfig setFeedUnLikeDrawable(int likeDrawable) {
        FeedConfig.getInstance().setUnLikeDrawable(likeDrawable);
        return this;
    }


    public YLUIConfig setVideoSurfaceModel(int model) {
        // The model int goes to PlayerUIConfig without validation.
        PlayerUIConfig.getInstance().setVideoSurfaceModel(model);
        return this;
    }

    public int getCpAuthorColor() {
        return cpAuthorColor;
    }

    public int getCpDescColor() {
        return cpDescColor;
    }

    public int getCpContentColor() {
        return cpContentColor;
    }

    public int getCpHeadBackColor() {
        return cpHeadBackColor;
    }

    /**
     * Returns void, so unlike the other setters it cannot be chained.
     */
    public void logOpen(boolean logOpen) {
        this.logOpen = logOpen;
    }
    public boolean isLogOpen() {
        return logOpen;
    }

    public YLUIConfig littleLikeShow(boolean isShow) {
        LittleVideoConfig.getInstance().setShowLike(isShow);
        return this;
    }

    public boolean islittleLikeShow(){
        // Reads straight from LittleVideoConfig, so it also reflects changes made there directly,
        // not only through littleLikeShow.
        return LittleVideoConfig.getInstance().isLikeShow();
    }

    public YLUIConfig littleShareShow(boolean isShow) {
        LittleVideoConfig.getInstance().setShowShare(isShow);
        return this;
    }

    public YLUIConfig setlittleAdSize(int with,int height){
        // Width comes first, then height, the same order LittleVideoConfig.getAdSize returns them.
        LittleVideoConfig.getInstance().setAdSize(with,height);
        return this;
    }

    public YLUIConfig setLittleTitleBottom(int dpBottom){
        LittleVideoConfig.getInstance().setDpTitleBottom(dpBottom);
        return this;
    }

    public boolean islittleShareShow(){
        return LittleVideoConfig.getInstance().isShareShow();
    }

    public YLUIConfig littleStyle(LittleVideoConfig.LittleVideoStyle style) {
        LittleVideoConfig.getInstance().setLittleVideoStyle(style);
        return this;
    }

    public LittleVideoConfig.LittleVideoStyle getLittleCommentStyle() {
       // Returns the layout style of the little-video action buttons, STYLE_RIGHT by default,
       // despite the method name.
       return LittleVideoConfig.getInstance().getLittleVideoStyle();
    }

    /**
     * 设置小视频的评论样式
     */
    public YLUIConfig littleComment(CommentConfig.CommentType type){
        // The little-video mode is stored as the enum itself, while the player mode in
        // videoComment is stored as an int.
        LittleVideoConfig.getInstance().setCommentType(type);
        return this;
    }

    public YLUIConfig videoComment(CommentConfig.CommentType type){
        // PlayerConfig keeps only the int from getValue; getVideoComment rebuilds the enum from
        // that int.
        PlayerConfig.getInstance().setCommentType(type.getValue());
        return this;
    }

    public CommentConfig.CommentType getVideoComment(){
        CommentConfig.CommentType type;
        // For example a stored 1 matches SHOW_COMMENT_LIST and returns that enum; a stored 7
        // matches no case and falls to the default.
        int t=PlayerConfig.getInstance().getCommentType();
        switch (t){
            case PlayerConfig.DISMISS_COMMENT:
                type= CommentConfig.CommentType.DISMISS_COMMENT;
                break;
            case PlayerConfig.SHOW_COMMENT_LIST:
                type= CommentConfig.CommentType.SHOW_COMMENT_LIST;
                break;
            case PlayerConfig.SHOW_COMMENT_ALL:
                type= CommentConfig.CommentType.SHOW_COMMENT_ALL;
                break;
            // Any unknown int, including one that was set directly through
            // PlayerConfig.setCommentType, is reported as SHOW_COMMENT_ALL.
            default:
                type= CommentConfig.CommentType.SHOW_COMMENT_ALL;
                break;
        }
        return type;
    }

    /**
     * 设置视频播放页，点赞的显示隐藏
     */
    public YLUIConfig videoLikeShow(boolean isShow) {
        // The player-page like flag is stored in FeedConfig, not in PlayerConfig.
        FeedConfig.getInstance().setShowLike(isShow);
        return this;
    }

    public boolean isVideoLikeShow() {
        return FeedConfig.getInstance().isLikeShow();
    }

    /**
     * 设置视频播放页，分享的显示隐藏
     */
    public YLUIConfig videoShareShow(boolean isShow) {
        FeedConfig.getInstance().setShareShow(isShow);
        return this;
    }

    public boolean isVideoShareShow() {
        return FeedConfig.getInstance().isShareShow();
    }

    public YLUIConfig feedAvatarClickable(boolean clickable) {
        FeedConfig.getInstance().setAvatarClickable(clickable);
        return this;
    }
    public YLUIConfig followAvailable(boolean available){
       FeedConfig.getInstance().setFollowShow(available);
       return this;
    }

    public YLUIConfig followChannelAvailable(boolean available){
        FeedConfig.getInstance().setFollowChannelAvailable(available);
        return this;
    }

    /**
     * 注册分享点击的回调
     */
    public YLUIConfig registerShareCallBack(@NonNull ShareCallback callBack){
        // The same callback object goes to all three configs, so share clicks from the feed,
        // little-video and player pages all reach one handler. @NonNull is only an annotation;
        // this method itself does not check for null.
        FeedConfig.getInstance().setShareCallBack(callBack);
        LittleVideoConfig.getInstance().setShareCallback(callBack);
        PlayerConfig.getInstance().setShareCallback(callBack);
        return this;
    }

    public YLUIConfig registerLikeCallBack(LikeCallback likeCallback){
        // Only FeedConfig and LittleVideoConfig get the like callback; PlayerConfig has no field
        // for one.
        FeedConfig.getInstance().setLikeCallback(likeCallback);
        LittleVideoConfig.getInstance().setLikeCallback(likeCallback);
        return this;
    }

    public YLUIConfig registerCommentCallBack(CommentCallback commentCallback){
        FeedConfig.getInstance().setCommentCallback(commentCallback);
        LittleVideoConfig.getInstance().setCommentCallback(commentCallback);
        return this;
    }

    public YLUIConfig unregisterLikeCallBack(){
        // Clears exactly the two configs that registerLikeCallBack filled.
        FeedConfig.getInstance().setLikeCallback(null);
        LittleVideoConfig.getInstance().setLikeCallback(null);
        return this;
    }

    public YLUIConfig unregisterCommentCallBack(){
        FeedConfig.getInstance().setCommentCallback(null);
        LittleVideoConfig.getInstance().setCommentCallback(null);
        return this;
    }

    public YLUIConfig unRegisterShareCallBack(){
        // Clears all three share callbacks, mirroring registerShareCallBack.
        FeedConfig.getInstance().setShareCallBack(null);
        LittleVideoConfig.getInstance().setShareCallback(null);
        PlayerConfig.getInstance().setShareCallback(null);
        return this;
    }

    public YLUIConfig showPlayerAvatar(boolean isShow) {
        // Stored in PlayerConfig, where the avatar is shown by default.
        PlayerConfig.getInstance().setShowPlayerAvatar(isShow);
        return this;
    }

    /**
     * 设置刷新是否有效
     */
    public YLUIConfig feedSwipeRefreshEnable(boolean enable){
        FeedConfig.getInstance().setSwipeRefreshEnable(enable);
        return this;
    }

    /**
     * 注册小视频UP主头像的点击
     */
    public YLUIConfig registerAvatarClick(OnAvatarClickListener clickListener){
        // Only the little-video config holds an avatar listener; passing null has the same effect
        // as unRegisterAvatarClick.
        LittleVideoConfig.getInstance().setOnAvatarClickListener(clickListener);
        return this;
    }

    /**
     * 取消小视频UP主头像的点击
     */
    public YLUIConfig unRegisterAvatarClick(){
        LittleVideoConfig.getInstance().setOnAvatarClickListener(null);
        return this;
    }

    /**
     * 添加关联视频点击监听
     */
    public YLUIConfig registerRelateClick(OnRelateVideoListener clickListener){
        // The relate-video listener lives only in FeedConfig.
        FeedConfig.getInstance().setOnRelateVideoListener(clickListener);
        return this;
    }

    /**
     * 取消关联视频点击监听
     */
    public YLUIConfig unRegisterRelateClick(){
        FeedConfig.getInstance().setOnRelateVideoListener(null);
        return this;
    }

    /**
     * 注册小视频的监听
     */
    public YLUIConfig registerLittleVideoCallBack(onLittleVideoCallBack onLittleVideoCallBack){
        // Replaces any earlier little-video listener, since LittleVideoConfig holds just one.
        LittleVideoConfig.getInstance().setLittleVideoCallBack(onLittleVideoCallBack);
        return this;
    }

    /**
     * 反注册小视频的监听
     */
    public YLUIConfig unRegisterLittleVideoCallBack(){
        LittleVideoConfig.getInstance().setLittleVideoCallBack(null);
        return this;
    }

    /**
     * 设置视频详情页是否自动播放
     */
    public YLUIConfig feedPlayAuto(boolean auto){
        // Stored on FeedConfig as a single flag.
        FeedConfig.getInstance().setFeedPlayAuto(auto);
        return this;
    }

    /**
     * 设置广告传过来的回调
     */
    public YLUIConfig setAdCallback(AdCallback adCallback){
        // Ad callback and ad listener are both forwarded to the AdSdkConfig instance; nothing
        // about ads is kept in this class.
        AdSdkConfig.getInstance().setAdCallback(adCallback);
        return this;
    }

    /**
     * 设置广告事件监听
     */
    public YLUIConfig setAdListener(AdListener listener){
        AdSdkConfig.getInstance().setAdListener(listener);
        return this;
    }
}
