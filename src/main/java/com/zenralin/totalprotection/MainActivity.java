/*
 * Sets up the shared helpers and places the database manager in a static field for the other
 * screens. It then wires each menu button to its screen and opens the login screen above the menu.
 */
package com.zenralin.totalprotection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenralin.classes.Util;
import com.zenralin.dao.DatabaseManager;
import com.zenralin.entity.Item;

import java.util.ArrayList;

/**
 * The start: it opens the database and the helpers the other screens share, asks for the login,
 * and shows one button for each of the app's screens.
 */
public class MainActivity extends Activity {

	/**
	 * Static so that other screens reach the same DatabaseManager. It is set only once init has
	 * run in onCreate.
	 */
	public static DatabaseManager manager;
	public static ArrayList<Item> listFile = new ArrayList<Item>();
	public static boolean isDebug = false;
	public static Util utilman;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Util's constructor stores this context for the static helpers, such as convertirAString.
		utilman = new Util(getApplicationContext());
		DatabaseManager.init(getApplicationContext());
		// getInstance must follow init, which is what receives the application context.
		manager = DatabaseManager.getInstance();

		abrir(R.id.buttonStorage, StorageActivity.class);
		abrir(R.id.buttonLocation, LocationActivity.class);
		abrir(R.id.buttonSms, SmsActivity.class);
		abrir(R.id.buttonSettings, ConfiguracionPreference.class);
		abrir(R.id.buttonContact, Contacto.class);

		// Started after the buttons are wired, so the menu is ready beneath the login screen.
		startActivity(new Intent(this, LoginActivity.class));
	}

	/**
	 * Each click starts a new instance of the given screen class.
	 */
	private void abrir(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, screen));
			}
		});
	}
}
