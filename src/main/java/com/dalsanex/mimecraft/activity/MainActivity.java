/*
 * Home screen that lists projects stored as JSON in shared preferences and offers creating one,
 * reopening the most recently modified one, help, sharing, feedback, and replacing a project image
 * with a 64x64 crop. On first launch, or after the app version changes, it unpacks the bundled
 * Vanilla.zip onto storage on a background thread and deletes the previous Vanilla folder when the
 * version differs. Projects reload from preferences on each onStart and after an image is saved.
 * Image editing takes two steps: editImage stores the target path, then onActivityResult
 * center-crops the picked bitmap and writes it there.
 */
package com.dalsanex.mimecraft.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.adapter.ProjectRecyclerAdapter;
import com.dalsanex.mimecraft.dialog.HelpOptionDilog;
import com.dalsanex.mimecraft.dialog.ProjectNameDialog;
import com.dalsanex.mimecraft.model.FileDir;
import com.dalsanex.mimecraft.model.Project;
import com.dalsanex.mimecraft.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public SharedPreferences sharedPreferences;
    /**
     * The adapter's list; loadProject refills it in place.
     */
    public ArrayList<Project> projects;
    public RecyclerView recyclerView;
    public ProjectNameDialog projectNameDialog;
    private HelpOptionDilog helpOptionDilog;
    private View rootLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        init();
    }

    private void init() {
        sharedPreferences = getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        projects = new ArrayList<>();
        projectNameDialog = new ProjectNameDialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        helpOptionDilog = new HelpOptionDilog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        recyclerView = findViewById(R.id.rVMRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new ProjectRecyclerAdapter(MainActivity.this, projects));
        rootLayout = findViewById(R.id.rootLayout);
        findViewById(R.id.llMCreateProject).setOnClickListener(this);
        findViewById(R.id.llMReloadLast).setOnClickListener(this);
        findViewById(R.id.llMHelp).setOnClickListener(this);
        findViewById(R.id.llMShare).setOnClickListener(this);
        findViewById(R.id.llMFeedback).setOnClickListener(this);

        // Unzipping runs unless the stored version matches and the unzip flag is set: on first
        // launch, after an update, or when an earlier unzip never recorded that it finished.
        String isUnzip = sharedPreferences.getString("is_unzip", "");
        final int oldVersionCode = sharedPreferences.getInt("old_version_code", 0);
        final int currentVersionCode = Util.getCurrentVersion(this);
        if (!(oldVersionCode == currentVersionCode && isUnzip.equals("true"))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only a version change removes the old tree; a retried unzip on the same
                    // version writes over it.
                    if (oldVersionCode != currentVersionCode) {
                        Util.deleteFolder(Util.getSdCardPath() + File.separator + "Vanilla");
                    }
                    Util.unzip(MainActivity.this, "Vanilla.zip", Util.getSdCardPath());
                    // The flags are written only after unzip returns, so a process killed
                    // mid-unzip retries on the next launch; commit writes synchronously on this
                    // background thread.
                    sharedPreferences.edit().putString("is_unzip", "true").putInt("old_version_code", currentVersionCode).commit();
                    ArrayList<FileDir> fileDirs = Util.getfile(Util.getSdCardPath() + "/" + "Vanilla");
                    for (int i = 0; i < fileDirs.size(); i++) {
                        System.out.println("name " + fileDirs.get(i).getName() + " Type " + fileDirs.get(i).getTypeDir() + " path " + fileDirs.get(i).getAbsolutePath());
                    }
                }
            }).start();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        loadProject();
    }

    public void loadProject() {
        // An empty or missing projects string makes Gson return null, which is replaced below by
        // an empty list.
        ArrayList<Project> projectList = new Gson().fromJson(sharedPreferences.getString("projects", ""), new TypeToken<ArrayList<Project>>() {
        }.getType());
        if (projectList == null) {
            projectList = new ArrayList<>();
        }
        projects.clear();
        projects.addAll(projectList);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void reloadLastProject() {
        // Picks the project with the latest modified date; ties keep the earlier one in list
        // order, and the first pass compares the first project with itself.
        Project lastProject = null;
        for (int i = 0; i < projects.size(); i++) {
            if (lastProject == null) {
                lastProject = projects.get(i);
            }
            // Both modified dates are read with the MMM dd, yyyy HH:mm:ss pattern and compared as
            // milliseconds.
            Date d1 = Util.getDateFormat(lastProject.getModifiedDate(), "MMM dd, yyyy HH:mm:ss");
            Date d2 = Util.getDateFormat(projects.get(i).getModifiedDate(), "MMM dd, yyyy HH:mm:ss");
            if (d1.getTime() < d2.getTime()) {
                lastProject = projects.get(i);
            }
        }
        if (lastProject != null) {
            Intent intent = new Intent(this, ItemActivity.class);
            intent.putExtra("project_name", lastProject.getName());
            intent.putExtra("project_id", lastProject.getId());
            // An empty folder_path makes ItemActivity open the Vanilla entities folder under this
            // project's name.
            intent.putExtra("folder_path", "");
            startActivity(intent);
        } else {
            Snackbar.make(rootLayout, "You have not created any project. Please create new behavior pack project.", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMCreateProject:
                projectNameDialog.show();
                projectNameDialog.rename(-1);
                break;
            case R.id.llMReloadLast:
                reloadLastProject();
                break;
            case R.id.llMShare:
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                i.putExtra(Intent.EXTRA_SUBJECT, "Behavior Assembler For Minecraft");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details");
                startActivity(Intent.createChooser(i, "Share link for Texture Maker"));
                break;
            case R.id.llMFeedback:
                String[] TO = new String[]{"feedback@mail.example"};
                Intent shareMail = ShareCompat.IntentBuilder.from(MainActivity.this)
                        .setText("")
                        .setType("application/text")
                        .setEmailTo(TO)
                        .setSubject("Share feedback")
                        .getIntent()
                        .setPackage("com.google.android.gm");
                startActivity(shareMail);
                break;
            case R.id.llMHelp:
                helpOptionDilog.show();
                break;
        }
    }

    String editImagePath = null;

    public void editImage(String imagePath) {
        // The destination is stored before the picker starts, and onActivityResult saves there, so
        // only one edit can be pending at a time.
        editImagePath = imagePath;
        startActivityForResult(getPickImageChooserIntent(), 200);
    }

    /*
     * To create intent that display chooser dialog for picking an image
     */
    public Intent getPickImageChooserIntent() {

        // One explicit intent per activity that accepts image content, so each appears as its own
        // chooser entry.
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = getPackageManager();

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }

        // the documents UI is used as the main intent if present, otherwise the last one
        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        for (Intent intent : allIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // Removed so the main intent is not listed twice in the chooser.
        allIntents.remove(mainIntent);

        // Create a chooser from the main  intent
        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");

        // Add all other intents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        return chooserIntent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every OK result goes through this image path, whatever the request code.
        if (resultCode == RESULT_OK) {
            // A URI result is decoded through the content resolver; otherwise the bitmap is taken
            // from the data extra.
            if (getPickImageResultUri(data) != null) {
                Uri imageUri = getPickImageResultUri(data);
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                    cropBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    Snackbar.make(rootLayout, "Image could not be read", Snackbar.LENGTH_LONG).show();
                }
            } else {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                cropBitmap(bitmap);
            }
        }
    }

    /**
     * Get the URI of the selected image from {@link #getPickImageChooserIntent()}.<br>
     * Will return the correct URI for camera and gallery image.
     *
     * @param data the returned data of the activity result
     */
    public Uri getPickImageResultUri(Intent data) {
        // With no data, or data whose action is ACTION_IMAGE_CAPTURE, the camera output URI is
        // returned; otherwise the intent's own data URI, which can be null.
        boolean isCamera = true;
        if (data != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }

    /**
     * Get the URI to use for image capture from camera.
     */
    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        File getImage = getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, and null is then
        // returned.
        if (getImage != null) {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), "profile.png"));
        }
        return outputFileUri;
    }


    /**
     * Takes the centered 64x64 square, e.g. a 200x100 image is cut from x 68, y 18. An image under
     * 64 on either side is rejected with a message and nothing is saved.
     */
    public void cropBitmap(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        if (width < 64 || height < 64) {
            Snackbar.make(rootLayout, "Image size is small", Snackbar.LENGTH_LONG).show();
        } else {
            bitmap = Bitmap.createBitmap(bitmap, (width - 64) / 2, (height - 64) / 2, 64, 64);
            Util.saveBmpToPath(bitmap, editImagePath);
            // Projects are reloaded after saving so the list rebinds its rows.
            loadProject();
        }
    }
}
