/*
 * Checks the app's first start and an upgrade from a version 1 database. The first test checks the
 * seeded user and the database file, and expects the login screen to finish at once for an
 * unregistered user. It then opens each menu button's screen, pairing buttons with screen classes
 * by index. The second test swaps in a version 1 file whose four tables hold only an id column,
 * then starts the app again.
 */
package com.zenralin.totalprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.zenralin.entity.User;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void startOpensDatabaseWithSeedUserAndMenuOpensEachScreen() {
        List<User> users = MainActivity.manager.getAllUsers();
        assertEquals(1, users.size());
        assertTrue(users.get(0).getDateInit().matches("\\d{12}"));
        assertEquals("en", users.get(0).getCountryCode());
        assertTrue(main.getDatabasePath("totalprotection.db").exists());

        assertTrue(next(main, LoginActivity.class).get().isFinishing());
        int[] buttons = {R.id.buttonStorage, R.id.buttonLocation, R.id.buttonSms,
                R.id.buttonSettings, R.id.buttonContact};
        Class<?>[] screens = {StorageActivity.class, LocationActivity.class, SmsActivity.class,
                ConfiguracionPreference.class, Contacto.class};
        // buttons and screens must stay the same length and order, because entry i of one goes
        // with entry i of the other.
        for (int i = 0; i < buttons.length; i++) {
            assertFalse(open(buttons[i], screens[i].asSubclass(Activity.class)).isFinishing());
        }
    }

    @Test
    public void upgradeFromVersionOneRecreatesItsTablesWithTheSeedUser() throws Exception {
        main.deleteDatabase("totalprotection.db");
        SQLiteDatabase v1 = main.openOrCreateDatabase("totalprotection.db", 0, null);
        for (String table : new String[]{"item", "item_zip", "user", "detalle_alerta"}) {
            v1.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY)");
        }
        // The stored version 1 is lower than the current one. After relaunch the old tables hold
        // the seed user again and have no zip rows.
        v1.setVersion(1);
        v1.close();
        launchApp();
        assertEquals(1, MainActivity.manager.getAllUsers().size());
        assertTrue(MainActivity.manager.getAllItemsZip().isEmpty());
    }
}
