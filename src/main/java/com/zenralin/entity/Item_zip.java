package com.zenralin.entity;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A zip archive under DATA/TotalProtect/ and whether its files are locked away in it.
 */
@DatabaseTable(tableName = "item_zip")
public class Item_zip {

    @DatabaseField(generatedId = true, columnName = "itemZipId")
    private int itemZipId;
    @DatabaseField
    private String fileName;
    @DatabaseField
    private String path;
    @DatabaseField
    private boolean isProtect;
    @DatabaseField
    private long size;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<Item> items;

    public int getItemZipId() {
        return itemZipId;
    }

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

    public boolean getIsProtect() {
        return isProtect;
    }

    public void setIsProtect(boolean isProtect) {
        this.isProtect = isProtect;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The files of this zip as they stood when it was read from the database; empty for a zip
     * that was never read back.
     */
    public List<Item> getItems() {
        return items == null ? new ArrayList<Item>() : new ArrayList<Item>(items);
    }
}
