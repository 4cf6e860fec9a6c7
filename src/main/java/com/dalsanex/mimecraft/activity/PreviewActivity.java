/*
 * Lists the files of a project's entities folder whose names appear as keys in the project's
 * preview behavior JSON. The folder path is built as in ItemActivity, by swapping the
 * extract/Vanilla segment for the project name. loadFiles starts a new thread on each call, once
 * from init and again from onResume, and posts the result into the list the adapter holds.
 */
package com.dalsanex.mimecraft.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.adapter.PreviewRecyclerAdapter;
import com.dalsanex.mimecraft.model.FileDir;
import com.dalsanex.mimecraft.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ArrayList<FileDir> fileDirs;
    /**
     * Result of the last load; fileDirs is refilled from it.
     */
    private ArrayList<FileDir> allProjectFileDirs;
    public String projectName;
    public JSONObject jsonObject;
    private String dirPath;
    public String folderPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        init();
    }

    private void init() {
        fileDirs = new ArrayList<>();
        allProjectFileDirs = new ArrayList<>();
        String jsonData = Util.ReadJSONFromAssetsDirectory(getApplicationContext(), "mobList.json");
        try {
            jsonObject = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        projectName = getIntent().getStringExtra("project_name");
        TextView tVIProjectTitle = findViewById(R.id.tVIProjectTitle);
        tVIProjectTitle.setText(projectName);

        // e.g. with project Foo, /sd/extract/Vanilla/entities becomes /sd/Foo/entities; without
        // that segment dirPath equals folderPath.
        folderPath = Util.getSdCardPath() + "Vanilla" + "/" + "entities";
        dirPath = folderPath.replace("extract" + File.separator + "Vanilla", projectName);

        recyclerView = findViewById(R.id.rVIRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new PreviewRecyclerAdapter(this, fileDirs));

        // onResume follows onCreate and loads again, so two loads can run on first start; each
        // replaces both lists in full, so whichever post runs last is what shows.
        loadFiles();
        findViewById(R.id.iVAIBack).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFiles();
    }

    public void loadFiles() {
        // Reading and filtering run off the UI thread; the list update and the adapter
        // notification are posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject previewBehavior = Util.readPreviewBehavior(projectName);
                ArrayList<String> fileKeys = new ArrayList<>();

                // A null preview object leaves the key list empty.
                if (previewBehavior != null) {
                    // Only the top-level keys are collected; their values are not read here.
                    Iterator<String> iter = previewBehavior.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        fileKeys.add(key);

                    }
                }
                final ArrayList<FileDir> files = new ArrayList<>();
                Util.listFilesInDirectories(dirPath, files, fileKeys);

                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists are cleared and refilled in place, on the main thread, because
                        // the adapter holds fileDirs.
                        fileDirs.clear();
                        allProjectFileDirs.clear();
                        allProjectFileDirs.addAll(files);
                        fileDirs.addAll(allProjectFileDirs);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iVAIBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
