package com.zenralin.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A protected file: its name, the path it is restored to, its size and the zip that holds it.
 */
@DatabaseTable(tableName = "item")
public class Item {

    @DatabaseField(generatedId = true, columnName = "itemId")
    private int itemId;
    @DatabaseField
    private String fileName;
    @DatabaseField
    private String path;
    @DatabaseField
    private long size;
    @DatabaseField(foreign = true)
    private Item_zip zip;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setZip(Item_zip zip) {
        this.zip = zip;
    }
}
