/*
 * Restores a zip's files in one pass over the archive: each entry is matched by name against the
 * zip's Items, and a match is copied to that Item's path. Entries with no matching Item are
 * skipped. Any I/O error is logged and ends the restore, and files already written stay in place.
 */
package com.zenralin.classes;

import android.util.Log;

import com.zenralin.entity.Item;
import com.zenralin.entity.Item_zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Restores the files of a protected zip to the paths their Items recorded. An entry that no Item
 * names is skipped.
 */
public class Decompress {

    /**
     * The zip whose path is opened and whose Items give the target names and paths.
     */
    private final Item_zip zip;

    public Decompress(Item_zip zip) {
        this.zip = zip;
    }

    public void unzip() {
        try {
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zip.getPath()));
            try {
                ZipEntry entry;
                byte[] buffer = new byte[1024];
                // getNextEntry returns null after the last entry, which ends the loop.
                while ((entry = zin.getNextEntry()) != null) {
                    for (Item item : zip.getItems()) {
                        // The first Item whose name equals the entry name wins, and the break
                        // stops any later match.
                        if (item.getFileName().equals(entry.getName())) {
                            File file = new File(item.getPath());
                            // Parent folders are created so that a file can be written back under
                            // a folder that has been removed.
                            file.getParentFile().mkdirs();
                            OutputStream out = new FileOutputStream(file);
                            try {
                                int len;
                                // read stops at the end of the current entry, not at the end of
                                // the zip, so only this entry is copied.
                                while ((len = zin.read(buffer)) > 0) {
                                    out.write(buffer, 0, len);
                                }
                            } finally {
                                out.close();
                            }
                            break;
                        }
                    }
                    // Skips any unread bytes of an unmatched entry so that the next entry can be
                    // read.
                    zin.closeEntry();
                }
            } finally {
                zin.close();
            }
        } catch (IOException e) {
            Log.e("Decompress", "unzip", e);
        }
    }
}
