package com.zenralin.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored position. Latitude and longitude are kept as text; the date is epoch milliseconds as
 * text in the "date" column.
 */
@DatabaseTable(tableName = "geoposition")
public class GeoPosition {

    @DatabaseField(generatedId = true)
    private int geoPositionId;
    @DatabaseField
    private String lat;
    @DatabaseField
    private String lon;
    @DatabaseField(columnName = "date")
    private String date;

    public int getGeoPositionId() {
        return geoPositionId;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
