/*
 * Shows the component names of one entity file and lets each be added to or removed from the
 * project's preview record through BehaveRecyclerAdapter. onCreate sets up the toolbar and calls
 * init. init reads the project name and entity path from the intent and titles the screen after
 * the file name. It then loads Mobs.json into jsonObject and reads the entity's components, from
 * the project's copy when one exists. The keys of minecraft:entity.components become the list
 * rows; a read or parse failure leaves the list with whatever keys were collected, often none.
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
import com.dalsanex.mimecraft.adapter.BehaveRecyclerAdapter;
import com.dalsanex.mimecraft.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the components of one entity file, each of which can be added to or removed from the
 * project's preview record.
 */
public class BehaveActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Mobs.json: behavior name to its description.
     */
    public JSONObject jsonObject;
    /**
     * Both come from the launching intent in init; folderPath is the entity file's path.
     */
    public String projectName;
    public String folderPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_behave);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Back navigation goes through the iVAIBack view wired in init, so the toolbar's own icon
        // is cleared.
        toolbar.setNavigationIcon(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        // init needs the layout set above, since it looks up its views.
        init();
    }

    private void init() {
        Intent intent = getIntent();
        projectName = intent.getStringExtra("project_name");
        folderPath = intent.getStringExtra("folder_path");
        // For example, "zombie_pig.json" reads "zombie pig".
        String name = Util.getLastPathComponent(folderPath).replace(".json", "").replace("_", " ");
        ((TextView) findViewById(R.id.tVIProjectTitle)).setText(name);
        ArrayList<String> behaviors = new ArrayList<>();
        try {
            jsonObject = new JSONObject(Util.ReadJSONFromAssetsDirectory(this, "Mobs.json"));
            // readJsonBehaviorFile gives null for a missing or unparsable file, which ends here as
            // a caught NullPointerException.
            JSONObject components = Util.readJsonBehaviorFile(folderPath, projectName)
                    .getJSONObject("minecraft:entity").getJSONObject("components");
            for (Iterator<String> keys = components.keys(); keys.hasNext(); ) {
                behaviors.add(keys.next());
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        RecyclerView recyclerView = findViewById(R.id.rVIRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new BehaveRecyclerAdapter(this, behaviors));
        findViewById(R.id.iVAIBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iVAIBack) {
            onBackPressed();
        }
    }
}
