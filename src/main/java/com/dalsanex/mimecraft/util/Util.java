/*
 * Static helpers shared by the screens. Paths are built under the external storage root, where the
 * folder named by Constant.BASE_FOLDER_NAME holds one folder per project plus the one
 * getSdCardPath returns. Each project folder holds Discription.json and behavePreview.json. These
 * are read through readJson, which gives null on any failure, and written through writeJson, which
 * creates parent folders and overwrites. addPreviewBehavior also copies an entity file into the
 * project, and readJsonBehaviorFile then prefers that copy. Most I/O errors are printed and
 * swallowed, leaving a null result or nothing done.
 */
package com.dalsanex.mimecraft.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalsanex.mimecraft.model.FileDir;
import com.dalsanex.mimecraft.model.Project;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Storage paths, file and asset helpers, dates, project list rules, the description and preview
 * records of a project, and the storage permissions.
 */
public class Util {
    /**
     * Storage permissions checked together: checkPermission needs every one granted, while
     * shouldShowRequestPermission answers true if any needs a rationale.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The folder the Vanilla pack is unpacked into, ending with "/".
     */
    public static String getSdCardPath() {
        return getLocalPath(Constant.MAIN_FOLDER_NAME);
    }

    /**
     * A project's folder, ending with "/".
     */
    public static String getLocalPath(String projectName) {
        // For a project named "Farm" this is the external storage path, a separator,
        // Constant.BASE_FOLDER_NAME, a separator, "Farm" and a closing separator, so callers
        // append file names directly.
        return Environment.getExternalStorageDirectory().getPath() + File.separator + Constant.BASE_FOLDER_NAME + File.separator + projectName + File.separator;
    }

