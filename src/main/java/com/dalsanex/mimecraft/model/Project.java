/*
 * Holds one project's values: an id, its name, created and modified dates as formatted text, a
 * status and a duplicate string. Only the modified date can change after construction. Gson maps
 * fields by name by default, so renaming one changes the key read from and written to the saved
 * list.
 */
package com.dalsanex.mimecraft.model;

/**
 * One saved project, stored by Gson in the "projects" list. Dates use "MMM dd, yyyy HH:mm:ss".
 */
public class Project {
    private int id;
    private String name;
    private String createdDate;
    private String modifiedDate;
    private String status;
    private String duplicate;

    public Project(int id, String name, String createdDate, String modifiedDate, String status, String duplicate) {
        this.id = id;
        this.name = name;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.status = status;
        this.duplicate = duplicate;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getDuplicate() {
        return duplicate;
    }
}
