/*
 * Robolectric tests for the actions in the project row's popup menu. Export, email and share each
 * build an archive of the project in the external storage root, named .mcpack for the first two
 * and .zip for share. The archive holds the record, the copied entity and the icon, and is handed
 * on as a FileProvider content URI. The main field is set at the start of each test and then read
 * by tapPopUp.
 */
package com.dalsanex.mimecraft.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.activity.EditPackActivity;
import com.dalsanex.mimecraft.activity.MainActivity;
import com.dalsanex.mimecraft.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipFile;

import static com.dalsanex.mimecraft.TestHelper.createProject;
import static com.dalsanex.mimecraft.TestHelper.idle;
import static com.dalsanex.mimecraft.TestHelper.next;
import static com.dalsanex.mimecraft.TestHelper.projectFile;
import static com.dalsanex.mimecraft.TestHelper.row;
import static com.dalsanex.mimecraft.TestHelper.shows;
import static com.dalsanex.mimecraft.TestHelper.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The project popup's actions, as a tap on a row's More button offers them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectRecyclerAdapterTest {
    /**
     * This field is assigned before tapPopUp is called, because tapPopUp opens its popup from this
     * activity's list.
     */
    private MainActivity main;

    /**
     * Always acts on row 0, opens the popup, taps the given entry and then runs pending work.
     */
    private void tapPopUp(int entry) {
        row(main.recyclerView, 0).findViewById(R.id.iVRAMInfo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        idle();
    }

    private MainActivity startWithProject() {
        main = createProject(startMain(), "Farm");
        // Recording one cow behavior gives the archive its behavePreview.json and
        // entities/cow.json entries.
        Util.addPreviewBehavior("Farm", Util.getSdCardPath() + "Vanilla/entities/cow.json", "minecraft:behavior.float", main);
        return main;
    }

    private static void assertPackEntries(File zip) throws Exception {
        try (ZipFile zipFile = new ZipFile(zip)) {
            // Sorting the names makes the check independent of the order the entries were written
            // in.
            assertEquals("[behavePreview.json, entities/cow.json, pack_icon.png]",
                    Collections.list(zipFile.entries()).stream().map(e -> e.getName()).sorted().collect(java.util.stream.Collectors.toList()).toString());
        }
    }

    private static Uri stream(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** One test: FileProvider keeps the first storage root it sees for the whole run. */
    @Test
    public void exportEmailAndShareHandOnTheZippedPack() throws Exception {
        startWithProject();
        tapPopUp(R.id.llPUExport);
        File pack = new File(Environment.getExternalStorageDirectory(), "Farm.mcpack");
        assertPackEntries(pack);
        Intent view = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is exposed through the provider's "external" root, and the read grant flag lets
        // the receiving app open it.
        assertEquals("content://com.dalsanex.mimecraft.provider/external/Farm.mcpack", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Deleting the archive first shows that the email action builds it again instead of
        // reusing the exported one.
        assertTrue(pack.delete());
        tapPopUp(R.id.llPUEmail);
        assertPackEntries(pack);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("content://com.dalsanex.mimecraft.provider/external/Farm.mcpack", stream(mail).toString());
        assertEquals("Share zip doc", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Share writes a .zip with the same three entries and wraps its send intent in a chooser.
        tapPopUp(R.id.llPUShare);
        assertPackEntries(new File(Environment.getExternalStorageDirectory(), "Farm.zip"));
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.dalsanex.mimecraft.provider/external/Farm.zip", stream(share).toString());
    }

    @Test
    public void infoRefusesAnEmptyDescriptionAndKeepsAGivenOne() {
        main = createProject(startMain(), "Farm");
        tapPopUp(R.id.llPUInfo);
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.btnDIDone).performClick();
        assertEquals("Please add description line", ShadowToast.getTextOfLatestToast());
        assertTrue(info.isShowing());

        ((EditText) info.findViewById(R.id.etDInfoDesc)).setText(" Cows that float ");
        info.findViewById(R.id.btnDIDone).performClick();
        assertFalse(info.isShowing());
        assertEquals("Cows that float", Util.readJsonFile("Farm").optString("Discrip"));

        tapPopUp(R.id.llPUInfo);
        assertEquals("Cows that float", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDInfoDesc)).getText().toString());
    }

    @Test
    public void editReplacesThePackIconFromTheGallery() throws Exception {
        main = createProject(startMain(), "Farm");
        tapPopUp(R.id.llPUEdit);
        EditPackActivity edit = next(main);
        assertTrue(shows(edit, "Farm"));
        edit.findViewById(R.id.iVEPIcon).performClick();
        // Cancel closes the icon source dialog without starting a picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDEPICancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A 100 by 80 magenta PNG in the cache directory stands for the file the gallery returns
        // as a file URI.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.iVEPIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDEPIFromGallery).performClick();
        // The gallery button starts a chooser wrapping ACTION_GET_CONTENT, and the result is fed
        // back to that chooser intent.
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(edit).receiveResult(chooser, EditPackActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The saved icon is 64 by 64, and its centre pixel keeps the picked colour.
        Bitmap saved = BitmapFactory.decodeFile(projectFile("Farm", "pack_icon.png").getPath());
        assertEquals(64, saved.getWidth());
        assertEquals(64, saved.getHeight());
        assertEquals(Color.MAGENTA, saved.getPixel(32, 32));

        // The back icon finishes the edit screen.
        edit.findViewById(R.id.iVAIBack).performClick();
        assertTrue(edit.isFinishing());
    }
}
