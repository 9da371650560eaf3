/*
 * Shows a view only when the configured comment type is at least expect; with type 2, expect 3
 * hides it and expect 2 shows it.
 */
package com.draralio.sdk.ui.comment;

import android.view.View;

import com.draralio.sdk.ui.configs.PlayerConfig;

public class CommentUtil {

    public static void check(View view, int expect){
        int commentType = PlayerConfig.getInstance().getCommentType();
        if (commentType >= expect){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

}
