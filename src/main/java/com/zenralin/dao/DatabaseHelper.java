/*
 * Opens the app's SQLite database through ORMLite, builds or migrates its entity tables and hands
 * out one lazily cached Dao per entity. On first creation and on every upgrade it inserts a blank
 * seed user through the DatabaseManager singleton, so DatabaseManager.init must have run before
 * the database is first opened. Table setup errors are rethrown unchecked so that the open fails,
 * while Dao lookup errors are only printed and leave the getter returning null. Two update methods
 * reuse the cached Dao fields and reload the passed object from its stored row after writing.
 */
package com.zenralin.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.zenralin.entity.DetalleAlerta;
import com.zenralin.entity.DetalleReporteError;
import com.zenralin.entity.GeoPosition;
import com.zenralin.entity.GeoPositionWeb;
import com.zenralin.entity.Item;
import com.zenralin.entity.Item_zip;
import com.zenralin.entity.ReporteError;
import com.zenralin.entity.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Root of external storage with a trailing slash, built once when the class loads.
     */
    public static final String PATH = Environment
            .getExternalStorageDirectory()
            + "/";
    /**
     * File name handed to the base helper, which keeps the database under the app's own database
     * directory.
     */
    public static final String DATABASE_NAME = "totalprotection.db"; // current
    // Database
    // file
    private static final int DATABASE_VERSION = 2; // Database version
    private Context mContext;
    /**
     * Each Dao field starts null and is filled by its getter on first use, then reused for the
     * helper's lifetime.
     */
    private Dao<GeoPosition, Integer> geoPositionDao;
    private Dao<GeoPositionWeb, Integer> geoPositionWebDao;
    private Dao<Item, Integer> itemDao;
    private Dao<Item_zip, Integer> itemZipDao;
    private Dao<User, Integer> userDao;
    private Dao<ReporteError, Integer> reporteErrorDao;
    private Dao<DetalleReporteError, Integer> detalleReporteErrorDao;

    /**
     * Nothing is opened here; the base helper opens the file later, then calls onCreate when there
     * is no database or onUpgrade when the stored version is below DATABASE_VERSION.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // All seven tables exist before the seed user is written, so the User insert below has
            // its table.
            TableUtils.createTable(connectionSource, GeoPositionWeb.class);
            TableUtils.createTable(connectionSource, GeoPosition.class);
            TableUtils.createTable(connectionSource, Item.class);
            TableUtils.createTable(connectionSource, Item_zip.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, ReporteError.class);
            TableUtils.createTable(connectionSource, DetalleReporteError.class);

            // DatabaseManager.getInstance() returns null until init has run; the resulting
            // NullPointerException is caught below and fails the create.
            User c = usuarioInicial();
            DatabaseManager manager = DatabaseManager.getInstance();
            manager.addUser(c);

        } catch (Exception e) {
            // Rethrowing unchecked makes the open fail, so the base helper does not record a
            // version for a database whose tables were only partly created.
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The seed user of a new database, with blank fields.
     */
    public static User usuarioInicial() {
        Date fecha = new Date();
        SimpleDateFormat sm = new SimpleDateFormat("yyMMddHHmmss");

        return new User("", "", "", sm.format(fecha), false, false, "",
                "en");
    }

    /**
     * Any SQLException is rethrown unchecked and fails the open, so the version is not raised over
     * a half-migrated schema and the upgrade runs again on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            // Unlike the tables below, the two position tables are created here without being
            // dropped first.
            TableUtils.createTable(connectionSource, GeoPositionWeb.class);
            TableUtils.createTable(connectionSource, GeoPosition.class);

            // Item, Item_zip and User are dropped with errors ignored (the true flag) and rebuilt
            // empty, so their rows are lost on every upgrade; DetalleAlerta is dropped and not
            // recreated.
            TableUtils.dropTable(connectionSource, Item.class, true);
            TableUtils.dropTable(connectionSource, Item_zip.class, true);
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, DetalleAlerta.class, true);
            TableUtils.createTable(connectionSource, Item.class);
            TableUtils.createTable(connectionSource, Item_zip.class);
            TableUtils.createTable(connectionSource, User.class);
            // The new User table gets the same seed user as onCreate.
            DatabaseManager.getInstance().addUser(usuarioInicial());

            // The report tables are added only when upgrading from version 1 or lower.
            if(oldVersion < 2){
                try {
                    TableUtils.createTable(connectionSource, ReporteError.class);
                    TableUtils.createTable(connectionSource, DetalleReporteError.class);
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        } catch (android.database.SQLException e) {
            throw new RuntimeException(e);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    // Functions to get all methods of the Geoposition class;
    public Dao<GeoPosition, Integer> getGeoPositionDao() {
        // If getDao throws, the error is printed, the field stays null and null is returned, so
        // the next call tries again.
        if (geoPositionDao == null) {
            try {
                geoPositionDao = getDao(GeoPosition.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return geoPositionDao;
    }

    /**
     * Writes p over its stored row and returns true only when exactly one row changed. It acts
     * only after getGeoPositionDao has filled the field; before that it returns false without
     * touching the database. Any exception also gives false.
     */
    public boolean updateGeoposition(GeoPosition p) {
        boolean ret = false;

        int status = 0;
        try {
            if (geoPositionDao != null) {
                geoPositionDao = getDao(GeoPosition.class);
                status = geoPositionDao.update(p);

                if (status != 1) {
                    ret = false;
                } else {
                    geoPositionDao.refresh(p);
                    ret = true;
                }
                // This refresh runs in both branches, so on success p is reloaded twice, and after
                // a failed update it is still reloaded from the row with its id.
                geoPositionDao.refresh(p);
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }

    // Function to get all methods of the GeoPositionWeb class

    public Dao<GeoPositionWeb, Integer> getGeoPositionWebDao() {
        // Same lazy caching and null-on-error behaviour as getGeoPositionDao.
        if (geoPositionWebDao == null) {
            try {
                geoPositionWebDao = getDao(GeoPositionWeb.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return geoPositionWebDao;
    }

    // Functions to get all methods of the User class;
    public Dao<User, Integer> getUserDao() {
        // Same lazy caching as getGeoPositionDao; onCreate and onUpgrade reach this through
        // DatabaseManager when seeding.
        if (userDao == null) {
            try {
                userDao = getDao(User.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return userDao;
    }

    /**
     * Same pattern as updateGeoposition: false unless getUserDao has already run and exactly one
     * row was updated.
     */
    public boolean updateUser(User p) {
        boolean ret = false;

        int status = 0;
        try {
            if (userDao != null) {
                userDao = getDao(User.class);
                status = userDao.update(p);

                if (status != 1) {
                    ret = false;
                } else {
                    userDao.refresh(p);
                    ret = true;
                }
                userDao.refresh(p);
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }

    // Functions to get all methods of the Item class;
    public Dao<Item, Integer> getItemDao() {
        // Lazily created and cached; returns null after a failed getDao, and callers in
        // DatabaseManager then fail on that null.
        if (itemDao == null) {
            try {
                itemDao = getDao(Item.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return itemDao;
    }

    // Functions to get all methods of the Item_zip class;
    public Dao<Item_zip, Integer> getItemZipDao() {
        // Same lazy caching as the other Dao getters.
        if (itemZipDao == null) {
            try {
                itemZipDao = getDao(Item_zip.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return itemZipDao;
    }

    public Dao<ReporteError, Integer> getReporteErrorDao() {
        // Lazily cached; this table exists only after onCreate or an upgrade from version 1 or
        // lower.
        if (reporteErrorDao == null) {
            try {
                reporteErrorDao = getDao(ReporteError.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return reporteErrorDao;
    }

    public Dao<DetalleReporteError, Integer> getDetalleReporteErrorDao() {
        // Lazily cached like the others; DatabaseManager deletes from this table before its parent
        // report table.
        if (detalleReporteErrorDao == null) {
            try {
                detalleReporteErrorDao = getDao(DetalleReporteError.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return detalleReporteErrorDao;
    }

    // Passes the Datamembers of the Database class to the super class i.e
    // OrmLiteSqliteOpenHelper class to release resources from them.
    // The super class handles all the resources.
    @Override
    public void close() {
        super.close();
    }
}
