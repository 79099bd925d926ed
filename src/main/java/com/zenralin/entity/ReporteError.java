package com.zenralin.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An error report; its lines are DetalleReporteError rows.
 */
@DatabaseTable(tableName = "reporte_error")
public class ReporteError {

    @DatabaseField(generatedId = true, columnName = "reporte_id")
    private int reporteId;

    public int getReporteId() {
        return reporteId;
    }
}
