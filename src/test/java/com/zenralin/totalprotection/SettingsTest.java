/*
 * Drives the settings screen (ConfiguracionPreference) and the login screen under Robolectric,
 * then checks what lands in the first user row and in shared preferences. Each test sets
 * preference values directly and then presses a row through tap. tap finds the row by its key and
 * idles the main looper, so any toast or dialog the click causes exists before the assertions run.
 * The registration test points the app's registration URL preference at a StandInServer on a free
 * local port, and stopServer shuts it down after each test. user() asks MainActivity.manager anew
 * on every call, so it sees the latest stored values.
 */
package com.zenralin.totalprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.zenralin.classes.Util;
import com.zenralin.entity.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.TimeZone;

import server.StandInServer;

public class SettingsTest extends AppTestBase {

    /**
     * Stays null unless the registration test starts a server, which is why stopServer checks for
     * null.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Taps the preference's row in the settings list. */
    private void tap(ConfiguracionPreference settings, String key) {
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        // Each position in the root adapter is passed below as the clicked list position.
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                // Clicks by position with no row view, and passes the position as the id too.
                settings.getListView().performItemClick(null, i, i);
                // Runs the work the click queued, so a toast or dialog it raises is already there
                // for the caller.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A key with no row fails with that key as the message, rather than tapping nothing.
        throw new AssertionError(key);
    }

    /**
     * Sets the values the save and registration rows are then checked against.
     */
    private void passwords(ConfiguracionPreference settings, String pass, String pass2) {
        ((EditTextPreference) settings.findPreference("passSettings")).setText(pass);
        ((EditTextPreference) settings.findPreference("passSettings2")).setText(pass2);
        ((EditTextPreference) settings.findPreference("email_settings")).setText("me@mail.test");
    }

    private User user() {
        return MainActivity.manager.getAllUsers().get(0);
    }

    @Test
    public void saveStoresTheUserOnlyWhenPasswordsMatch() {
        ConfiguracionPreference settings = open(R.id.buttonSettings, ConfiguracionPreference.class);
        // With mismatched passwords, saving is refused with a toast and the stored password stays
        // empty.
        passwords(settings, "secret", "other");
        tap(settings, "save");
        assertEquals(settings.getString(R.string.password_fields_do_not_match_please_check_it_),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", user().getPassword());

        passwords(settings, "secret", "secret");
        tap(settings, "save");
        assertEquals(settings.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertEquals("secret", user().getPassword());
        assertEquals("me@mail.test", user().getCorreoEnvio());
        // A save also stores the default locale's three-letter language and the default time zone
        // id.
        assertEquals(Locale.getDefault().getISO3Language(), user().getCountryCode());
        assertEquals(TimeZone.getDefault().getID(), user().getTimeZoneId());

        // A fresh instance of the screen must show the saved e-mail.
        ConfiguracionPreference again = open(R.id.buttonSettings, ConfiguracionPreference.class);
        assertEquals("me@mail.test", ((EditTextPreference) again.findPreference("email_settings")).getText());
    }

    @Test
    public void guidedHelpBoxShowsItsOwnStateAndSavesTheChoice() {
        // Notifications are turned off before the screen opens, so that box shows the off text
        // while guided help, kept under another key, still shows on. A summary read from the wrong
        // preference would fail here.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("chk_notificacion", false).commit();
        ConfiguracionPreference settings = open(R.id.buttonSettings, ConfiguracionPreference.class);
        assertEquals(settings.getString(R.string.notification_icon_is_off),
                settings.findPreference("chk_notificacion").getSummary());
        assertEquals(settings.getString(R.string.notificacion_icon_is_on),
                settings.findPreference("COACH_MARK_TRAINERACTIVITY").getSummary());
        // The tap turns guided help off, stores "NO" and changes the summary to the off text.
        tap(settings, "COACH_MARK_TRAINERACTIVITY");
        assertEquals("NO", Util.LoadPreferences("KEY_AYUDAGUIADA", "SI", main));
        assertEquals(settings.getString(R.string.notification_icon_is_off),
                settings.findPreference("COACH_MARK_TRAINERACTIVITY").getSummary());
    }

    @Test
    public void onlineRegistrationAgainstTheStandIn() throws Exception {
        // Port 0 lets the JDK pick any free port, and port() reports the one that was bound.
        server = StandInServer.start(0);
        Util.SavePreferences("KEY_URL_REGISTRO", "http://127.0.0.1:" + server.port()
                + "/totalprotection/ws_registro_mail.php", main);
        // A fixed ANDROID_ID, so both registrations below come from the same device.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ConfiguracionPreference settings = open(R.id.buttonSettings, ConfiguracionPreference.class);
        passwords(settings, "secret", "secret");
        tap(settings, "online_registration");
        // Confirms the dialog that the registration row opens. The result comes later, so the test
        // waits for the toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.simpledialog_okcancel_ok).performClick();
        String complete = settings.getString(R.string.registration_complete);
        // String.valueOf turns a missing toast (null) into "null", which keeps the wait going
        // instead of throwing.
        await(() -> complete.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        String code = user().getUserName();
        // The server's digit-only user code becomes both the user name and the device id.
        assertTrue(code.matches("\\d+"));
        assertEquals(code, user().getDeviceId());
        assertEquals(code, settings.findPreference("userSettings").getSummary());
        assertEquals("true", Util.LoadPreferences("KEY_ISREGISTERED", "false", main));
        // Once the device is registered, the password field is disabled.
        assertFalse(settings.findPreference("passSettings").isEnabled());

        // Registering again from the same device gets the server's known code and password back,
        // and the app shows both in an alert.
        tap(settings, "online_registration");
        ShadowDialog.getLatestDialog().findViewById(R.id.simpledialog_okcancel_ok).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains(code) && message.contains("secret"));
    }

    @Test
    public void loginChecksUserAndPasswordAgainstTheUserRow() {
        // Sets up a registered user directly, with no online step.
        User u = user();
        u.setUserName("100001");
        u.setPassword("secret");
        MainActivity.manager.updateUser(u);
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("userSettings", "100001").putString("passSettings", "secret").commit();
        Util.SavePreferences("KEY_ISREGISTERED", "true", main);

        // Launches the app again, so it starts with these values. The login screen then stays open
        // instead of finishing at once.
        main = launch();
        LoginActivity login = next(main, LoginActivity.class).get();
        assertFalse(login.isFinishing());
        EditText user = login.findViewById(R.id.editTextUserLogin);
        EditText pass = login.findViewById(R.id.editTextPassLogin);
        // The user field is filled in from the stored user name.
        assertEquals("100001", user.getText().toString());
        pass.setText("wrong");
        login.findViewById(R.id.login_imb_button).performClick();
        // A wrong password sets an error only on the password field.
        assertNull(user.getError());
        assertEquals(login.getString(R.string.error_pass_login), pass.getError());
        assertFalse(login.isFinishing());

        pass.setText("secret");
        login.findViewById(R.id.login_imb_button).performClick();
        // The right password finishes the login screen.
        assertTrue(login.isFinishing());
    }
}
