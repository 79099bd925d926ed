package com.zenralin.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A position kept for the web service.
 */
@DatabaseTable(tableName = "geoposition_web")
public class GeoPositionWeb {

    @DatabaseField(generatedId = true)
    private int geoPositionWebId;
}
