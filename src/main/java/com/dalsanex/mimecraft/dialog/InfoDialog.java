/*
 * Lets the user view and change the description line of one project. A caller first shows the
 * dialog, so onCreate and init bind the text field, then calls edit with the project name, which
 * fills the field from that project's JSON file. Done trims the text and, when it is not blank,
 * stores it through Util.addDescription and closes. Cancel closes without saving.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.model.Project;
import com.dalsanex.mimecraft.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    private SharedPreferences sharedPreferences;
    private LinearLayout rootLayout;
    private EditText etDInfoDesc;
    private ArrayList<Project> projects;
    private String projectName;

    public InfoDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public InfoDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
        init();
    }

    private void init() {
        sharedPreferences = context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        rootLayout = findViewById(R.id.rootLayout);
        etDInfoDesc = findViewById(R.id.etDInfoDesc);
        findViewById(R.id.btnDIDone).setOnClickListener(this);
        findViewById(R.id.btnDICancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDICancel:
                Util.closeKeyPad(context, etDInfoDesc);
                dismiss();
                break;
            case R.id.btnDIDone:
                // The keypad closes before saving, so it is hidden even when blank input keeps the
                // dialog open.
                Util.closeKeyPad(context, etDInfoDesc);
                save();
                break;
        }
    }

    /**
     * etDInfoDesc is only assigned in init, so calling this before the dialog has been created
     * ends in a NullPointerException; the name is kept for save.
     */
    public void edit(String projectName) {
        this.projectName = projectName;

        try {
            JSONObject jsonObject = Util.readJsonFile(projectName);
            // A null result or a missing Discrip key leaves whatever text the field already holds.
            if (jsonObject != null && jsonObject.has("Discrip")) {
                etDInfoDesc.setText(jsonObject.getString("Discrip"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        // Whitespace-only input counts as empty, so the toast shows and the dialog stays open;
        // otherwise "  sunny day " is saved as "sunny day".
        if (etDInfoDesc.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "Please add description line", Toast.LENGTH_SHORT).show();
        } else {
            Util.addDescription(projectName, etDInfoDesc.getText().toString().trim());
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
