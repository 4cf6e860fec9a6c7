/*
 * Lists the entries of one folder under the extracted Vanilla tree, with same-named type-2 entries
 * from the project's mirror folder taking their place, and filters a recursive index of both trees
 * by name. Each onResume queues refreshItems on the single worker thread. That job rebuilds
 * originalFileDirs and the search index, and posts the merged listing into fileDirs, the list the
 * adapter holds. Search jobs queue on the same worker, so they read the index only after any
 * earlier refresh has finished, and they post their matches back the same way. The intent extras
 * project_name, project_id and folder_path decide what is shown.
 */
package com.dalsanex.mimecraft.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.adapter.ItemRecyclerAdapter;
import com.dalsanex.mimecraft.model.FileDir;
import com.dalsanex.mimecraft.util.Util;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Reset to -1 at the start of every search.
     */
    public int selectedPos = -1;
    public int projectId;
    public JSONObject jsonObject;
    /**
     * Set true when a search is queued, and set false again by a refresh or by a query shorter
     * than two characters.
     */
    public boolean isSearched = false;
    private Handler mainHandler;
    // Refreshes and searches run one at a time in order, so a search waits for the index.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    public String projectName;
    private String folderPath;
    /**
     * The list the adapter was built with; it is only cleared and refilled in place on the main
     * thread, never replaced, so the adapter keeps seeing the same object.
     */
    private LinkedList<FileDir> fileDirs;
    /**
     * Recursive index of every entry under folderPath, with type-2 project entries merged in;
     * search filters this list, not the visible listing.
     */
    private LinkedList<FileDir> searchFileDirs;
    /**
     * Merged top-level listing of folderPath; a too-short search restores the screen from it.
     */
    private LinkedList<FileDir> originalFileDirs;
    /**
     * This and the next list hold the top-level and the recursive listings of the project's mirror
     * folder, used only as merge sources.
     */
    private LinkedList<FileDir> projectFileDirs;
    private LinkedList<FileDir> allProjectFileDirs;
    private RecyclerView recyclerView;
    private EditText eTAISearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        init();
    }

    private void init() {
        mainHandler = new Handler();
        String jsonData = Util.ReadJSONFromAssetsDirectory(getApplicationContext(), "mobList.json");
        try {
            // A parse failure is only printed, and jsonObject then stays null.
            jsonObject = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        projectName = intent.getStringExtra("project_name");
        projectId = intent.getIntExtra("project_id", -1);
        folderPath = intent.getStringExtra("folder_path");
        String folderName;
        // The folder_path extra must be present; an empty value, as MainActivity sends when
        // reloading the last project, selects the Vanilla entities folder and titles the screen
        // with the project name.
        if (folderPath.equals("")) {
            folderPath = Util.getSdCardPath() + "Vanilla" + "/" + "entities";
            folderName = projectName;
        } else {
            // Otherwise the title is the last path segment, e.g. a path ending in /entities/mobs
            // gives mobs.
            int index = folderPath.lastIndexOf("/");
            folderName = folderPath.substring(index + 1);
        }
        fileDirs = new LinkedList<>();
        originalFileDirs = new LinkedList<>();
        projectFileDirs = new LinkedList<>();
        allProjectFileDirs = new LinkedList<>();
        searchFileDirs = new LinkedList<>();
        recyclerView = findViewById(R.id.rVIRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new ItemRecyclerAdapter(this, fileDirs));

        TextView tVIProjectTitle = findViewById(R.id.tVIProjectTitle);
        tVIProjectTitle.setText(folderName);

        eTAISearch = findViewById(R.id.eTAISearch);
        eTAISearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear cross is shown only while the box holds text.
                if (!eTAISearch.getText().toString().equals("")) {
                    findViewById(R.id.iVAUSSearchCross).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iVAUSSearchCross).setVisibility(View.INVISIBLE);
                }
            }
        });
        eTAISearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action runs a query; returning false leaves other
                // actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(eTAISearch.getText().toString());
                    Util.closeKeyPad(ItemActivity.this, eTAISearch);
                    return true;
                }
                return false;
            }
        });
        eTAISearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The cross also hides whenever the box loses focus, even with text in it.
                if (hasFocus && !eTAISearch.getText().toString().equals("")) {
                    findViewById(R.id.iVAUSSearchCross).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iVAUSSearchCross).setVisibility(View.INVISIBLE);
                }
            }
        });
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        findViewById(R.id.iVAIBack).setOnClickListener(this);
        findViewById(R.id.iVAUSSearchCross).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds on every resume, so files changed on a child screen show on return; the refresh
        // also empties any search text.
        refreshItems();
    }


    /**
     * Runs on the worker thread, and the order matters. Both the Vanilla and the project listings
     * are read before merging, and the merged result is copied into fileDirs on the main thread.
     * The recursive search index is built last.
     */
    private void refreshItems() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                originalFileDirs.clear();
                // Top level of the Vanilla folder only; the recursive walk comes later.
                originalFileDirs.addAll(Util.getfile(folderPath));
                for (int i = 0; i < fileDirs.size(); i++) {
                    System.out.println("name " + fileDirs.get(i).getName() + " Type " + fileDirs.get(i).getTypeDir() + " path " + fileDirs.get(i).getAbsolutePath());
                }
                // The project mirror path swaps the extract/Vanilla segment for the project name,
                // e.g. /sd/extract/Vanilla/entities with project Foo becomes /sd/Foo/entities. If
                // folderPath has no such segment, modPath equals folderPath.
                String modPath = folderPath.replace("extract" + File.separator + "Vanilla", projectName);
                projectFileDirs.clear();
                projectFileDirs.addAll(Util.getfile(modPath));
                mergeFiles(originalFileDirs, projectFileDirs);
                // A snapshot is posted rather than originalFileDirs itself, since a later job on
                // the worker may clear that list before the post runs.
                final LinkedList<FileDir> listing = new LinkedList<>(originalFileDirs);
                // The adapter's list, its notifications and view changes belong to the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileDirs.clear();
                        fileDirs.addAll(listing);
                        // Clearing the box shows that the fresh listing is unfiltered, and
                        // isSearched is reset to match.
                        if (!eTAISearch.getText().toString().trim().equals("")) {
                            eTAISearch.setText("");
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();
                        isSearched = false;
                    }
                });
                // The index is rebuilt after the post, so the listing can appear before the slower
                // recursive walk ends; searches queued meanwhile still wait behind it.
                searchFileDirs.clear();
                allProjectFileDirs.clear();
                Util.listFilesAndFilesSubDirectories(modPath, allProjectFileDirs);
                if (searchFileDirs != null || searchFileDirs.size() > 0) {
                    Util.listFilesAndFilesSubDirectories(folderPath, searchFileDirs);
                }
                // Project overrides are applied to the index the same way as to the listing.
                mergeFiles(searchFileDirs, allProjectFileDirs);
            }
        });
    }


    // Replaces entries of the first list with same-named entries of type 2 from the second list
    private void mergeFiles(LinkedList<FileDir> firstFileDirs, LinkedList<FileDir> secondFileDirs) {
        // Works in place and keeps the first list's size and order; unmatched entries of the
        // second list are not added. Names must match exactly and case-sensitively, and when
        // several type-2 entries share a name the last one wins. Cost grows with the product of
        // the two sizes.
        for (int i = 0; i < firstFileDirs.size(); i++) {
            for (int j = 0; j < secondFileDirs.size(); j++) {
                if (firstFileDirs.get(i).getName().equals(secondFileDirs.get(j).getName())) {
                    if (secondFileDirs.get(j).getTypeDir() == 2) {
                        // Removing and then inserting at i keeps the entry's position; a new
                        // FileDir is built from the second list's entry.
                        firstFileDirs.remove(i);
                        firstFileDirs.add(i, new FileDir(secondFileDirs.get(j).getName(), secondFileDirs.get(j).getTypeDir(), secondFileDirs.get(j).getAbsolutePath()));
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Queued jobs still run, but no new ones are accepted.
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private void search(final String searchText) {
        // The flags change at once, while the results arrive later from the worker.
        selectedPos = -1;
        isSearched = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final LinkedList<FileDir> results = new LinkedList<>();
                // Blank and one-character queries show the merged top-level listing again instead
                // of filtering, e.g. z restores the listing while zo filters.
                if (searchText.trim().equals("") || searchText.trim().length() < 2) {
                    results.addAll(originalFileDirs);
                    isSearched = false;
                } else {
                    // Case-insensitive substring match over the whole recursive index, kept in
                    // index order, e.g. ZOM matches an entry named zombie.json.
                    for (int i = 0; i < searchFileDirs.size(); i++) {
                        if (searchFileDirs.get(i).getName().toLowerCase().contains(searchText.toLowerCase())) {
                            results.add(searchFileDirs.get(i));
                        }
                    }
                }
                // The post runs on the main thread, where the adapter's list may be changed.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        fileDirs.clear();
                        fileDirs.addAll(results);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iVAIBack:
                Util.closeKeyPad(ItemActivity.this, eTAISearch);
                onBackPressed();
                break;
            case R.id.iVAUSSearchCross:
                // Searching with the now empty text restores the full listing.
                eTAISearch.setText("");
                search(eTAISearch.getText().toString());
                break;
        }
    }
}
