/*
 * Shows the behaviors recorded for one entity file of a project and, when the user leaves, strips
 * components from that file to match. The project name and file path arrive as intent extras. init
 * reads the preview record, takes the array stored under the file's last path component, and hands
 * it to BehaviorPreviewRecyclerAdapter. The adapter shares the objectName list and reaches back
 * into recyclerView, folderPath, projectName and loadFiles. On back, each key of the bundled
 * Mobs.json that is absent from that array is removed from the file's components on a worker
 * thread, and then the activity finishes.
 */
package com.dalsanex.mimecraft.activity;

import android.content.Intent;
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
import com.dalsanex.mimecraft.adapter.BehaviorPreviewRecyclerAdapter;
import com.dalsanex.mimecraft.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewBehaviorActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These fields are public so BehaviorPreviewRecyclerAdapter can read them through its cast of
     * the context.
     */
    public RecyclerView recyclerView;
    public String folderPath;
    public String projectName;
    /**
     * The adapter receives this same list instance, so items it removes disappear from here too.
     */
    public ArrayList<String> objectName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_behavior);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar shows no navigation icon; going back is handled by the iVAIBack view
        // instead.
        toolbar.setNavigationIcon(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        projectName = intent.getStringExtra("project_name");
        folderPath = intent.getStringExtra("folder_path");
        // For example, a last path component of zombie_villager.json becomes the title "zombie
        // villager".
        String name = Util.getLastPathComponent(folderPath).replace(".json", "");
        name = name.replace("_", " ");
        ((TextView) findViewById(R.id.tVIProjectTitle)).setText(name);
        JSONArray jsonArray = null;
        JSONObject jsonObject = Util.readPreviewBehavior(projectName);
        try {
            // The preview record is keyed by the file's last path component, ".json" included. If
            // the key is missing, the JSONException is caught, jsonArray stays null and the list
            // stays empty.
            jsonArray = jsonObject.getJSONArray(Util.getLastPathComponent(folderPath));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        objectName = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // An entry that fails getString is skipped, and the loop goes on with the next
                    // one.
                    objectName.add(jsonArray.getString(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        recyclerView = findViewById(R.id.rVIRecycler);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        RecyclerView.Adapter adapter = new BehaviorPreviewRecyclerAdapter(this, objectName);
        recyclerView.setAdapter(adapter);
        loadFiles();
        findViewById(R.id.iVAIBack).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFiles();
    }

    /**
     * The thread's only work is to post notifyDataSetChanged back through recyclerView, so the
     * adapter refresh itself runs on the main thread. This is called from init, from onResume and
     * by the adapter after a deletion.
     */
    public void loadFiles() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });
        thread.start();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iVAIBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        String lastPathComponent = Util.getLastPathComponent(folderPath);
        // The record is reread from storage instead of using objectName, so deletions the adapter
        // made through Util are included.
        JSONObject jsonObject = Util.readPreviewBehavior(projectName);
        if (jsonObject != null) {
            String allMobs = Util.ReadJSONFromAssetsDirectory(this, "Mobs.json");
            JSONObject mobsJson = null;
            try {
                mobsJson = new JSONObject(allMobs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<String> previewBehavList = new ArrayList<>();
            JSONArray jsonArray = null;
            try {
                jsonArray = jsonObject.getJSONArray(lastPathComponent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        previewBehavList.add(jsonArray.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // For example, if Mobs.json has keys A, B and C and the preview array is [B], then A
            // and C are queued for removal from the file's components.
            ArrayList<String> keysToRemove = new ArrayList<>();
            Iterator<String> keys = mobsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!previewBehavList.contains(key)) {
                    keysToRemove.add(key);
                }
            }

            // The worker is started before super.onBackPressed, and it runs on after the activity
            // finishes, still using this instance's folderPath and projectName.
            doThisWorkInBackround(keysToRemove);
        }
        super.onBackPressed();
        finish();
    }

    /**
     * Keys are handled one at a time on a single thread. Each key causes a full read, edit and
     * write of the file.
     */
    private void doThisWorkInBackround(ArrayList<String> dataArray) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String key : dataArray) {
                    removeThisDataFromFile(folderPath, projectName, key);
                }
            }
        });
        thread.start();
    }

    /**
     * The folderPath parameter shadows the field, and only this local copy is rewritten below. The
     * edited JSON is written only to a file that already exists, so no new file is ever created.
     */
    public void removeThisDataFromFile(String folderPath, String projectName, String key) {
        JSONObject jsonObject = Util.readJsonBehaviorFile(folderPath, projectName);
        if (jsonObject != null) {
            JSONObject components = null;
            JSONObject entity = null;
            try {
                entity = jsonObject.getJSONObject("minecraft:entity");
                components = entity.getJSONObject("components");
            } catch (Exception e) {
                // A file without the entity or its components has nothing to strip.
                e.printStackTrace();
                return;
            }
            ArrayList<String> allList = new ArrayList<>();
            // The component keys are copied into allList first, so the removal below does not
            // change the object while its key iterator is in use.
            for (Iterator<String> iter = components.keys(); iter.hasNext(); ) {
                String ekey = iter.next();
                allList.add(ekey);
            }
            for (String key1 : allList) {
                // The key is removed the first time a matching entry is reached. After that it is
                // gone, and later passes change nothing.
                if (allList.contains(key) && key1.contentEquals(key)) {
                    components.remove(key);
                }
            }
            try {
                entity.put("components", components);
                jsonObject.put("minecraft:entity", entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For example, ".../extract/Vanilla/entities/cow.json" is written to
            // ".../<projectName>/entities/cow.json", using the projectName field rather than the
            // parameter. A path without that segment is written back to itself.
            folderPath = folderPath.replace("extract" + File.separator + "Vanilla", this.projectName);
            if (new File(folderPath).exists()) {
                try (FileWriter writer = new FileWriter(folderPath)) {
                    writer.write(jsonObject.toString());
                    writer.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
