/*
 * Drives the SMS and location screens from the start menu and checks what their save question
 * stores: phone numbers and flags in the app preferences, and mail settings on the user row. It
 * also checks that, with guided help off, a coach mark is shown until it has been dismissed once.
 */
package com.zenralin.totalprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenralin.classes.Util;
import com.zenralin.entity.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AlertsAndLocationTest extends AppTestBase {

    /** Presses back and answers "yes" to the save question. */
    private void backAndSave(Activity screen) {
        // Only the key-down event is sent, and the screen answers it with the save question that
        // is read back next.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the save posted to the main thread, such as the toast and the finish.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void phonesAreSavedAndShownAgain() {
        SmsActivity sms = open(R.id.buttonSms, SmsActivity.class);
        field(sms, R.id.editTextTelefono1, "555-0101");
        field(sms, R.id.editTextTelefono2, "555-0202");
        backAndSave(sms);
        assertEquals(sms.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertTrue(sms.isFinishing());

        // Reopening from the menu builds a new screen, so the numbers shown come from storage and
        // not from the old views.
        SmsActivity again = open(R.id.buttonSms, SmsActivity.class);
        assertEquals("555-0101", ((EditText) again.findViewById(R.id.editTextTelefono1)).getText().toString());
        assertEquals("555-0202", ((EditText) again.findViewById(R.id.editTextTelefono2)).getText().toString());
    }

    @Test
    public void emptyPhoneIsMarkedAndNothingStored() {
        SmsActivity sms = open(R.id.buttonSms, SmsActivity.class);
        field(sms, R.id.editTextTelefono1, "555-0101");
        EditText second = field(sms, R.id.editTextTelefono2, "");
        // One empty phone field blocks the whole save: the first number is not stored either, and
        // the screen stays open.
        backAndSave(sms);
        assertEquals(sms.getString(R.string.error_telefono), second.getError());
        assertEquals("", Util.LoadPreferences("KEY_TELEFONO1", "", main));
        assertFalse(sms.isFinishing());
    }

    @Test
    public void locationMailIsSavedOnTheUserRow() {
        LocationActivity location = open(R.id.buttonLocation, LocationActivity.class);
        field(location, R.id.editTextEmail, "sender@mail.test");
        field(location, R.id.editTextPassword, "mailpass");
        ((CheckBox) location.findViewById(R.id.checkBoxIsLocalizacion)).setChecked(true);
        backAndSave(location);
        User user = MainActivity.manager.getAllUsers().get(0);
        assertEquals("sender@mail.test", user.getCorreoEnvio());
        assertEquals("mailpass", user.getPassword_envio());
        // The checked box is stored as "1". The default "0" would show that nothing was stored.
        assertEquals("1", Util.LoadPreferences("LOCATION_ACTIVE", "0", main));
        assertTrue(location.isFinishing());

        // next fails unless the settings screen was asked for.
        location.findViewById(R.id.buttonSetting).performClick();
        next(location, ConfiguracionPreference.class);
    }

    @Test
    public void locationMailIsSavedWhenNoUserIsStored() {
        LocationActivity location = open(R.id.buttonLocation, LocationActivity.class);
        // Rows are removed with plain SQL on the app's database file, outside the manager, so the
        // screen must cope with an empty user table.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("totalprotection.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM user");
        db.close();
        field(location, R.id.editTextEmail, "sender@mail.test");
        field(location, R.id.editTextPassword, "mailpass");
        backAndSave(location);
        assertEquals("sender@mail.test", MainActivity.manager.getAllUsers().get(0).getCorreoEnvio());
        assertTrue(location.isFinishing());
    }

    @Test
    public void coachMarkWithHelpOffShowsUntilDismissedOnce() {
        // "NO" turns guided help off, which is the case where the coach mark is shown.
        Util.SavePreferences("KEY_AYUDAGUIADA", "NO", main);
        open(R.id.buttonSms, SmsActivity.class);
        Dialog coach = ShadowDialog.getLatestDialog();
        assertTrue(coach.isShowing());
        ((ViewGroup) coach.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The tap on the inflated layout, the content's first child, dismisses the dialog. Idling
        // then runs the dismiss listener that saves the mark's key.
        ShadowLooper.idleMainLooper();
        assertFalse(coach.isShowing());

        open(R.id.buttonSms, SmsActivity.class);
        // Dismissing saved the mark's key as "false", so the second opening shows no new dialog
        // and the latest dialog is still the first one.
        assertSame(coach, ShadowDialog.getLatestDialog());
    }
}
