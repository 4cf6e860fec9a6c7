/*
 * Robolectric tests that drive the project list screen through clicks and dialogs, then check what
 * it shows, what it stores under the "projects" preference key and what it writes to disk. Most
 * tests start the activity through a helper and build projects through the create dialog, while a
 * few seed the stored list with saveProjects first. The seeding has to come before the activity
 * starts, since the started activity is what reads and shows the list. Within a test, state
 * carries from step to step only through shared preferences and the file system, so later steps
 * depend on what earlier ones wrote.
 */
package com.dalsanex.mimecraft.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanex.mimecraft.R;
import com.dalsanex.mimecraft.dialog.AppProgressDialog;
import com.dalsanex.mimecraft.model.Project;
import com.dalsanex.mimecraft.util.Util;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static com.dalsanex.mimecraft.TestHelper.createProject;
import static com.dalsanex.mimecraft.TestHelper.enterName;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Writes the given projects as one Gson JSON array under "projects" in the "shared_pref" file,
     * where the checks below read the list back through main.sharedPreferences. Mode 0 is private
     * mode, and commit() writes synchronously, so an activity started right after this call sees
     * the list.
     */
    private static void saveProjects(Project... projects) {
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_pref", 0).edit()
                .putString("projects", new Gson().toJson(Arrays.asList(projects))).commit();
    }

    /**
     * The first start unpacks the Vanilla files and records version code 1. A later start with the
     * same recorded code leaves them alone, and a lower recorded code makes the next start unpack
     * again.
     */
    @Test
    public void firstRunUnpacksVanillaOncePerVersion() throws Exception {
        MainActivity main = startMain();
        assertTrue(vanilla("cow").exists());
        assertTrue(new File(vanilla("cow").getParentFile().getParentFile(), "pack_icon.png").exists());
        assertEquals(1, main.sharedPreferences.getInt("old_version_code", 0));

        // Deleting one unpacked file and starting again checks that no second unpack happens. The
        // sleep and idle give any background work time to finish, so the file's absence means the
        // unpack was skipped and not merely late.
        assertTrue(vanilla("cow").delete());
        Robolectric.setupActivity(MainActivity.class);
        Thread.sleep(500);
        idle();
        assertFalse(vanilla("cow").exists());

        // A stray file in the unpack folder and a reset code of 0 force a fresh unpack. The stray
        // file being gone afterwards shows that the old contents are removed rather than merged
        // into.
        File stray = new File(vanilla("cow").getParentFile(), "stray.json");
        assertTrue(stray.createNewFile());
        main.sharedPreferences.edit().putInt("old_version_code", 0).commit();
        startMain();
        waitFor(() -> vanilla("cow").exists());
        assertFalse(stray.exists());
    }

    @Test
    public void projectListShowsNamesDatesDateOnlyAndIcon() {
        // Later than the entities folder's own date, so the stored date is shown.
        saveProjects(new Project(1, "Farm", "Jan 05, 2026 10:11:12", "Feb 06, 2030 13:14:15", "0", ""));
        MainActivity main = startMain();
        View row = row(main.recyclerView, 0);
        assertEquals("Farm", ((TextView) row.findViewById(R.id.tVMRProjectName)).getText().toString());
        // Only the date part of each stored timestamp is shown: "Jan 05, 2026 10:11:12" appears as
        // "Jan 05, 2026".
        assertEquals("Jan 05, 2026", ((TextView) row.findViewById(R.id.tVMRCretedDate)).getText().toString());
        assertEquals("Feb 06, 2030", ((TextView) row.findViewById(R.id.tVMRModifiedDate)).getText().toString());
        ImageView icon = row.findViewById(R.id.iVMRIcon);
        // The icon is set after the row is bound, so the test waits for a BitmapDrawable before it
        // reads a pixel.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        // No icon of its own: the Vanilla pack icon.
        assertEquals(Color.rgb(0x6A, 0x1B, 0x9A), ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void createRefusesEmptyAndDuplicateNames() {
        MainActivity main = startMain();
        main.findViewById(R.id.llMCreateProject).performClick();
        // A name of only spaces counts as empty, so the same dialog stays open with the prompt.
        Dialog dialog = enterName("  ");
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "Please enter project name"));

        // The same dialog is reused for the valid name, which closes it. The first project gets id
        // 1 and appears in the stored JSON.
        enterName("Farm");
        assertFalse(dialog.isShowing());
        assertEquals("Farm", main.projects.get(0).getName());
        assertEquals(1, main.projects.get(0).getId());
        assertTrue(main.sharedPreferences.getString("projects", "").contains("\"Farm\""));
        // The new project's icon pixel is expected to differ from the one the list shows for a
        // project without an icon of its own.
        Bitmap icon = BitmapFactory.decodeFile(projectFile("Farm", "pack_icon.png").getPath());
        assertEquals(Color.rgb(0x15, 0x65, 0xC0), icon.getPixel(1, 1));

        // "farm" is refused after "Farm", so the uniqueness check ignores case. The list stays at
        // one entry and the latest dialog carries the error.
        createProject(main, "farm");
        assertEquals(1, main.projects.size());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Project Name must be unique"));
    }

    @Test
    public void renameMovesTheFolderWithTheSameChecks() {
        MainActivity main = createProject(createProject(startMain(), "Farm"), "Zoo");
        // Row 0 is "Farm". Its More button opens a popup, which the test finds as the
        // application's latest popup window.
        row(main.recyclerView, 0).findViewById(R.id.iVRAMInfo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llPURename).performClick();
        // Renaming to another existing project's name fails with the same uniqueness message as
        // create.
        Dialog dialog = enterName("Zoo");
        assertTrue(shows(dialog.getWindow().getDecorView(), "Project Name must be unique"));

        // A leftover folder at the new name's path: the move fails and nothing is renamed.
        assertTrue(projectFile("Den", "entities").mkdirs());
        enterName("Den");
        assertTrue(shows(dialog.getWindow().getDecorView(), "Project could not be renamed"));
        assertEquals("Farm", main.projects.get(0).getName());

        // A valid rename keeps the id, moves the icon into the new folder and updates the stored
        // JSON.
        enterName("Barn");
        assertEquals("Barn", main.projects.get(0).getName());
        assertEquals(1, main.projects.get(0).getId());
        assertTrue(projectFile("Barn", "pack_icon.png").exists());
        // projectFile with an empty child is the project folder itself, so this checks that the
        // old folder is gone.
        assertFalse(projectFile("Farm", "").exists());
        assertTrue(main.sharedPreferences.getString("projects", "").contains("\"Barn\""));
    }

    @Test
    public void reloadLastOpensTheLatestModifiedProject() throws Exception {
        MainActivity empty = startMain();
        // With no stored projects, reload shows a message instead of opening a screen.
        empty.findViewById(R.id.llMReloadLast).performClick();
        idle();
        assertTrue(shows(empty, "You have not created any project. Please create new behavior pack project."));

        // "New" is the second of three stored entries but has the latest modified date. Opening it
        // therefore shows the choice depends on the dates and not on whether an entry is first or
        // last.
        saveProjects(new Project(1, "Old", "Jan 05, 2026 10:11:12", "Jan 05, 2030 10:11:12", "0", ""),
                new Project(2, "New", "Jan 05, 2026 10:11:12", "Mar 01, 2030 09:00:00", "0", ""),
                new Project(3, "Mid", "Jan 05, 2026 10:11:12", "Feb 01, 2030 09:00:00", "0", ""));
        MainActivity main = startMain();
        main.findViewById(R.id.llMReloadLast).performClick();
        // next returns the activity started from main, here ItemActivity with the chosen project's
        // name and id.
        ItemActivity item = next(main);
        assertEquals("New", item.projectName);
        assertEquals(2, item.projectId);
    }

    @Test
    public void helpOpensEitherPageAndBackLeaves() throws Exception {
        MainActivity main = startMain();
        // Each pair holds the asset path under help/ and a text the page is expected to contain.
        // Index i also selects the matching button in the buttons array.
        String[][] pages = {{"How to create pack/help.html", "How to create"}, {"How to use/Help.html", "How to use"}};
        int[] buttons = {R.id.btnDHOCreateApp, R.id.btnDHOUseApp};
        for (int i = 0; i < 2; i++) {
            // The help dialog is opened again from the main screen on each pass before its button
            // is tapped.
            main.findViewById(R.id.llMHelp).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            LoadHtmlActivity help = next(main);
            WebView webView = help.findViewById(R.id.wBWebView);
            assertEquals("file:///android_asset/help/" + pages[i][0], shadowOf(webView).getLastLoadedUrl());
            // The asset is read separately so the check covers both the loaded URL and that the
            // page has the expected text.
            String page = Util.ReadJSONFromAssetsDirectory(help, "help/" + pages[i][0]);
            assertTrue(page.contains(pages[i][1]));
            // The back icon finishes the help screen.
            help.findViewById(R.id.iVAIBack).performClick();
            assertTrue(help.isFinishing());
        }
    }

    @Test
    public void shareAndFeedbackHandOnTheirIntents() {
        MainActivity main = startMain();
        main.findViewById(R.id.llMShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser whose wrapped EXTRA_INTENT is the ACTION_SEND intent carrying the
        // store text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details", share.getStringExtra(Intent.EXTRA_TEXT));

        // Feedback's mail intent is started directly, so its extras are read from the started
        // intent itself.
        main.findViewById(R.id.llMFeedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Share feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void tappingARowIconReplacesThePackIconWithItsCentre() {
        MainActivity main = createProject(startMain(), "Farm");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "gallery.example";
        gallery.activityInfo.name = "gallery.example.Pick";
        // Registering one activity for an image GET_CONTENT query gives the package manager a
        // picker to find when the icon is tapped.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);

        // A width of 63 is one pixel below the 64-pixel side of the saved icon, and this picture
        // is refused with a message.
        Bitmap small = Bitmap.createBitmap(63, 200, Bitmap.Config.ARGB_8888);
        row(main.recyclerView, 0).findViewById(R.id.iVMRIcon).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, MainActivity.RESULT_OK, new Intent().putExtra("data", small));
        idle();
        assertTrue(shows(main, "Image size is small"));

        Bitmap picked = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        // The yellow square spans x 68 to 131 and y 43 to 106, which is the centred 64 by 64 block
        // of the 200 by 150 picture: (200 − 64) / 2 = 68 and (150 − 64) / 2 = 43.
        for (int x = 68; x < 132; x++) {
            for (int y = 43; y < 107; y++) {
                picked.setPixel(x, y, Color.YELLOW);
            }
        }
        row(main.recyclerView, 0).findViewById(R.id.iVMRIcon).performClick();
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, MainActivity.RESULT_OK, new Intent().putExtra("data", picked));
        // A 64-pixel-wide icon that is yellow at both (0, 0) and (63, 63) shows only the centre
        // block was kept, with none of the red border.
        Bitmap saved = BitmapFactory.decodeFile(projectFile("Farm", "pack_icon.png").getPath());
        assertEquals(64, saved.getWidth());
        assertEquals(Color.YELLOW, saved.getPixel(0, 0));
        assertEquals(Color.YELLOW, saved.getPixel(63, 63));
    }

    @Test
    public void deleteAsksFirstThenDropsTheProject() {
        MainActivity main = createProject(createProject(startMain(), "Farm"), "Zoo");
        row(main.recyclerView, 0).findViewById(R.id.iVRAMInfo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llPUDelete).performClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(confirm.getWindow().getDecorView(), "Are you sure you want to delete Farm ?"));
        // The negative button leaves both projects in place.
        confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, main.projects.size());

        row(main.recyclerView, 0).findViewById(R.id.iVRAMInfo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llPUDelete).performClick();
        confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button removes "Farm". "Zoo" moves to index 0, and the stored JSON no
        // longer names "Farm".
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, main.projects.size());
        assertEquals("Zoo", main.projects.get(0).getName());
        assertFalse(main.sharedPreferences.getString("projects", "").contains("Farm"));
    }

    @Test
    public void progressDialogShowsItsLayout() {
        MainActivity main = startMain();
        AppProgressDialog progress = new AppProgressDialog(main, android.R.style.Theme_Translucent_NoTitleBar);
        progress.show();
        assertTrue(progress.isShowing());
        assertNotNull(progress.getWindow().getDecorView().findViewById(android.R.id.content));
        // The first child of the dialog's content view is expected to be a ProgressBar.
        assertTrue(((android.view.ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0) instanceof android.widget.ProgressBar);
    }
}
