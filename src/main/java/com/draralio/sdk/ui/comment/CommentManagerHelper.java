/*
 * Decides what the back key closes in the comment UI: the detail fragment first, then the list
 * fragment, each found by its simple class name used as tag.
 */
package com.draralio.sdk.ui.comment;

import android.support.v4.app.FragmentManager;

import com.draralio.sdk.ui.comment.detail.CommentDetailFragment;
import com.draralio.sdk.ui.comment.list.CommentFragment;

/**
 * detail和list是两个fragment，回退键需要判断在哪个fragment下进行回退
 */

public class CommentManagerHelper {

    /**
     * Returns false once a fragment is removed, and true when neither is found.
     */
    public static boolean canBack(FragmentManager fragmentManager){
        boolean detail = FragmentUtil.remove(fragmentManager, CommentDetailFragment.class.getSimpleName());
        if (!detail) {
            boolean list = FragmentUtil.remove(fragmentManager, CommentFragment.class.getSimpleName());
            if (!list){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
}
