/*
 * Bottom-anchored dialog for writing and posting either a top-level comment on a video or a reply
 * to an existing comment. Each factory method puts one argument into the bundle, either a video id
 * or the parent comment. onActivityCreated styles the window, binds the views and turns that
 * argument into mVideoId, commentId and type. Tapping send checks the text and the login state,
 * notifies a configured comment callback, then posts through YLCommentRequest; on success the
 * returned reply is kept and the dialog closes. Every dismissal hands type, parent and result to
 * the registered OnDismissListener.
 */
package com.draralio.sdk.ui.comment.add;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.draralio.sdk.common.BaseApp;
import com.draralio.sdk.common.util.ToastUtil;
import com.draralio.sdk.entity.comment.AddCommentEntity;
import com.draralio.sdk.entity.comment.VideoCommentEntity;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.request.YLCommentRequest;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.uibase.util.WindowUtil;
import com.draralio.sdk.user.YLUser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AddCommentFragment extends DialogFragment implements View.OnClickListener {

    private View mRootView;
    private View mTvSend;
    private EditText mEtContent;
    private Context mContext;
    private OnDismissListener mOnDismissListener;
    private String mVideoId;
    /**
     * Parent id sent with the post: "0" for a comment on the video itself, the parent's comment id
     * for a reply.
     */
    private String commentId;
    private VideoCommentEntity mCommentEntity;     //父评论对象
    private VideoCommentEntity mResultEntity;      //子回复对象
    /**
     * Set to CommentConstant.TYPE_VIDEO or TYPE_REPLY from the arguments, or left at 0 if neither
     * argument is usable; it is sent as the request's "type" and passed to the dismiss listener.
     */
    private int type;

    public static AddCommentFragment newInstance(String videoId) {
        AddCommentFragment dialog = new AddCommentFragment();
        Bundle bundle = new Bundle();
        // Stored under "id" with putSerializable but read back with getString, which works because
        // the value is a String.
        bundle.putSerializable("id", videoId);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static AddCommentFragment newInstance(VideoCommentEntity comment_id) {
        AddCommentFragment dialog = new AddCommentFragment();
        Bundle bundle = new Bundle();
        // Stored under "data"; when present it makes this dialog a reply and supplies both the
        // video id and the parent comment id.
        bundle.putSerializable("data", comment_id);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.yl_fragment_add_comment, null);
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // cancel runs on back or an outside touch, so the soft keyboard is hidden first and is not
        // left open over the activity.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void cancel() {
                if (getActivity() != null && getView() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                super.cancel();
            }
        };

        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Must come before super.onActivityCreated, which sets the dialog's content view; Android
        // throws if a window feature is requested after content has been added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        // Transparent background, full width and wrap-content height, pinned to the bottom of the
        // screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.YLFragmentDialogAnimation;

        initViews();
        initListeners();

        Bundle bundle = getArguments();
        // Reset before the arguments are read; with neither argument, mVideoId and commentId stay
        // null and type stays 0.
        mVideoId = null;

        if (bundle != null) {
            String id = bundle.getString("id", "");
            Serializable entity = bundle.getSerializable("data");
            if (!TextUtils.isEmpty(id)) {
                mVideoId = id;
                type = CommentConstant.TYPE_VIDEO;
                commentId = "0";
            }
            // Checked after the id branch, so if both arguments were present the reply settings
            // overwrite the video ones.
            if (entity != null) {
                mCommentEntity = (VideoCommentEntity) entity;
                type = CommentConstant.TYPE_REPLY;
                mVideoId = mCommentEntity.getVideoId();
                commentId = mCommentEntity.getComment_id();
                // The hint reads as a reply to the parent author's nickname, and the field takes
                // focus for typing.
                mEtContent.setHint("回复@" + mCommentEntity.getNickname());
                mEtContent.requestFocus();
            }
        }
    }

    private void initViews() {
        mTvSend = mRootView.findViewById(R.id.tv_send);
        mEtContent = mRootView.findViewById(R.id.et_content);
        // Posted so that focus and the keyboard are requested after the field is attached to a
        // window, since showing the keyboard earlier has no effect.
        mEtContent.post(new Runnable() {
            @Override
            public void run() {
                WindowUtil.setEditFocus(mEtContent, true);
                WindowUtil.showKeyboard(mEtContent);
            }
        });
    }

    private void initListeners() {
        mTvSend.setOnClickListener(this);
        mEtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard.
                if (!hasFocus) {
                    WindowUtil.hideKeyboard(mEtContent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: empty text, then login, and only then the request. Whitespace-only
        // text passes because isEmpty only tests for length 0.
        String comment = mEtContent.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            ToastUtil.show(mContext, R.string.yl_input_empty_comment);
        } else if (!YLUser.getInstance().isLogin()) {
            ToastUtil.show(mContext, R.string.yl_comment_must_login);
        } else {
            // At most one callback is notified, the feed config's if set, otherwise the
            // little-video one. This happens before the request, whatever its outcome.
            if (FeedConfig.getInstance().getCommentCallback() != null) {
                FeedConfig.getInstance().getCommentCallback().onCommentSend(mVideoId);
            } else if (LittleVideoConfig.getInstance().getCommentCallback() != null) {
                LittleVideoConfig.getInstance().getCommentCallback().onCommentSend(mVideoId);
            }
            // content_type is always "1". For a reply, type becomes "2" and comment_id is the
            // parent's id; for a video comment they are "1" and "0".
            Map params = new HashMap();
            params.put("video_id", mVideoId);
            params.put("content", mEtContent.getText().toString());
            params.put("content_type", "1");
            params.put("comment_id", commentId);
            params.put("type", String.valueOf(type));
            YLCommentRequest.instance().addComment(params, new NSubscriber2<AddCommentEntity>() {
                @Override
                public void onError(Throwable e) {
                    ToastUtil.show(BaseApp.get(), R.string.yl_comment_fail);
                }

                @Override
                public void onNext(AddCommentEntity result) {
                    // Only retcode 200 counts as success. Any other code appends that code to the
                    // failure text, for example the failure text followed by "500"; a null result
                    // shows the bare failure text.
                    if (result != null && result.getRetcode() == 200) {
                        ToastUtil.show(BaseApp.get(), R.string.yl_comment_success);
                        mResultEntity = result.getData();
                        // The video id is attached here so the listener gets a result that knows
                        // its video.
                        mResultEntity.setVideoId(mVideoId);

                        WindowUtil.hideKeyboard(getView());
                        // State loss is allowed because this runs from an asynchronous response
                        // that may arrive after the activity has saved its state.
                        dismissAllowingStateLoss();
                    } else {
                        ToastUtil.show(BaseApp.get(), mContext.getString(R.string.yl_comment_fail) + (result != null ? String.valueOf(result.getRetcode()) : ""));
                    }
                }
            });
        }
    }

    /**
     * Dialog dismiss回调
     *
     */
    public interface OnDismissListener {
        /**
         * commentEntity is null for a video comment; resultEntity is null unless a post succeeded.
         */
        void onDismiss(int type, VideoCommentEntity commentEntity, VideoCommentEntity resultEntity);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            // This also runs on cancel, so after a dismissal without a successful post the
            // listener receives a null result.
            mOnDismissListener.onDismiss(type, mCommentEntity, mResultEntity);
        }
    }

}