    public static String getLastPathComponent(String path) {
        // Everything after the last "/": "entities/cow.json" gives "cow.json", and a path with no
        // "/" is returned whole because lastIndexOf gives -1.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * A project's copy of a Vanilla file: "extract/Vanilla" swapped for the project name.
     */
    private static File getProjectCopy(String entityFilePath, String projectName) {
        // Every occurrence of the segment is replaced, so getSdCardPath() +
        // "Vanilla/entities/cow.json" becomes getLocalPath("Farm") + "entities/cow.json". A path
        // without the segment comes back unchanged, so its copy is the file itself.
        return new File(entityFilePath.replace(Constant.MAIN_FOLDER_NAME + File.separator + Constant.MAIN_ZIP_FILE_NAME, projectName));
    }

    public static void unzip(Context context, String assetZip, String destFolder) {
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetZip))) {
            // Entries are written under destFolder by their stored names; an I/O error stops the
            // loop, keeping the files already written.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(destFolder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are made for each file because an archive need not list a
                    // directory entry before its files.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(zip, out);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFolder(String path) {
        File folder = new File(path);
        // listFiles gives null for a plain file or a missing path, so the recursion ends there.
        // Children go first because a folder must be empty to be deleted, and a failed delete is
        // ignored.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child.getPath());
            }
        }
        folder.delete();
    }

    /**
     * The folder's direct entries in name order: typeDir 1 for a folder, 2 for a file.
     */
    public static ArrayList<FileDir> getfile(String path) {
        ArrayList<FileDir> fileDirs = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            // File ordering compares the pathnames, so names sort as plain strings; a missing
            // folder gives an empty list.
            Arrays.sort(files);
            for (File file : files) {
                fileDirs.add(new FileDir(file.getName(), file.isDirectory() ? 1 : 2, file.getAbsolutePath()));
            }
        }
        return fileDirs;
    }

    public static void listFilesAndFilesSubDirectories(String path, LinkedList<FileDir> fileDirs) {
        // Only files are appended, depth-first in name order; folders are walked but not added.
        for (FileDir fileDir : getfile(path)) {
            if (fileDir.getTypeDir() == 1) {
                listFilesAndFilesSubDirectories(fileDir.getAbsolutePath(), fileDirs);
            } else {
                fileDirs.add(fileDir);
            }
        }
    }

    public static void listFilesInDirectories(String path, ArrayList<FileDir> fileDirs, ArrayList<String> names) {
        LinkedList<FileDir> allFileDirs = new LinkedList<>();
        listFilesAndFilesSubDirectories(path, allFileDirs);
        for (FileDir fileDir : allFileDirs) {
            // Names match exactly and case-sensitively, and every file with a listed name is kept,
            // even from different folders.
            if (names.contains(fileDir.getName())) {
                fileDirs.add(fileDir);
            }
        }
    }

    public static void zipFileAtPath(String sourceFolder, String zipPath) {
        // The trailing separator makes each entry name relative: with root "/s/p/",
        // "/s/p/entities/cow.json" is stored as "entities/cow.json". Empty folders get no entry
        // since only files are listed.
        String root = new File(sourceFolder).getAbsolutePath() + File.separator;
        LinkedList<FileDir> fileDirs = new LinkedList<>();
        listFilesAndFilesSubDirectories(sourceFolder, fileDirs);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (FileDir fileDir : fileDirs) {
                zip.putNextEntry(new ZipEntry(fileDir.getAbsolutePath().substring(root.length())));
                try (InputStream in = new FileInputStream(fileDir.getAbsolutePath())) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Reads until read returns -1; the streams stay open, owned by the caller.
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        // The given stream is closed here once read.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(input, out);
            return out.toByteArray();
        }
    }

    private static JSONObject readJson(File file) {
        try {
            // Missing, unreadable or non-object content all give null, which callers read as no
            // record.
            return new JSONObject(new String(readBytes(new FileInputStream(file)), "UTF-8"));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static void writeJson(File file, JSONObject jsonObject) {
        // Replaces the whole file, creating its folders first.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(jsonObject.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String ReadJSONFromAssetsDirectory(Context context, String name) {
        try {
            return new String(readBytes(context.getAssets().open(name)), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes an uncompressed true-colour TGA (image type 2, 24 or 32 bit, BGR(A) pixels), rows
     * bottom-up unless bit 5 of the descriptor puts the origin at the top.
     */
    public static Bitmap getBitmapOfTGAFromAssets(Context context, String path) {
        byte[] tga;
        try {
            tga = readBytes(context.getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
        // Byte 16 holds bits per pixel, so 24 gives 3 bytes and 32 gives 4; byte 2 must be image
        // type 2, else null.
        int bytesPerPixel = (tga[16] & 0xff) / 8;
        if (tga[2] != 2 || (bytesPerPixel != 3 && bytesPerPixel != 4)) {
            return null;
        }
        // Header words are little-endian: bytes 0x40 and 0x01 give 64 + 256 = 320.
        int width = (tga[12] & 0xff) | (tga[13] & 0xff) << 8;
        int height = (tga[14] & 0xff) | (tga[15] & 0xff) << 8;
        boolean topOrigin = (tga[17] & 0x20) != 0;
        // Pixel data follows the 18-byte header and the image ID, whose length is byte 0.
        int offset = 18 + (tga[0] & 0xff);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = offset + i * bytesPerPixel;
            int alpha = bytesPerPixel == 4 ? tga[p + 3] & 0xff : 0xff;
            // Bottom-up files store the last row first: with height 4, pixel 0 lands in row 3.
            int row = topOrigin ? i / width : height - 1 - i / width;
            // Stored order is blue, green, red, then alpha, rebuilt here as an ARGB int; 3-byte
            // pixels are fully opaque.
            pixels[row * width + i % width] = alpha << 24 | (tga[p + 2] & 0xff) << 16 | (tga[p + 1] & 0xff) << 8 | (tga[p] & 0xff);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public static void saveBmpToPath(Bitmap bitmap, String path) {
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect; an existing file is
            // overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getCurrentDateInFormat(String pattern) {
        // A new formatter per call, using the default locale.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static Date getDateFormat(String date, String pattern) {
        try {
            // Null when the text does not fit the pattern.
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String changeDateFormat(String date, String fromPattern, String toPattern) {
        Date parsed = getDateFormat(date, fromPattern);
        // A date that fails to parse is handed back unchanged.
        return parsed == null ? date : new SimpleDateFormat(toPattern).format(parsed);
    }

    /**
     * Names are compared without case, since a project's folder is named after it.
     */
    public static boolean isNameExists(ArrayList<Project> projects, String name) {
        for (Project project : projects) {
            if (project.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static int getNextId(ArrayList<Project> projects) {
        // Ids 1, 4 and 2 give 5, and an empty list gives 1; deleting the project with the highest
        // id lets that id be handed out again.
        int maxId = 0;
        for (Project project : projects) {
            maxId = Math.max(maxId, project.getId());
        }
        return maxId + 1;
    }

    public static ArrayList<Project> deleteProject(ArrayList<Project> projects, int position) {
        // The caller's list is left as it was; an out-of-range position throws
        // IndexOutOfBoundsException.
        ArrayList<Project> remaining = new ArrayList<>(projects);
        remaining.remove(position);
        return remaining;
    }

    public static JSONObject readJsonFile(String projectName) {
        return readJson(new File(getLocalPath(projectName) + "Discription.json"));
    }

    public static void addDescription(String projectName, String text) {
        try {
            // Replaces the file with a single "Discrip" key holding the text.
            writeJson(new File(getLocalPath(projectName) + "Discription.json"), new JSONObject().put("Discrip", text));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject readPreviewBehavior(String projectName) {
        return readJson(new File(getLocalPath(projectName) + "behavePreview.json"));
    }

    /**
     * Records the behavior once under the entity file's name and gives the project its own copy of
     * the file, which PreviewActivity lists and PreviewBehaviorActivity edits.
     */
    public static void addPreviewBehavior(String projectName, String entityFilePath, String behavior, Context context) {
        JSONObject record = readPreviewBehavior(projectName);
        // No readable record yet starts an empty one.
        if (record == null) {
            record = new JSONObject();
        }
        // Entries are keyed by the file name alone, such as "cow.json".
        String key = getLastPathComponent(entityFilePath);
        JSONArray behaviors = record.optJSONArray(key);
        if (behaviors == null) {
            behaviors = new JSONArray();
        }
        // A behavior already listed ends the call before anything is written or copied.
        for (int i = 0; i < behaviors.length(); i++) {
            if (behavior.equals(behaviors.optString(i))) {
                return;
            }
        }
        try {
            // JSONArray.put returns the same array, so this appends and stores it in one step.
            record.put(key, behaviors.put(behavior));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeJson(new File(getLocalPath(projectName) + "behavePreview.json"), record);
        File copy = getProjectCopy(entityFilePath, projectName);
        // An existing copy is kept, so edits made to it survive later additions; when the path has
        // no Vanilla segment the copy is the file itself and nothing is copied.
        if (!copy.exists()) {
            copy.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(entityFilePath); OutputStream out = new FileOutputStream(copy)) {
                copy(in, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeAddedPreviewBehavior(String projectName, String entityFilePath, String behavior) {
        JSONObject record = readPreviewBehavior(projectName);
        // No record, or no entry for this file, leaves everything as it was.
        JSONArray behaviors = record == null ? null : record.optJSONArray(getLastPathComponent(entityFilePath));
        if (behaviors == null) {
            return;
        }
        // Walking backwards keeps unvisited indices in place as matches are removed, so every
        // duplicate goes.
        for (int i = behaviors.length() - 1; i >= 0; i--) {
            if (behavior.equals(behaviors.optString(i))) {
                behaviors.remove(i);
            }
        }
        // The file's key stays even when its list empties, and the project's copy of the entity
        // file is not removed.
        writeJson(new File(getLocalPath(projectName) + "behavePreview.json"), record);
    }

    /**
     * The project's copy of the entity file where it exists, else the file itself.
     */
    public static JSONObject readJsonBehaviorFile(String entityFilePath, String projectName) {
        File copy = getProjectCopy(entityFilePath, projectName);
        return readJson(copy.exists() ? copy : new File(entityFilePath));
    }

    public static void closeKeyPad(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getCurrentVersion(Context context) {
        try {
            // Falls back to 0 when the package info cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean checkPermission(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity) {
        // The result arrives in the activity's onRequestPermissionsResult with
        // Constant.PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, Constant.PERMISSION_REQUEST_CODE);
    }

    public static boolean shouldShowRequestPermission(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void showMessageOKCancel(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener and only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
