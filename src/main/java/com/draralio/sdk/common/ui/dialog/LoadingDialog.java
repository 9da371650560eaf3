package com.draralio.sdk.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.draralio.sdk.common.R;

/**
 * A transparent dialog with a spinner and a "loading" text, shown while the page waits.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.AlertDialogTransparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading);
        setCanceledOnTouchOutside(false);
    }
}
