package com.zenralin.totalprotection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenralin.entity.Item_zip;

import org.junit.Test;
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
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** Answers the screen's file request with the chosen file, as a file manager does. */
    private void pick(Activity screen, int addButton, File file) {
        screen.findViewById(addButton).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    private ActivityController<StorageActivity> storageCtl;

    /** Opens the storage screen from the menu and adds the first file, which opens the list. */
    private ListFileActivity listWith(File first) {
        main.findViewById(R.id.buttonStorage).performClick();
        storageCtl = next(main, StorageActivity.class);
        pick(storageCtl.get(), R.id.imageButtonAddFile, first);
        return next(storageCtl.get(), ListFileActivity.class).get();
    }

    /** Presses one of the zip row's buttons and confirms the dialog that it opens. */
    private void pressRow(StorageActivity storage, int button) {
        ListView list = storage.getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(button).getVisibility());
        row.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.simpledialog_okcancel_ok).performClick();
    }

    /** Lets the window lay out, then checks that the list has room on screen and shows its row. */
    private void assertListShown(ListView list) {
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
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !a.exists() && !b.exists());
        File zipFile = new File(zip().getPath());
        assertTrue(zipFile.getName().matches("pf_\\d{14}\\.zip"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DATA/TotalProtect"),
                zipFile.getParentFile());
        List<String> entries = new ArrayList<>();
        try (ZipFile z = new ZipFile(zipFile)) {
            z.stream().forEach(e -> entries.add(e.getName()));
        }
        Collections.sort(entries);
        assertEquals(List.of("a.txt", "b.jpg"), entries);
        assertTrue(zip().getIsProtect());

        StorageActivity storage = storageCtl.pause().stop().restart().resume().get();
        ListView rows = storage.getListView();
        assertListShown(rows);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(zipFile.getName(), ((TextView) row.findViewById(R.id.textViewZipRowName)).getText().toString());
        assertEquals("a.txt - b.jpg", ((TextView) row.findViewById(R.id.textViewZipRowDate)).getText().toString());
        row.findViewById(R.id.buttonUpload).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("PRO"));

        pressRow(storage, R.id.buttonProtectProtect);
        await(() -> a.exists() && b.exists() && !zip().getIsProtect());
        assertArrayEquals(text, Files.readAllBytes(a.toPath()));
        assertArrayEquals(photo, Files.readAllBytes(b.toPath()));

        pressRow(storage, R.id.buttonProtectUnprotect);
        await(() -> !a.exists() && !b.exists());
        assertTrue(zip().getIsProtect());

        pressRow(storage, R.id.buttonDelete);
        await(() -> MainActivity.manager.getAllItemsZip().isEmpty());
        assertArrayEquals(text, Files.readAllBytes(a.toPath()));
        assertArrayEquals(photo, Files.readAllBytes(b.toPath()));
        assertFalse(zipFile.exists());
    }

    @Test
    public void duplicateAndOversizedFilesAreRefused() throws Exception {
        File a = write("Docs/a.txt", "x".getBytes());
        ListFileActivity list = listWith(a);
        pick(list, R.id.buttonAddFilesListFiles, a);
        assertEquals(list.getString(R.string.error_insertar_item_duplicado), ShadowToast.getTextOfLatestToast());

        File big = write("Docs/big.avi", new byte[0]);
        try (RandomAccessFile r = new RandomAccessFile(big, "rw")) {
            r.setLength(20000000);
        }
        pick(list, R.id.buttonAddFilesListFiles, big);
        assertEquals(list.getString(R.string.error_insertar_item_tamano_superado), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getListAdapter().getCount());
    }
}
