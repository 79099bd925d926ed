/*
 * Tests the file helpers on emulated external storage and the error report queries of the database
 * manager. Each test starts from a fresh app launch. Files are written under DATA in the storage
 * root, and each test sets the free space it needs.
 */
package com.zenralin.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.zenralin.dao.DatabaseManager;
import com.zenralin.entity.DetalleReporteError;
import com.zenralin.entity.GeoPosition;
import com.zenralin.entity.ReporteError;
import com.zenralin.totalprotection.AppTestBase;
import com.zenralin.totalprotection.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class HelpersTest extends AppTestBase {

    private File data;

    @Before
    public void mountStorage() {
        // Storage is marked mounted and FileManager's root is pointed at it before any file helper
        // runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileManager.PATH_APPDIRs = Environment.getExternalStorageDirectory();
        data = new File(FileManager.PATH_APPDIRs, "DATA");
        data.mkdirs();
    }

    /**
     * Reports free space in 4096-byte blocks out of 1000, so 1 << 20 bytes gives 256 free blocks
     * and 4096 bytes gives 1.
     */
    private static void freeBytes(long bytes) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, (int) (bytes / 4096));
    }

    /**
     * Takes latitude and longitude in pairs and stores each position. The dates are 1700000000000,
     * then +2, then +4, so their order is fixed.
     */
    private static ArrayList<GeoPosition> track(String... latLon) {
        ArrayList<GeoPosition> list = new ArrayList<>();
        for (int i = 0; i < latLon.length; i += 2) {
            GeoPosition p = new GeoPosition();
            p.setLat(latLon[i]);
            p.setLon(latLon[i + 1]);
            p.setDate(String.valueOf(1700000000000L + i));
            MainActivity.manager.addGeoPosition(p);
            list.add(p);
        }
        return list;
    }

    @Test
    public void kmlTrackListsPositionsInOrder() throws Exception {
        freeBytes(1 << 20);
        // Three positions give three lon,lat,2357 triples, in the order they were stored and
        // joined by spaces.
        FileManager.EscribirKmlRecorrido(track("-34.9", "-56.1", "-34.8", "-56.2", "-34.7", "-56.3"), "route", "");
        String kml = new String(Files.readAllBytes(new File(data, "route.kml").toPath()));
        assertTrue(kml, kml.contains("<coordinates>-56.1,-34.9,2357 -56.2,-34.8,2357 -56.3,-34.7,2357</coordinates>"));
        assertTrue(kml.contains("<LineString>"));
    }

    @Test
    public void lowSpaceClearsPositionsAndKmlFiles() throws Exception {
        // With one free block the writer takes the low-space path: it removes the stored positions
        // and the older KML files and writes no route file.
        freeBytes(4096);
        File old = new File(data, "old.kml");
        Files.write(old.toPath(), "x".getBytes());
        FileManager.EscribirKmlRecorrido(track("1", "2"), "route", "");
        assertTrue(MainActivity.manager.getAllGeoPosition().isEmpty());
        assertFalse(old.exists());
        assertFalse(new File(data, "route.kml").exists());
    }

    @Test
    public void dataFileIsAppendedAndItsLastLineRead() {
        // Both writes return 1 and go to the same file. So the count for the reg extension stays
        // 1, and the last appended line is what is read back.
        assertEquals(1, FileManager.InsertarArchivo("log.reg", "first\n"));
        assertEquals(1, FileManager.InsertarArchivo("log.reg", "second\n"));
        assertEquals("second", FileManager.LeerArchivo("log.reg"));
        assertEquals(1, FileManager.CantidadDeArchivos("reg"));
        assertArrayEquals(new String[]{"second"}, FileManager.BuscarArchivosExtension("reg"));
    }

    /**
     * Stores the report first so that it has an id, then adds the given number of details pointing
     * at it.
     */
    private static ReporteError report(int details) {
        DatabaseManager manager = MainActivity.manager;
        ReporteError rep = new ReporteError();
        manager.agregarReporteError(rep);
        for (int i = 0; i < details; i++) {
            DetalleReporteError d = new DetalleReporteError();
            d.setReporteError(rep);
            manager.crearDetalleError(d);
        }
        return rep;
    }

    @Test
    public void detailsAreListedByReportAndDeletedWithIt() {
        ReporteError first = report(2);
        ReporteError second = report(1);
        DatabaseManager manager = MainActivity.manager;
        assertEquals(2, manager.obtenerListaDetalleReporteErrorByReporteID(first).size());
        assertEquals(1, manager.obtenerListaDetalleReporteErrorByReporteID(second).size());

        // Deleting the first report by id also removes its details, while the second report and
        // its one detail stay.
        manager.borrarReporteErrorPorID(first.getReporteId());
        assertEquals(1, manager.obtenerReportes().size());
        assertEquals(second.getReporteId(), manager.obtenerReportes().get(0).getReporteId());
        assertTrue(manager.obtenerListaDetalleReporteErrorByReporteID(first).isEmpty());
        assertEquals(1, manager.obtenerListaDetalleReporteErrorByReporteID(second).size());
    }
}
