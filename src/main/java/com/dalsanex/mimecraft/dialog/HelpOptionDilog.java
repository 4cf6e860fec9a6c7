/*
 * Presents a help menu with two help buttons. Each one closes the dialog and opens
 * LoadHtmlActivity with a relative HTML path in the help_option extra, while the cancel button
 * only closes it. The context passed to a constructor is kept so onClick can start that activity.
 * Listeners are attached in init, which runs after onCreate inflates the layout.
 */
package com.dalsanex.mimecraft.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.EditText;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.activity.LoadHtmlActivity;
import com.dalsanex.mimecraft.model.Project;

import java.util.ArrayList;

public class HelpOptionDilog extends Dialog implements View.OnClickListener {
    private final Context context;
    private SharedPreferences sharedPreferences;
    private View rootLayout;
    private EditText etDPNName;
    private ArrayList<Project> projects;

    public HelpOptionDilog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public HelpOptionDilog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_help_option);
        init();
    }

    private void init() {
        sharedPreferences = context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        rootLayout = findViewById(R.id.rootLayout);
        etDPNName = findViewById(R.id.etDPNName);
        // All three buttons share this dialog as their listener; onClick tells them apart by view
        // id and ignores any other id, since the switch has no default.
        findViewById(R.id.btnDHOCreateApp).setOnClickListener(this);
        findViewById(R.id.btnDHOUseApp).setOnClickListener(this);
        findViewById(R.id.btnDHOCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDHOCancel:
                dismiss();
                break;
            case R.id.btnDHOCreateApp:
                dismiss();
                // The path is relative, for example the create button sends How to create
                // pack/help.html; the two paths also differ in the case of the file name.
                context.startActivity(new Intent(context, LoadHtmlActivity.class).putExtra("help_option", "How to create pack/help.html"));
                break;
            case R.id.btnDHOUseApp:
                dismiss();
                context.startActivity(new Intent(context, LoadHtmlActivity.class).putExtra("help_option", "How to use/Help.html"));
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
