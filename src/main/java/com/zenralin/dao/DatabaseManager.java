/*
 * Wraps DatabaseHelper behind a process-wide singleton and offers one method per database
 * operation on positions, items, item zips, users and error reports. Each call fetches the
 * matching Dao from the helper and runs one ORMLite operation, or two ordered deletes when
 * removing a report. Errors caught inside these methods are only printed, so callers get null,
 * false or an object that may not have been saved. init must run once with a Context before
 * getInstance returns anything but null.
 */
package com.zenralin.dao;

import android.content.Context;

import com.zenralin.entity.DetalleReporteError;
import com.zenralin.entity.GeoPosition;
import com.zenralin.entity.GeoPositionWeb;
import com.zenralin.entity.Item;
import com.zenralin.entity.Item_zip;
import com.zenralin.entity.ReporteError;
import com.zenralin.entity.User;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Database functions specific to the "totalprotection" database.
 */
public class DatabaseManager {

    /**
     * Set by the first init and never cleared.
     */
    private static DatabaseManager instance;
    private DatabaseHelper helper;

    /**
     * Later calls are ignored, so the helper keeps the Context passed on the first call.
     */
    public static void init(Context ctx) {
        if (instance == null) {
            instance = new DatabaseManager(ctx);
        }
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    private DatabaseManager(Context ctx) {
        // The manager owns exactly one helper, and every method below goes through it.
        this.helper = new DatabaseHelper(ctx);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    // Methods and functions related to the Geoposition class database.
    public boolean updateGeoPosition(GeoPosition p) {
        boolean ret = false;
        try {
            Dao.CreateOrUpdateStatus status = getHelper().getGeoPositionDao().createOrUpdate(p);
            ret = status.isUpdated();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Failures are printed, not reported, so the caller cannot tell whether p was stored.
     */
    public void addGeoPosition(GeoPosition p) {
        try {
            getHelper().getGeoPositionDao().create(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public List<GeoPosition> getAllGeoPosition() {
        List<GeoPosition> list = null;
        try {
            list = getHelper().getGeoPositionDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Exact string match on the "date" column; no matching rows gives an empty list, a failed
     * query gives null.
     */
    public List<GeoPosition> getAllGeoPositionsByDate(String date) {

        List<GeoPosition> stockList = null;

        try {

            stockList = getHelper().getGeoPositionDao().queryForEq("date",
                    date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stockList;
    }

    /**
     * Loads every row, then deletes that list by id in a second call, so rows added between the
     * two calls survive.
     */
    public void deleteAllGeopoints() {
        try {
            List<GeoPosition> list = getHelper().getGeoPositionDao().queryForAll();

            getHelper().getGeoPositionDao().delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Methods and functions related to the Geoposition_web class database.
    public boolean createOrUpdateGeopositionWeb(GeoPositionWeb p) {
        boolean ret = false;
        try {
            Dao.CreateOrUpdateStatus status = getHelper().getGeoPositionWebDao().createOrUpdate(p);
            ret = status.isUpdated();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public List<GeoPositionWeb> getAllGeoPositionWeb() {
        List<GeoPositionWeb> list = null;
        try {
            list = getHelper().getGeoPositionWebDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // Methods and functions related to the Item class
    public List<Item> getAllItems() {
        List<Item> list = null;
        try {
            list = getHelper().getItemDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void addItem(Item p) {
        try {
            getHelper().getItemDao().create(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The DeleteBuilder is fetched outside the try, so a null Dao there throws to the caller; only
     * the prepare and delete are guarded.
     */
    public void deleteItemById(int itemId) {
        DeleteBuilder<Item, Integer> db = getHelper().getItemDao().deleteBuilder();
        try {
            db.where().eq("itemId", itemId);
            getHelper().getItemDao().delete(db.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a default-constructed Item and returns it; if the insert fails, the same unsaved
     * object is still returned.
     */
    public Item newItem() {
        Item p = new Item();
        try {
            getHelper().getItemDao().create(p);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Returns null both when no row has this id and when the query fails.
     */
    public Item getItemByID(int itemId) {
        Item p = null;
        try {
            p = getHelper().getItemDao().queryForId(itemId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * The count of updated rows is discarded, so a missing row goes unnoticed.
     */
    public void updateItem(Item item) {

        try {
            getHelper().getItemDao().update(item);
        } catch (SQLException e) {
            e.printStackTrace();

        }
    }

    // Methods and functions related to the Item_zip class
    public List<Item_zip> getAllItemsZip() {
        List<Item_zip> list = null;
        try {
            list = getHelper().getItemZipDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void addItemZip(Item_zip p) {
        try {
            getHelper().getItemZipDao().create(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like newItem: the object is returned whether or not the insert succeeded.
     */
    public Item_zip newItemZip() {
        Item_zip itemZip = new Item_zip();
        try {
            getHelper().getItemZipDao().create(itemZip);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return itemZip;
    }

    /**
     * Matches on the "itemZipId" column; as in deleteItemById, the builder is obtained outside the
     * try.
     */
    public void deleteZipById(int itemZipId) {
        DeleteBuilder<Item_zip, Integer> db = getHelper().getItemZipDao().deleteBuilder();
        try {
            db.where().eq("itemZipId", itemZipId);
            getHelper().getItemZipDao().delete(db.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Item_zip getZipByID(int zipId) {
        Item_zip p = null;
        try {
            p = getHelper().getItemZipDao().queryForId(zipId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * The updated-row count is discarded, as in updateItem.
     */
    public void updateZipList(Item_zip item) {
        try {
            getHelper().getItemZipDao().update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites zipList's fields with its stored row's values.
     */
    public void refreshZipList(Item_zip zipList) {
        try {
            getHelper().getItemZipDao().refresh(zipList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Methods and functions related to the User class
    public List<User> getAllUsers() {
        List<User> list = null;
        try {
            list = getHelper().getUserDao().queryForAll();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return list;
    }

    public void addUser(User p) {
        try {
            getHelper().getUserDao().create(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite the name this also inserts: a new user gives false, and only an update of an
     * existing row gives true.
     */
    public boolean updateUser(User p) {
        boolean ret = false;
        try {
            Dao.CreateOrUpdateStatus status = getHelper().getUserDao().createOrUpdate(p);

            ret = status.isUpdated();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Failures are printed, so the caller cannot tell whether e was stored.
     */
    public void agregarReporteError(ReporteError e) {
        try {

            getHelper().getReporteErrorDao().create(e);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    public List<ReporteError> obtenerReportes() {

        List<ReporteError> lista = null;

        try {
            lista = getHelper().getReporteErrorDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lista;
    }

    /**
     * Detail rows whose reporteError_id matches are deleted before the report row matched on
     * reporte_id; if the first delete throws, the report stays in place. One raw DeleteBuilder
     * variable is reused for the second Dao.
     */
    public void borrarReporteErrorPorID(int reporteErrorID) {
        try {

            DeleteBuilder db = getHelper().getDetalleReporteErrorDao().deleteBuilder();
            db.where().eq("reporteError_id", reporteErrorID);
            getHelper().getDetalleReporteErrorDao().delete(db.prepare());

            db = getHelper().getReporteErrorDao().deleteBuilder();
            db.where().eq("reporte_id", reporteErrorID);
            getHelper().getReporteErrorDao().delete(db.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the id is absent or the query fails.
     */
    public ReporteError obtenerReporteErrorPorId(int reporteErrorID) {
        ReporteError reporteError = null;

        try {
            reporteError = getHelper().getReporteErrorDao().queryForId(reporteErrorID);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return reporteError;
    }


    public void crearDetalleError(DetalleReporteError detalleError) {

        try {
            getHelper().getDetalleReporteErrorDao().create(detalleError);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The report object itself is the value for the reporteError_id foreign column, which ORMLite
     * compares using the report's id.
     */
    public List<DetalleReporteError> obtenerListaDetalleReporteErrorByReporteID(ReporteError rep) {

        List<DetalleReporteError> lista = null;

        try {

            lista = getHelper().getDetalleReporteErrorDao().queryForEq("reporteError_id", rep);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return lista;
    }

}
