/*
 * Offers a small dialog with two buttons for changing a pack icon. The cancel button just closes
 * it, while the gallery button closes it and hands control to the hosting EditPackActivity's
 * editImage. Views are looked up in init, which onCreate runs right after inflating the layout, so
 * findViewById finds them.
 */
package com.dalsanex.mimecraft.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.EditText;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.activity.EditPackActivity;
import com.dalsanex.mimecraft.model.Project;

import java.util.ArrayList;

public class EditPackIconDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    private SharedPreferences sharedPreferences;
    private View rootLayout;
    private EditText etDPNName;
    private ArrayList<Project> projects;

    public EditPackIconDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The context is kept because onClick casts it to EditPackActivity; a dialog built on any
     * other context fails with a ClassCastException when the gallery button is pressed.
     */
    public EditPackIconDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_pack_icon);
        init();
    }

    private void init() {
        sharedPreferences = context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        rootLayout = findViewById(R.id.rootLayout);
        etDPNName = findViewById(R.id.etDPNName);
        findViewById(R.id.btnDEPIFromGallery).setOnClickListener(this);
        findViewById(R.id.btnDEPICancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDEPICancel:
                dismiss();
                break;
            case R.id.btnDEPIFromGallery:
                // The dialog is dismissed before editImage runs, so it is already closing when the
                // activity takes over.
                dismiss();
                ((EditPackActivity) context).editImage();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
