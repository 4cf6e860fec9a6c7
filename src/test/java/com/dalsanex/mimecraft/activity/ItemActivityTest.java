/*
 * Checks ItemActivity, the project screen reached from a project's row on the main screen, and
 * BehaveActivity behind it. The list holds four Vanilla mobs in name order with their icons, and a
 * green dot marks mobs that have a copy in the project. For such a mob the row's intent carries
 * the copy's path. Search filters off the main thread once at least two characters are typed,
 * ignoring case, and the cross clears it. Adding a behavior writes the preview record and the
 * copy, and a second tap removes it from the record.
 */
package com.dalsanex.mimecraft.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.dalsanex.mimecraft.TestHelper.createProject;
import static com.dalsanex.mimecraft.TestHelper.idle;
import static com.dalsanex.mimecraft.TestHelper.next;
import static com.dalsanex.mimecraft.TestHelper.projectFile;
import static com.dalsanex.mimecraft.TestHelper.row;
import static com.dalsanex.mimecraft.TestHelper.startMain;
import static com.dalsanex.mimecraft.TestHelper.vanilla;
import static com.dalsanex.mimecraft.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemActivityTest {
    /**
     * Kept so the third test can pause and resume ItemActivity.
     */
    private ActivityController<ItemActivity> controller;
    private ItemActivity item;
    private RecyclerView list;

    /** Opens the project "Farm" from its row on the main screen. */
    private void openFarm() throws Exception {
        open(createProject(startMain(), "Farm"));
    }

    private void open(MainActivity main) throws Exception {
        row(main.recyclerView, 0).performClick();
        // Built from the started intent so ItemActivity receives the project extras.
        controller = Robolectric.buildActivity(ItemActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        item = controller.get();
        list = item.findViewById(R.id.rVIRecycler);
        // The four rows load off the main thread, so the test waits for them.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    private String name(int position) {
        return ((TextView) row(list, position).findViewById(R.id.tVIRName)).getText().toString();
    }

    private int iconPixel(int position, int x, int y) {
        return ((BitmapDrawable) ((ImageView) row(list, position).findViewById(R.id.iVIRIcon)).getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void listsVanillaMobsWithIconsAndTheProjectsCopiesInTheirPlace() throws Exception {
        MainActivity main = createProject(startMain(), "Farm");
        // Main serves as the Context; adding before opening gives cow a project copy, so its row
        // shows the dot and opens that copy.
        Util.addPreviewBehavior("Farm", vanilla("cow").getPath(), "minecraft:behavior.float", main);
        open(main);
        assertEquals("Farm", ((TextView) item.findViewById(R.id.tVIProjectTitle)).getText().toString());
        // Rows come in name order.
        assertEquals("cow creeper skeleton zombie", name(0) + " " + name(1) + " " + name(2) + " " + name(3));
        // A fixed pixel colour in the first and last icons shows each row got its own image.
        assertEquals(Color.rgb(0x6D, 0x4C, 0x41), iconPixel(0, 0, 0));
        assertEquals(Color.rgb(0x00, 0x89, 0x7B), iconPixel(3, 0, 31));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.greenDot).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.greenDot).getVisibility());

        row(list, 0).performClick();
        Intent intent = shadowOf(item).getNextStartedActivity();
        // The row points at the project's copy, not the Vanilla file.
        assertEquals(projectFile("Farm", "entities/cow.json").getAbsolutePath(), intent.getStringExtra("folder_path"));
        assertEquals("Farm", intent.getStringExtra("project_name"));
        item.findViewById(R.id.iVAIBack).performClick();
        assertTrue(item.isFinishing());
    }

    @Test
    public void searchMatchesTwoOrMoreCharactersAndTheCrossRestores() throws Exception {
        openFarm();
        EditText search = item.findViewById(R.id.eTAISearch);
        View cross = item.findViewById(R.id.iVAUSSearchCross);
        assertEquals(View.INVISIBLE, cross.getVisibility());
        search.setText("E");
        assertEquals(View.VISIBLE, cross.getVisibility());
        // One character is below the two-character minimum, so the list stays at four.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Thread.sleep(200);
        idle();
        assertEquals(4, list.getAdapter().getItemCount());

        search.setText("Ee");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Thread.sleep(200);
        // The shown list changes only on the main thread, with its notification.
        assertEquals(4, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Matching ignores case: "Ee" finds the "ee" in creeper and in no other mob.
        assertEquals("creeper", name(0));

        cross.performClick();
        // The cross empties the search field, hides itself and brings back all four rows.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("", search.getText().toString());
        assertEquals(View.INVISIBLE, cross.getVisibility());
    }

    @Test
    public void behaviorsOfAMobAreAddedAndDeleted() throws Exception {
        openFarm();
        row(list, 0).performClick();
        BehaveActivity behave = next(item);
        RecyclerView behaviors = behave.findViewById(R.id.rVIRecycler);
        assertEquals("cow", ((TextView) behave.findViewById(R.id.tVIProjectTitle)).getText().toString());
        // The cow file as shipped holds six components.
        assertEquals(6, behaviors.getAdapter().getItemCount());
        View floatRow = row(behaviors, 1);
        // The shown name for "minecraft:behavior.float" is "behavior float".
        assertEquals("behavior float", ((TextView) floatRow.findViewById(R.id.behaviorName)).getText().toString());
        assertEquals("keeps the mob swimming at the surface of water.", ((TextView) floatRow.findViewById(R.id.description)).getText().toString());
        assertEquals("", ((TextView) row(behaviors, 0).findViewById(R.id.description)).getText().toString());
        // The add button's colour marks state: 0x2E7D32 when the behavior is not recorded,
        // 0xC62828 once it is.
        assertEquals(Color.rgb(0x2E, 0x7D, 0x32), buttonColour(floatRow));

        floatRow.findViewById(R.id.addButton).performClick();
        idle();
        // Fetched again because the tap rebinds the row.
        floatRow = row(behaviors, 1);
        assertEquals(Color.rgb(0xC6, 0x28, 0x28), buttonColour(floatRow));
        // The record is keyed by file name, and the tap also created the project's copy.
        assertEquals("{\"cow.json\":[\"minecraft:behavior.float\"]}", Util.readPreviewBehavior("Farm").toString());
        assertTrue(projectFile("Farm", "entities/cow.json").exists());

        // The test expects ItemActivity to refresh its rows on resume, now showing the dot on cow.
        controller.pause().resume();
        waitFor(() -> row(list, 0).findViewById(R.id.greenDot).getVisibility() == View.VISIBLE);

        // Tapping the same button again removes the behavior; the record keeps the key with an
        // empty list.
        floatRow.findViewById(R.id.addButton).performClick();
        idle();
        assertEquals(Color.rgb(0x2E, 0x7D, 0x32), buttonColour(row(behaviors, 1)));
        assertEquals("{\"cow.json\":[]}", Util.readPreviewBehavior("Farm").toString());
    }

    private static int buttonColour(View behaviorRow) {
        // Reads the colour at pixel (4, 28) of the button's image, which needs a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) behaviorRow.findViewById(R.id.addButton)).getDrawable()).getBitmap().getPixel(4, 28);
    }
}
