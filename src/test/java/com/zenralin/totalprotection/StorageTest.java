/*
 * Exercises the storage screens on Robolectric's external storage: files are written there, picked
 * through each screen's ACTION_GET_CONTENT request, then zipped, restored, zipped again and
 * deleted. pick answers a screen's request as a file manager would, after checking that a gallery
 * offering only images would also match it. listWith goes from the main menu to StorageActivity
 * and, after the first pick, to ListFileActivity. It keeps the storage controller in storageCtl so
 * a later step can move that screen through its lifecycle. Work that follows a confirmed dialog is
 * awaited by polling the files or the zip rows.
 */
package com.zenralin.totalprotection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenralin.entity.Item_zip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

public class StorageTest extends AppTestBase {

    private File write(String path, byte[] bytes) throws Exception {
        // Paths are relative to external storage, and parent folders are created first, so names
        // like Docs/a.txt work.
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** Answers the screen's file request with the chosen file, as a file manager does. */
    private void pick(Activity screen, int addButton, File file) throws Exception {
        pick(screen, addButton, new Intent().setData(Uri.fromFile(file)));
    }

    /** Answers the file request, which a gallery that offers only images also takes. */
    private void pick(Activity screen, int addButton, Intent result) throws Exception {
        screen.findViewById(addButton).performClick();
        // If the click started no activity for a result, this line fails on null.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertTrue(new IntentFilter(Intent.ACTION_GET_CONTENT, "image/*")
                .match(screen.getContentResolver(), request, false, "gallery") >= 0);
        // Returns OK with the given data. An Intent with no data exercises the refusal path.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** A picker's provider that, like the media store, keeps its file's path in its data column. */
    public static class Picker extends ContentProvider {
        /**
         * Set by the test before any query. Every query answers a single row whose only value is
         * this path, whatever uri it gets.
         */
        static File file;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Set by listWith and used later to restart the storage screen.
     */
    private ActivityController<StorageActivity> storageCtl;

    /** Opens the storage screen from the menu and adds the first file, which opens the list. */
    private ListFileActivity listWith(File first) throws Exception {
        main.findViewById(R.id.buttonStorage).performClick();
        storageCtl = next(main, StorageActivity.class);
        // Adding a first file on the storage screen is what opens the file list.
        pick(storageCtl.get(), R.id.imageButtonAddFile, first);
        return next(storageCtl.get(), ListFileActivity.class).get();
    }

    /** Presses one of the zip row's buttons and confirms the dialog that it opens. */
    private void pressRow(StorageActivity storage, int button) {
        ListView list = storage.getListView();
        // Builds row 0 straight from the adapter, so its buttons can be used without waiting for
        // layout.
        View row = list.getAdapter().getView(0, null, list);
        // performClick also works on a hidden view, so visibility is checked first.
        assertEquals(View.VISIBLE, row.findViewById(button).getVisibility());
        row.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.simpledialog_okcancel_ok).performClick();
    }

    /** Lets the window lay out, then checks that the list has room on screen and shows its row. */
    private void assertListShown(ListView list) {
        // Runs the pending layout pass. Before it, both height and child count would be zero.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getHeight() > 0);
        assertTrue(list.getChildCount() > 0);
    }

    private Item_zip zip() {
        return MainActivity.manager.getAllItemsZip().get(0);
    }

    @Test
    public void protectUnlockLockAndDeleteRoundTrip() throws Exception {
        byte[] text = "notes".getBytes();
        byte[] photo = {1, 2, 3, 4, 5};
        File a = write("Docs/a.txt", text);
        File b = write("Pics/b.jpg", photo);
        ListFileActivity list = listWith(a);
        assertListShown(list.getListView());
        pick(list, R.id.buttonAddFilesListFiles, b);
        assertEquals(2, list.getListAdapter().getCount());

        list.findViewById(R.id.buttonProtectListFile).performClick();
        // The positive button starts protection, and the originals are removed once they are
        // zipped.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !a.exists() && !b.exists());
        File zipFile = new File(zip().getPath());
        // The zip is named pf_ followed by fourteen digits and sits in DATA/TotalProtect on
        // external storage.
        assertTrue(zipFile.getName().matches("pf_\\d{14}\\.zip"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DATA/TotalProtect"),
                zipFile.getParentFile());
        // Entry order is not part of the check, so the names are sorted. Each file is stored under
        // its bare name, without Docs or Pics.
        List<String> entries = new ArrayList<>();
        try (ZipFile z = new ZipFile(zipFile)) {
            z.stream().forEach(e -> entries.add(e.getName()));
        }
        Collections.sort(entries);
        assertEquals(List.of("a.txt", "b.jpg"), entries);
        assertTrue(zip().getIsProtect());

        // Moving the screen through pause, stop, restart and resume must leave it listing the new
        // zip.
        StorageActivity storage = storageCtl.pause().stop().restart().resume().get();
        ListView rows = storage.getListView();
        assertListShown(rows);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(zipFile.getName(), ((TextView) row.findViewById(R.id.textViewZipRowName)).getText().toString());
        // The second text joins the zipped names with " - ", in the order they were added.
        assertEquals("a.txt - b.jpg", ((TextView) row.findViewById(R.id.textViewZipRowDate)).getText().toString());
        row.findViewById(R.id.buttonUpload).performClick();
        // Upload is checked only through its toast, which must mention PRO.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("PRO"));

        // Whatever its name says, buttonProtectProtect gives both files back unchanged and clears
        // the protect flag. buttonProtectUnprotect below removes them again.
        pressRow(storage, R.id.buttonProtectProtect);
        await(() -> a.exists() && b.exists() && !zip().getIsProtect());
        assertArrayEquals(text, Files.readAllBytes(a.toPath()));
        assertArrayEquals(photo, Files.readAllBytes(b.toPath()));

        pressRow(storage, R.id.buttonProtectUnprotect);
        await(() -> !a.exists() && !b.exists());
        assertTrue(zip().getIsProtect());

        // Deleting a protected zip gives back its files, then the zip file and its row go.
        pressRow(storage, R.id.buttonDelete);
        await(() -> MainActivity.manager.getAllItemsZip().isEmpty());
        assertArrayEquals(text, Files.readAllBytes(a.toPath()));
        assertArrayEquals(photo, Files.readAllBytes(b.toPath()));
        assertFalse(zipFile.exists());
    }

    @Test
    public void pickedAddressesAreTakenAsFilesOrRefused() throws Exception {
        main.findViewById(R.id.buttonStorage).performClick();
        StorageActivity storage = next(main, StorageActivity.class).get();
        // An empty result has no data uri, and the screen refuses it with the error toast.
        pick(storage, R.id.imageButtonAddFile, new Intent());
        assertEquals(storage.getString(R.string.error_file), ShadowToast.getTextOfLatestToast());

        ListFileActivity list = listWith(write("Docs/a.txt", "x".getBytes()));
        // Registers Picker under the authority picker so the content uri below resolves to it. The
        // screen must then take the file path from the row it returns.
        Robolectric.setupContentProvider(Picker.class, "picker");
        Picker.file = write("Docs/notes", "y".getBytes());
        pick(list, R.id.buttonAddFilesListFiles, new Intent().setData(Uri.parse("content://picker/files/1")));
        assertEquals(2, list.getListAdapter().getCount());
        // MainActivity.listFile keeps picks in order, so index 1 is the second file.
        assertEquals(Picker.file.getPath(), MainActivity.listFile.get(1).getPath());
    }

    @Test
    public void duplicateAndOversizedFilesAreRefused() throws Exception {
        File a = write("Docs/a.txt", "x".getBytes());
        ListFileActivity list = listWith(a);
        // Picking the same file again is refused as a duplicate.
        pick(list, R.id.buttonAddFilesListFiles, a);
        assertEquals(list.getString(R.string.error_insertar_item_duplicado), ShadowToast.getTextOfLatestToast());

        File big = write("Docs/big.avi", new byte[0]);
        try (RandomAccessFile r = new RandomAccessFile(big, "rw")) {
            // setLength makes a 20,000,000-byte file without writing it out, which is over the
            // screen's size limit.
            r.setLength(20000000);
        }
        pick(list, R.id.buttonAddFilesListFiles, big);
        assertEquals(list.getString(R.string.error_insertar_item_tamano_superado), ShadowToast.getTextOfLatestToast());
        // Neither refused pick changed the list.
        assertEquals(1, list.getListAdapter().getCount());
    }
}
