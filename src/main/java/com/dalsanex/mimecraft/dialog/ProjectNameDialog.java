/*
 * Collects a project name either to create a project or to rename an existing one, chosen by
 * renamePosition: rename sets it to a list index, and dismiss resets it to -1, the create mode.
 * Both paths edit the projects list owned by MainActivity in place, refresh its recycler adapter
 * and store the whole list as JSON in the shared_pref preferences under projects. Creating also
 * clears a project folder and seeds it with a default pack icon, while renaming moves the existing
 * folder. Blank or already used names are refused with a Snackbar and keep the dialog open.
 */
package com.dalsanex.mimecraft.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.activity.MainActivity;
import com.dalsanex.mimecraft.model.Project;
import com.dalsanex.mimecraft.util.Util;

import java.io.File;
import java.util.ArrayList;

public class ProjectNameDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    private SharedPreferences sharedPreferences;
    private View rootLayout;
    private EditText etDPNName;
    private ArrayList<Project> projects;
    /**
     * Any value of 0 or more selects rename mode for the project at that index; -1 means a new
     * project.
     */
    int renamePosition = -1;

    public ProjectNameDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public ProjectNameDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_project_name);
        init();
    }

    private void init() {
        sharedPreferences = context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        rootLayout = findViewById(R.id.rootLayout);
        etDPNName = findViewById(R.id.etDPNName);
        findViewById(R.id.btnDPNDone).setOnClickListener(this);
        findViewById(R.id.btnDPNCancel).setOnClickListener(this);
    }

    /**
     * Expects the dialog to be created already, since etDPNName is bound in init; the field is
     * cleared so the old name is not prefilled.
     */
    public void rename(int position) {
        this.renamePosition = position;
        etDPNName.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDPNCancel:
                Util.closeKeyPad(context, etDPNName);
                dismiss();
                break;
            case R.id.btnDPNDone:
                saveProject();
                break;
        }
    }

    private void saveProject() {
        if (renamePosition >= 0) {
            Util.closeKeyPad(context, etDPNName);
            if (etDPNName.getText().toString().trim().equals("")) {
                Snackbar.make(rootLayout, "Please enter project name", Snackbar.LENGTH_LONG).show();
            } else {
                // Because this is MainActivity's own list, each add or remove below changes what
                // its adapter shows.
                projects = ((MainActivity) context).projects;

                if (Util.isNameExists(projects, etDPNName.getText().toString().trim())) {
                    Snackbar.make(rootLayout, "Project Name must be unique", Snackbar.LENGTH_LONG).show();
                } else {

                    String newName = etDPNName.getText().toString().trim();

                    // The old entry is read before anything changes, because its name locates the
                    // folder and its id and duplicate value carry over.
                    Project oldProject = projects.get(renamePosition);

                    // Project folders are keyed by name, so a rename moves the directory to the
                    // path for the entered name. If the move fails, the project keeps its name.
                    File oldFile = new File(Util.getLocalPath(oldProject.getName()));
                    File newFile = new File(Util.getLocalPath(newName));
                    if (!oldFile.renameTo(newFile)) {
                        Snackbar.make(rootLayout, "Project could not be renamed", Snackbar.LENGTH_LONG).show();
                        return;
                    }

                    // Removing and then inserting at the same index keeps the list order; the new
                    // entry gets fresh timestamps for both date fields and the value 0.
                    projects.remove(renamePosition);

                    projects.add(
                            renamePosition,
                            new Project(
                                    oldProject.getId(),
                                    etDPNName.getText().toString().trim(),
                                    Util.getCurrentDateInFormat("MMM dd, yyyy HH:mm:ss"),
                                    Util.getCurrentDateInFormat("MMM dd, yyyy HH:mm:ss"),
                                    "0",
                                    oldProject.getDuplicate()));

                    ((MainActivity) context).recyclerView.getAdapter().notifyDataSetChanged();

                    // commit writes synchronously, so the stored list matches memory before the
                    // dialog closes.
                    sharedPreferences.edit()
                            .putString("projects", new Gson().toJson(projects, new TypeToken<ArrayList<Project>>() {
                            }.getType())).commit();

                    dismiss();
                }
            }
        } else {
            // Looks up the same field that init bound, so the keypad call and the checks below use
            // the current view.
            etDPNName = findViewById(R.id.etDPNName);
            Util.closeKeyPad(context, etDPNName);
            if (etDPNName.getText().toString().trim().equals("")) {
                Snackbar.make(rootLayout, "Please enter project name", Snackbar.LENGTH_LONG).show();
            } else {
                projects = ((MainActivity) context).projects;

                if (Util.isNameExists(projects, etDPNName.getText().toString().trim())) {
                    Snackbar.make(rootLayout, "Project Name must be unique", Snackbar.LENGTH_LONG).show();
                } else {
                    // Any existing folder at the new name's path is deleted before the icon is
                    // written into that path.
                    Util.deleteFolder(Util.getLocalPath(etDPNName.getText().toString().trim()));
                    // The new project is appended at the end, with its id from Util.getNextId and
                    // an empty duplicate value.
                    projects.add(
                            new Project(
                                    Util.getNextId(projects),
                                    etDPNName.getText().toString().trim(),
                                    Util.getCurrentDateInFormat("MMM dd, yyyy HH:mm:ss"),
                                    Util.getCurrentDateInFormat("MMM dd, yyyy HH:mm:ss"),
                                    "0",
                                    ""));

                    createPackIcon(etDPNName.getText().toString().trim());

                    sharedPreferences.edit()
                            .putString("projects", new Gson().toJson(projects, new TypeToken<ArrayList<Project>>() {
                            }.getType())).commit();


                    ((MainActivity) context).recyclerView.getAdapter().notifyDataSetChanged();

                    dismiss();
                }
            }
        }
    }

    /**
     * Copies the bundled pack_icon.png asset into the project folder; for a project named Cats the
     * file goes to Util.getLocalPath("Cats") + "/pack_icon.png".
     */
    private void createPackIcon(String projectname) {
        String localPath = Util.getLocalPath(projectname) + "/pack_icon.png";
        Util.saveBmpToPath(Util.getBitmapFromAsset(context, "pack_icon.png"), localPath);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resetting after every dismissal, whether from cancel, a save or elsewhere, means the
        // next showing creates a project unless rename is called again.
        renamePosition = -1;
    }
}
