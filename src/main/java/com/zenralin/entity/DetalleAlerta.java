package com.zenralin.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A table of the first database version; the upgrade drops it.
 */
@DatabaseTable(tableName = "detalle_alerta")
public class DetalleAlerta {

    @DatabaseField(generatedId = true)
    private int detalleAlertaId;
}
