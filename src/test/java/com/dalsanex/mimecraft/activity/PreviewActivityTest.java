/*
 * Robolectric tests for the screens that list and prune the behaviors recorded for a project.
 * openPreview records three behaviors from two Vanilla mobs into "Farm", then opens Preview
 * through the row's popup. Preview lists one row per recorded mob file, and a row opens a second
 * screen listing that file's behaviors. Each delete must remove both the copied entity file or
 * component and its entry in the record, which readPreviewBehavior returns as JSON keyed by file
 * name.
 */
package com.dalsanex.mimecraft.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.dalsanex.mimecraft.TestHelper.createProject;
import static com.dalsanex.mimecraft.TestHelper.idle;
import static com.dalsanex.mimecraft.TestHelper.next;
import static com.dalsanex.mimecraft.TestHelper.projectFile;
import static com.dalsanex.mimecraft.TestHelper.row;
import static com.dalsanex.mimecraft.TestHelper.shows;
import static com.dalsanex.mimecraft.TestHelper.startMain;
import static com.dalsanex.mimecraft.TestHelper.vanilla;
import static com.dalsanex.mimecraft.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /** The project "Farm" with cow's float and panic and zombie's melee attack kept, in Preview. */
    private PreviewActivity openPreview() throws Exception {
        // Cow gets two behaviors and zombie one, so the list below shows two rows for three
        // behaviors.
        MainActivity main = createProject(startMain(), "Farm");
        Util.addPreviewBehavior("Farm", vanilla("cow").getPath(), "minecraft:behavior.float", main);
        Util.addPreviewBehavior("Farm", vanilla("cow").getPath(), "minecraft:behavior.panic", main);
        Util.addPreviewBehavior("Farm", vanilla("zombie").getPath(), "minecraft:behavior.melee_attack", main);
        row(main.recyclerView, 0).findViewById(R.id.iVRAMInfo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llPUPreview).performClick();
        PreviewActivity preview = next(main);
        RecyclerView list = preview.findViewById(R.id.rVIRecycler);
        // The list fills after the screen starts, so the method waits for both rows before
        // returning.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        return preview;
    }

    /**
     * Checks the latest alert's message, accepts it, then runs pending work so its effects can be
     * checked right after.
     */
    private static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void previewListsRecordedFilesAndDeletesOneWithItsKey() throws Exception {
        PreviewActivity preview = openPreview();
        RecyclerView list = preview.findViewById(R.id.rVIRecycler);
        // Row 1 is zombie. Its path text is the absolute path of the project's copy, not of the
        // Vanilla file.
        View zombie = row(list, 1);
        assertEquals("zombie", ((TextView) zombie.findViewById(R.id.tVPIRName)).getText().toString());
        assertEquals(projectFile("Farm", "entities/zombie.json").getAbsolutePath(), ((TextView) zombie.findViewById(R.id.tVPIRPath)).getText().toString());

        zombie.findViewById(R.id.iVIRDelete).performClick();
        confirm("Are you sure you want to delete zombie file ?");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(projectFile("Farm", "entities/zombie.json").exists());
        // Deleting the row removed both the copy and the "zombie.json" key from the record.
        assertEquals("[cow.json]", keys(Util.readPreviewBehavior("Farm")));

        // Recording a third mob outside the screen adds a second row once loadFiles runs again.
        Util.addPreviewBehavior("Farm", vanilla("creeper").getPath(), "minecraft:behavior.float", preview);
        preview.loadFiles();
        Thread.sleep(200);
        // The shown list changes only on the main thread, with its notification.
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    /**
     * Turns the object's key names into a bracketed list without quotes, so a record holding only
     * cow gives "[cow.json]".
     */
    private static String keys(JSONObject jsonObject) {
        return jsonObject.names().toString().replace("\"", "");
    }

    @Test
    public void previewBehaviorsDeleteAndBackStripsTheCopy() throws Exception {
        PreviewActivity preview = openPreview();
        row(preview.findViewById(R.id.rVIRecycler), 0).performClick();
        PreviewBehaviorActivity behaviors = next(preview);
        RecyclerView list = behaviors.findViewById(R.id.rVIRecycler);
        assertEquals("cow", ((TextView) behaviors.findViewById(R.id.tVIProjectTitle)).getText().toString());
        // The shown behavior name drops the "minecraft:" prefix and turns the dot into a space:
        // "minecraft:behavior.panic" appears as "behavior panic".
        assertEquals("behavior panic", ((TextView) row(list, 1).findViewById(R.id.tVPIRName)).getText().toString());

        row(list, 1).findViewById(R.id.iVIRDelete).performClick();
        confirm("Are you sure you want to delete behavior panic behavior ?");
        assertEquals(1, list.getAdapter().getItemCount());
        // Only panic is gone from cow's entry, and zombie's entry is unchanged.
        assertEquals("{\"cow.json\":[\"minecraft:behavior.float\"],\"zombie.json\":[\"minecraft:behavior.melee_attack\"]}",
                Util.readPreviewBehavior("Farm").toString());

        behaviors.findViewById(R.id.iVAIBack).performClick();
        assertTrue(behaviors.isFinishing());
        // Leaving the screen strips the deleted behavior from cow's copy, and this happens in the
        // background, so the check polls. The copy keeps minecraft:health and the remaining float.
        waitFor(() -> "[minecraft:health,minecraft:behavior.float]".equals(componentNames("cow")));

        // A copy without components is left as it is.
        Path zombie = projectFile("Farm", "entities/zombie.json").toPath();
        Files.write(zombie, "{}".getBytes());
        // Arguments are the Vanilla entity path, the project name and the behavior key to remove.
        behaviors.removeThisDataFromFile(vanilla("zombie").getPath(), "Farm", "minecraft:behavior.melee_attack");
        assertEquals("{}", new String(Files.readAllBytes(zombie)));
    }

    @Test
    public void deletingTheLastBehaviorDeletesTheFileAndLeaves() throws Exception {
        PreviewActivity preview = openPreview();
        row(preview.findViewById(R.id.rVIRecycler), 1).performClick();
        PreviewBehaviorActivity behaviors = next(preview);
        // Zombie's only behavior is at row 0. Removing it empties the list, so the screen closes
        // and the copy and its record key are deleted.
        row(behaviors.findViewById(R.id.rVIRecycler), 0).findViewById(R.id.iVIRDelete).performClick();
        confirm("Are you sure you want to delete behavior melee attack behavior ?");
        assertTrue(behaviors.isFinishing());
        assertFalse(projectFile("Farm", "entities/zombie.json").exists());
        assertEquals("[cow.json]", keys(Util.readPreviewBehavior("Farm")));
    }

    /** Null while the file is being written. */
    private static String componentNames(String mob) {
        // A null result passes through as null, so the equals check in the waiting loop stays
        // false until the file can be read.
        JSONObject entity = Util.readJsonBehaviorFile(projectFile("Farm", "entities/" + mob + ".json").getPath(), "Farm");
        return entity == null ? null : keys(entity.optJSONObject("minecraft:entity").optJSONObject("components"));
    }
}
