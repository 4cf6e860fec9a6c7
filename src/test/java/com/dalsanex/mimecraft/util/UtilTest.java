/*
 * Exercises Util under Robolectric against a Vanilla folder that is unpacked from the app's assets
 * onto the SD card path before every test. The tests cover folder listing, deletion and zipping,
 * the per-project record of preview behaviours and the behaviour-file copies it relies on, TGA
 * decoding, date reformatting, and project name and id helpers. Because the listing test deletes
 * the folder, each test depends on the fresh unpack rather than on state left by another test.
 */
package com.dalsanex.mimecraft.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalsanex.mimecraft.model.FileDir;
import com.dalsanex.mimecraft.model.Project;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * The Robolectric application supplies the assets and the cache directory used below.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private String cow;

    @Before
    public void unpackVanilla() {
        Util.unzip(context, "Vanilla.zip", Util.getSdCardPath());
        cow = Util.getSdCardPath() + "Vanilla/entities/cow.json";
    }

    /**
     * Each name is followed directly by its type value and separated by a space, so one string
     * checks order and type together; trim drops the trailing space, and an empty input gives "".
     */
    private static String names(Iterable<FileDir> fileDirs) {
        StringBuilder names = new StringBuilder();
        for (FileDir fileDir : fileDirs) {
            names.append(fileDir.getName()).append(fileDir.getTypeDir()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void listingsKeepNameOrderTypesAndDepth() throws Exception {
        String vanilla = Util.getSdCardPath() + "Vanilla";
        // The nested nether folder makes the tree two levels deep under entities.
        assertTrue(new File(vanilla + "/entities/nether/ghast.json").getParentFile().mkdirs());
        assertTrue(new File(vanilla + "/entities/nether/ghast.json").createNewFile());
        // Only the top level is listed, so ghast.json is absent; a missing folder yields an empty
        // list, not null.
        assertEquals("entities1 pack_icon.png2", names(Util.getfile(vanilla)));
        assertEquals("[]", Util.getfile(vanilla + "/absent").toString());

        LinkedList<FileDir> all = new LinkedList<>();
        Util.listFilesAndFilesSubDirectories(vanilla, all);
        // Depth-first in name order: nether sorts between creeper.json and skeleton.json, so
        // ghast.json lands there, and directories themselves are left out.
        assertEquals("cow.json2 creeper.json2 ghast.json2 skeleton.json2 zombie.json2 pack_icon.png2", names(all));

        ArrayList<FileDir> kept = new ArrayList<>();
        // Only files whose names are in the list are kept; wolf.json does not exist, so it adds
        // nothing.
        Util.listFilesInDirectories(vanilla, kept, new ArrayList<>(Arrays.asList("ghast.json", "zombie.json", "wolf.json")));
        assertEquals("ghast.json2 zombie.json2", names(kept));

        Util.deleteFolder(vanilla);
        assertFalse(new File(vanilla).exists());
    }

    @Test
    public void previewRecordAddsOnceCopiesTheFileAndRemoves() throws Exception {
        File copy = new File(Util.getLocalPath("Farm") + "entities/cow.json");
        Util.addPreviewBehavior("Farm", cow, "minecraft:behavior.float", context);
        // The repeated call must not duplicate the entry, as the record below shows float once.
        Util.addPreviewBehavior("Farm", cow, "minecraft:behavior.float", context);
        assertTrue(copy.exists());
        try (FileWriter writer = new FileWriter(copy)) {
            writer.write("{\"edited\": true}");
        }
        // Passing the copy's path adds to the same key, since the record is keyed by file name.
        Util.addPreviewBehavior("Farm", copy.getPath(), "minecraft:behavior.panic", context);
        assertEquals("{\"cow.json\":[\"minecraft:behavior.float\",\"minecraft:behavior.panic\"]}", Util.readPreviewBehavior("Farm").toString());

        // The project's copy is read in place of the Vanilla file, and is not copied over again.
        assertEquals("{\"edited\":true}", Util.readJsonBehaviorFile(cow, "Farm").toString());
        // Zoo has no copy, so the Vanilla file is read.
        assertTrue(Util.readJsonBehaviorFile(cow, "Zoo").has("minecraft:entity"));
        // A file that does not exist gives null.
        assertNull(Util.readJsonBehaviorFile(cow.replace("cow", "wolf"), "Zoo"));

        Util.removeAddedPreviewBehavior("Farm", copy.getPath(), "minecraft:behavior.float");
        assertEquals("{\"cow.json\":[\"minecraft:behavior.panic\"]}", Util.readPreviewBehavior("Farm").toString());
        // A project with no record gives null.
        assertNull(Util.readPreviewBehavior("Zoo"));
    }

    @Test
    public void zipHoldsEveryFileRelativeToTheFolder() throws Exception {
        String zip = context.getCacheDir() + "/Vanilla.zip";
        Util.zipFileAtPath(Util.getSdCardPath() + "Vanilla", zip);
        try (ZipFile zipFile = new ZipFile(zip)) {
            ArrayList<String> entries = new ArrayList<>();
            for (java.util.zip.ZipEntry entry : Collections.list(zipFile.entries())) {
                entries.add(entry.getName());
            }
            // Sorted so the check does not depend on zip entry order.
            Collections.sort(entries);
            // Entry names are relative to the zipped folder and hold no directory entries.
            assertEquals("[entities/cow.json, entities/creeper.json, entities/skeleton.json, entities/zombie.json, pack_icon.png]", entries.toString());
            // The entry's uncompressed size must match the source file's length.
            assertEquals(new File(cow).length(), zipFile.getEntry("entities/cow.json").getSize());
        }
    }

    @Test
    public void tgaImagesDecodeWithTheirColoursAndRowOrder() {
        // 24 bit, stored bottom-up: a triangle pointing up on white.
        Bitmap zombie = Util.getBitmapOfTGAFromAssets(context, "mob Images/zombie.tga");
        assertEquals(32, zombie.getWidth());
        assertEquals(Color.WHITE, zombie.getPixel(0, 0));
        // In a bottom-up file the first stored row becomes y 31, so a correct flip puts the colour
        // at the bottom and leaves the top corner white.
        assertEquals(Color.rgb(0x00, 0x89, 0x7B), zombie.getPixel(0, 31));
        assertEquals(Color.rgb(0x00, 0x89, 0x7B), zombie.getPixel(16, 1));
        // 32 bit, stored top-down.
        assertEquals(Color.rgb(0xBD, 0xBD, 0xBD), Util.getBitmapOfTGAFromAssets(context, "mob Images/skeleton.tga").getPixel(5, 30));
        // A non-TGA file, a missing file and a folder path all give null.
        assertNull(Util.getBitmapOfTGAFromAssets(context, "mob Images/cow.png"));
        assertNull(Util.getBitmapOfTGAFromAssets(context, "mob Images/wolf.tga"));
        assertNull(Util.getBitmapFromAsset(context, "mob Images/"));
    }

    @Test
    public void datesChangeFormatAndBadDatesAreKept() {
        String pattern = "MMM dd, yyyy HH:mm:ss";
        assertEquals("Jan 05, 2026", Util.changeDateFormat("Jan 05, 2026 10:11:12", pattern, "MMM dd, yyyy"));
        // Input the pattern cannot parse is returned unchanged.
        assertEquals("soon", Util.changeDateFormat("soon", pattern, "MMM dd, yyyy"));
        assertNull(Util.getDateFormat("soon", pattern));
        // Times one second apart must stay ordered, so seconds are parsed.
        assertTrue(Util.getDateFormat("Jan 05, 2026 10:11:12", pattern).before(Util.getDateFormat("Jan 05, 2026 10:11:13", pattern)));
        String now = Util.getCurrentDateInFormat(pattern);
        assertEquals(now, Util.changeDateFormat(now, pattern, pattern));
    }

    @Test
    public void namesAreUniqueWithoutCaseAndIdsFollowTheLargest() {
        ArrayList<Project> projects = new ArrayList<>();
        // An empty list starts ids at 1.
        assertEquals(1, Util.getNextId(projects));
        projects.add(new Project(7, "Farm", "", "", "0", ""));
        projects.add(new Project(3, "Zoo", "", "", "0", ""));
        // The largest id, 7, plus one gives 8, even though the last project added has id 3.
        assertEquals(8, Util.getNextId(projects));
        // The match ignores case but must cover the whole name.
        assertTrue(Util.isNameExists(projects, "fARM"));
        assertFalse(Util.isNameExists(projects, "Farms"));

        // Index 0 is Farm, so only Zoo remains in the returned list.
        ArrayList<Project> remaining = Util.deleteProject(projects, 0);
        assertEquals(1, remaining.size());
        assertEquals("Zoo", remaining.get(0).getName());
    }
}
