/*
 * Shared static values: a permission request code, a timeout, and string keys and values for
 * shared preferences, folders, zip files and project data.
 */
package com.dalsanex.mimecraft.util;

public class Constant {
    public static final int PERMISSION_REQUEST_CODE = 400;
    public static final long SPLASH_TIME_OUT = 1000;

    public static final String SHARED_PREF = "shared_pref";
    /**
     * These two strings hold boolean flags in text form.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    /**
     * The leading dot makes the folder hidden on Unix-like file systems.
     */
    public static final String BASE_FOLDER_NAME = ".assemblerProj";

    public static final String FOLDER_PATH = "folder_path";
    public static final String IS_UNZIP = "is_unzip";
    public static final String OLD_VERSION_CODE = "old_version_code";

    public static final String MAIN_FOLDER_NAME = "extract";
    public static final String MAIN_ZIP_FILE_NAME = "Vanilla";
    public static final String HELP_OPTION = "help_option";

    public static final String PROJECTS = "projects";
    public static final String PROJECT_NAME = "project_name";
    public static final String PROJECT_ID =  "project_id";
    public static final String SUCCESS = "success";
    /**
     * This field, unlike the others, is not final, so an assignment anywhere changes it for every
     * reader.
     */
    public static String COPY = "-Copy";

}
