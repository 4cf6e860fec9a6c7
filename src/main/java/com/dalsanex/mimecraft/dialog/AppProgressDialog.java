/*
 * Shows a themed dialog whose content is the dialog_app_progress layout; it holds no state and
 * adds nothing beyond inflating that layout when the dialog is created.
 */
package com.dalsanex.mimecraft.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

import com.dalsanex.mimecraft.R;

public class AppProgressDialog extends Dialog {
    public AppProgressDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_progress);
    }
}
