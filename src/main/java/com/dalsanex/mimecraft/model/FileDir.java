/*
 * Plain mutable holder that pairs a name and an absolute path with an int type code, exposing each
 * through a getter and setter and validating nothing.
 */
package com.dalsanex.mimecraft.model;

public class FileDir {
    private String name;
    /**
     * The code gives this int no meaning; the constructor and setter accept any value.
     */
    private int typeDir;
    private String absolutePath;

    /**
     * Stores the three arguments as given, including null strings.
     */
    public FileDir(String name, int typeDir, String absolutePath) {
        this.name = name;
        this.typeDir = typeDir;
        this.absolutePath = absolutePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTypeDir() {
        return typeDir;
    }

    public void setTypeDir(int typeDir) {
        this.typeDir = typeDir;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }
}
