package com.zenralin.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import com.zenralin.totalprotection.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App-wide helpers. The context given to the last constructor call is the one the static helpers
 * use for resources.
 */
public class Util {

    /** The app's own preferences file; the settings screen keeps the default one. */
    private static final String PREFERENCES = "totalprotection";
    private static Util instance;
    private static Context context;

    public Util(Context context) {
        Util.context = context;
        instance = this;
    }

    public static Util getInstanceUtil() {
        return instance;
    }

    public static String LoadPreferences(String key, String defaultValue, Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    public static void SavePreferences(String key, String value, Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    /**
     * The file path behind a picked file: a file address gives its own path, a content address the
     * data column that its provider, such as the media store, keeps. Null when there is none.
     */
    public static String rutaArchivo(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || uri.getScheme().equals("file")) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shows the layout over the whole screen; a tap or back closes it, and then key is saved as
     * "false" so that, with guided help off, it is not shown again.
     */
    public static void mostrar_coachMark(Activity activity, final Context context, int layout,
                                         final String key) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        View view = LayoutInflater.from(activity).inflate(layout, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                SavePreferences(key, "false", context);
            }
        });
        dialog.show();
    }

    public Dialog showDialogOkOnly(String title, String message, Activity activity) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.aceptar, null).create();
    }

    public static String convertirAString(int resId) {
        return context.getString(resId);
    }

    /** Bytes free on external storage. */
    public static long getAvailableExternalMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static String formateaFecha(Date fecha) throws ParseException {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(fecha);
    }
}
