/*
 * A detail row tied to one ReporteError through the reporteError_id column.
 */
package com.zenralin.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One line of an error report.
 */
@DatabaseTable(tableName = "detalle_reporte_error")
public class DetalleReporteError {

    @DatabaseField(generatedId = true)
    private int detalleId;
    @DatabaseField(foreign = true, columnName = "reporteError_id")
    private ReporteError reporteError;

    /**
     * The report should already be stored, because the column keeps the report's generated id.
     */
    public void setReporteError(ReporteError reporteError) {
        this.reporteError = reporteError;
    }
}
