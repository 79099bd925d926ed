/*
 * Lists the stored zip entries kept by MainActivity.manager and lets the user pick any file
 * through the system picker, passing its path on to ListFileActivity. Each row can delete, lock or
 * unlock its entry. Delete and lock changes run on a worker thread, which then posts a message to
 * a Handler on the main thread. That Handler updates the manager, deletes files, closes the
 * dialogs and calls cargarLista. The list is rebuilt in onCreate and onRestart, and the row click
 * handlers read the shared lista_item_zip by position, so it must be the same list the adapter
 * shows.
 */
package com.zenralin.totalprotection;

import zenralin.servicio.Constantes;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralin.classes.Decompress;
import com.zenralin.classes.Util;
import com.zenralin.entity.Item;
import com.zenralin.entity.Item_zip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

public class StorageActivity extends ListActivity {

	/**
	 * Request code shared by the add button and the Add menu item, so onActivityResult handles
	 * picks from either.
	 */
	private final int PICKFILE_RESULT_CODE = 1;
	/**
	 * Replaced on every cargarLista and passed by reference to the adapter, so row positions index
	 * both the same way.
	 */
	private List<Item_zip> lista_item_zip = null;
	private ListView listView;
	private ImageButton btnAdd;

	/**
	 * Holds only the most recently built dialog; the Handlers cancel whatever this field points to
	 * when their message arrives.
	 */
	private Dialog customDialog;

	public static final int MENU_ADD = Menu.FIRST;

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storage);
		setTitle("");

		// With guided help on ("SI", the default) the coach mark always shows; otherwise it shows
		// unless its own preference has been set to "false", and that preference defaults to
		// "true".
		if (Util.LoadPreferences("KEY_AYUDAGUIADA", "SI",
				getApplicationContext()).equals("SI")) {

			Util.mostrar_coachMark(
					this,
					getApplicationContext(),
					R.layout.coach_mark_archivos_protect,
					"COACH_MARK_TRAINERACTIVITY");

		} else {

			if (!Util.LoadPreferences("COACH_MARK_TRAINERACTIVITY",
					"true", getApplicationContext()).equals("false"))
				Util.mostrar_coachMark(
						this,
						getApplicationContext(),
						R.layout.coach_mark_archivos_protect,
						"COACH_MARK_TRAINERACTIVITY");
		}

		/* ** Show ADS **** */
		try {

			// Create the AdView
			adView = new AdView(this);
			// Any failure while setting up the ad is caught and ignored below, so the add button
			// and list still get initialised.
			adView.setAdUnitId(Constantes.ADSMOB_ID);
			adView.setAdSize(AdSize.BANNER);

			LinearLayout rl = (LinearLayout) findViewById(R.id.adsHolder);

			// Add the AdView to the view hierarchy. The view will have no size
			// until the ad is loaded.
			rl.addView(adView);

			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}

		catch (Exception e) {
		}

		btnAdd = (ImageButton) findViewById(R.id.imageButtonAddFile);
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Intent intento = new Intent(Intent.ACTION_GET_CONTENT);
					intento.setType("*/*");
					startActivityForResult(intento, PICKFILE_RESULT_CODE);

				} catch (ActivityNotFoundException e) {

					Toast.makeText(
							getBaseContext(),
							R.string.no_file_manager_explorer_etc_found_in_your_device,
							Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		});

		listView = getListView();
		cargarLista();

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the picker request is handled; other request codes and cancelled results do
		// nothing.
		switch (requestCode) {

		case PICKFILE_RESULT_CODE:
			if (resultCode == RESULT_OK) {

				if (data == null) {
					return;
				}

				// The returned Uri is turned into a file path; a null path ends in the error toast
				// rather than opening ListFileActivity.
				String FilePath = Util.rutaArchivo(this, data.getData());

				if (FilePath != null) {

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// ListFileActivity receives the path under the key "ruta".
					bundle.putString("ruta", FilePath);
					intent.putExtras(bundle);
					intent.setClass(StorageActivity.this,
							ListFileActivity.class);
					startActivity(intent);

				} else
					Toast.makeText(getApplicationContext(),
							getString(R.string.error_file), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void cargarLista() {

		// Depends on the static manager in MainActivity being initialised before this activity
		// loads.
		lista_item_zip = MainActivity.manager.getAllItemsZip();
		IconZipListViewAdapter customAdapter = new IconZipListViewAdapter(
				getApplicationContext(), lista_item_zip);
		listView.setAdapter(customAdapter);
		registerForContextMenu(listView);
	}

	private void unZippedFile(Item_zip item_delete) {

		// Called from the dialogs' worker threads, so the unzip runs off the UI thread.
		Decompress d = new Decompress(item_delete);
		d.unzip();

	}
 
	/**
	 * Descomprimo el zip del elemento, restaurando sus archivos en el sistema
	 */
	private void clearListZipFile(int id, Item_zip item_delete) {

		unZippedFile(item_delete);

	}

	/**
	 * Subida de archivos: solo disponible en la version PRO
	 */
	private void uploadFile() {
		// Only shows a fixed message; no file is sent anywhere.
		Toast.makeText(getApplicationContext(),
				"Esta función está disponible en la versión PRO", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads when the user comes back, for example from ListFileActivity, so entries added
		// there appear.
		cargarLista();

	}

	// =========================================================================
	// ALERT DIALOG
	// =========================================================================

	public Dialog showDialogEliminar(String message, String title,
			final int id, final Item_zip item_delete) {

		// A new dialog is built on each call and overwrites the field.
		customDialog = new Dialog(StorageActivity.this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.simpledialog_okcancel);
		// Not cancelable, so it closes only through OK, Cancel or the Handler.
		customDialog.setCancelable(false);

		TextView tv_title = (TextView) customDialog
				.findViewById(R.id.simpledialog_okcancel_title);
		TextView tv_text = (TextView) customDialog
				.findViewById(R.id.simpledialog_okcancel_text);

		Button btn_ok = (Button) customDialog
				.findViewById(R.id.simpledialog_okcancel_ok);
		Button btn_cancel = (Button) customDialog
				.findViewById(R.id.simpledialog_okcancel_cancel);

		tv_title.setText(title);
		tv_text.setText(message);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The indeterminate progress dialog stays up until the Handler dismisses it after
				// the worker finishes.
				ProgressDialog dialogProgress = ProgressDialog.show(
						StorageActivity.this, getResources()
								.getString(R.string.delete),
						getResources().getString(R.string.wait), true);

				// Created inside the click on the main thread, so handleMessage, with its manager
				// and list updates, runs on the UI thread.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The record and the archive file are removed only after the worker has
						// finished unzipping, so the contents are restored before the zip is
						// deleted.
						if (msg.what == 2) {

							// Elimino el item de la lista de zip
							MainActivity.manager.deleteZipById(id);
							// Elimino el archivo del sistema
							DeleteFile(item_delete.getPath());

						}
						// Runs for any message code, so the dialogs always close and the list
						// always reloads.
						dialogProgress.dismiss();
						customDialog.cancel();
						cargarLista();
					}
				};

				Thread checkUpdate = new Thread() {

					public void run() {

						clearListZipFile(id, item_delete);
						handler.sendEmptyMessage(2);
					}

				};
				checkUpdate.start();

			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.cancel();

			}
		});

		return customDialog;
	}

	public Dialog showDialogProtectUnProtect(String message, String title,
			final int id, final Item_zip item_protect_unprotect) {

		customDialog = new Dialog(StorageActivity.this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.simpledialog_okcancel);
		customDialog.setCancelable(false);

		TextView tv_title = (TextView) customDialog
				.findViewById(R.id.simpledialog_okcancel_title);
		TextView tv_text = (TextView) customDialog
				.findViewById(R.id.simpledialog_okcancel_text);

		Button btn_ok = (Button) customDialog
				.findViewById(R.id.simpledialog_okcancel_ok);
		Button btn_cancel = (Button) customDialog
				.findViewById(R.id.simpledialog_okcancel_cancel);

		tv_title.setText(title);
		tv_text.setText(message);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ProgressDialog dialogProgress = ProgressDialog.show(
						StorageActivity.this, getResources().getString(
								R.string.decompressing), getResources()
								.getString(R.string.wait), true);
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						// Obtengo
						Item_zip itemZip = MainActivity.manager
								.getZipByID(item_protect_unprotect
										.getItemZipId());

						// Message 2 means the worker unlocked the entry, and 3 means it locked it.
						if (msg.what == 2) {
							// Actualizo el item
							itemZip.setIsProtect(false);
							MainActivity.manager.updateZipList(itemZip);
						} else if (msg.what == 3) {
							// Locking removes every original file listed in the entry after the
							// flag has been saved.
							List<Item> ListaItems = itemZip.getItems();
							for (int i = 0; i < ListaItems.size(); i++) {
								DeleteFile(ListaItems.get(i).getPath());
							}

						}
						dialogProgress.dismiss();
						customDialog.cancel();
						cargarLista();
					}
				};

				Thread checkUpdate = new Thread() {

					public void run() {

						// The captured entry's flag decides the action. Example: a protected entry
						// with a.jpg and b.jpg deletes any existing copies, unzips to restore
						// both, then sends 2 so the flag is cleared. An unprotected entry is
						// marked protected here, then 3 deletes a.jpg and b.jpg.
						if (item_protect_unprotect.getIsProtect()) {

							// Borro los Items que se encuentran en el sistema
							List<Item> ListaItems = item_protect_unprotect
									.getItems();
							for (int i = 0; i < ListaItems.size(); i++) {
								File item = new File(ListaItems.get(i)
										.getPath());
								// Paths that no longer exist are skipped before the restore.
								if (item.exists())
									DeleteFile(ListaItems.get(i).getPath());
							}

							clearListZipFile(id, item_protect_unprotect);
							handler.sendEmptyMessage(2);
						} else {

							ProtectFile(id, item_protect_unprotect);
							handler.sendEmptyMessage(3);

						}
					}

				};
				checkUpdate.start();

			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.cancel();

			}
		});

		return customDialog;
	}

	// =========================================================================
	// Fin ALERT DIALOG
	// =========================================================================

	private static void DeleteFile(String ruta) {
		try {
			// File.delete returns false for a missing file or a failed delete; only success is
			// logged, and exceptions are swallowed, so callers never learn the outcome.
			File file = new File(ruta);

			if (file.delete()) {
				Log.i("File", "Borrado");
			}
		} catch (Exception ex) {
		}
	}

	private void ProtectFile(final int id, final Item_zip item_protect_unprotect) {
		 
		try {
			// Obtengo
			Item_zip itemZip = MainActivity.manager
					.getZipByID(item_protect_unprotect
							.getItemZipId());

			// Unlike unlocking, the flag is saved on the worker thread. If this throws, the
			// exception is printed and the caller still sends message 3.
			itemZip.setIsProtect(true);
			MainActivity.manager.updateZipList(itemZip);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	/* Menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Adds the single Add item, which reuses the picker flow of the add button.
		menu.add(0, MENU_ADD, 0, getResources().getString(R.string.btnadd))
				.setIcon(android.R.drawable.ic_input_add);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case MENU_ADD:

			try {
				Intent intento = new Intent(Intent.ACTION_GET_CONTENT);
				intento.setType("*/*");
				startActivityForResult(intento, PICKFILE_RESULT_CODE);

			} catch (ActivityNotFoundException e) {

				Toast.makeText(
						getBaseContext(),
						R.string.no_file_manager_explorer_etc_found_in_your_device,
						Toast.LENGTH_LONG).show();

			}

			// Reports the item as handled even when no picker was found.
			return true;

		}
		return false;
	}

	@Override
	public void onPause() {
		try {
			// Guarded because ad setup in onCreate may have failed and left adView null.
			adView.pause();
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			adView.resume();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		// adView is null only if the AdView constructor itself failed.
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	/**
	 * Non-static so its click handlers can reach lista_item_zip, the dialog builders and
	 * uploadFile.
	 */
	public class IconZipListViewAdapter extends BaseAdapter {

		private List<Item_zip> list_items = null;
		private Context mContext;

		/**
		 * Keeps the caller's list reference, so later changes to that list show up on the next
		 * redraw.
		 */
		public IconZipListViewAdapter(Context context,
				List<Item_zip> list_zip_items) {
			mContext = context;
			list_items = list_zip_items;
		}

		@Override
		public int getCount() {

			return list_items.size();
		}

		@Override
		public Object getItem(int position) {

			return list_items.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row position doubles as the id; the zip id is read from the list item on click.
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {

			View mView = v;
			// Reuses a recycled row when one is given, otherwise inflates the row layout.
			if (mView == null) {

				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mView = vi.inflate(R.layout.iconrow_zip_protect, null);

			}

			String str = "";

			TextView tv_title = (TextView) mView
					.findViewById(R.id.textViewZipRowName);
			TextView tv_desc = (TextView) mView
					.findViewById(R.id.textViewZipRowDate);

			Button imb_delete = (Button) mView.findViewById(R.id.buttonDelete);
			Button imb_protect_protect = (Button) mView
					.findViewById(R.id.buttonProtectProtect);
			Button imb_upload = (Button) mView.findViewById(R.id.buttonUpload);
			Button imb_unprotect = (Button) mView
					.findViewById(R.id.buttonProtectUnprotect);

			if (list_items.get(position) != null) {

				// Re-reads the stored entry for its file list and flag; lista_item_zip is the same
				// list as list_items when built by cargarLista.
				Item_zip c = MainActivity.manager.getZipByID(lista_item_zip.get(
						position).getItemZipId());
				List<Item> ListaItems = c.getItems();
				
				// Creo la descripcion del zip
				String desc = "";
				// Joins file names with " - ": items a.txt, b.png and c.doc give "a.txt - b.png -
				// c.doc", a single item gives just its name, and no items give an empty string.
				for (int i = 0; i < ListaItems.size(); i++) {
					if (i == ListaItems.size() - 1)
						desc += ListaItems.get(i).getFileName();
					else
						desc += ListaItems.get(i).getFileName() + " - ";
				}

				str = list_items.get(position).getFileName();
				tv_title.setText(str);
				tv_desc.setText(desc);
				tv_desc.setTextSize(10);

				// Unprotected entries show the lock button, while protected ones show the unlock
				// button instead.
				if (c.getIsProtect() == false) {
					imb_unprotect.setVisibility(View.VISIBLE);
					imb_protect_protect.setVisibility(View.GONE);
				}

				else {
					imb_unprotect.setVisibility(View.GONE);
					imb_protect_protect.setVisibility(View.VISIBLE);
				}

			}

			// Listeners are reassigned on every getView, replacing any left on a recycled row, so
			// each click uses this row's position.
			imb_upload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						uploadFile();

					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			});

			imb_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						// The id and the entry are read when clicked, not when bound, so they
						// follow the list as it stands at that moment.
						final int id = lista_item_zip.get(position)
								.getItemZipId();

						final Item_zip item_delete = MainActivity.manager
								.getZipByID(lista_item_zip.get(position)
										.getItemZipId());

						String name = "" + lista_item_zip.get(position).getFileName();
						String title = getResources().getString(
								R.string.title_activity_storage);
						String text = getResources().getString(
								R.string.do_you_want_to_delete_this_item_)
								+ " " + name;

						Dialog dialog = showDialogEliminar(text, title, id,
								item_delete);

						dialog.show();

					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			});

			// Asks to lock; the worker thread reads the entry's flag to decide what to do.
			imb_unprotect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						final int id = lista_item_zip.get(position)
								.getItemZipId();

						final Item_zip item_Un_Protect = MainActivity.manager
								.getZipByID(
										lista_item_zip.get(position)
												.getItemZipId());

						String name = "" + lista_item_zip.get(position)
								.getFileName();
						String title = getResources().getString(
								R.string.title_activity_storage);
						String text = getResources().getString(
								R.string.do_you_want_to_lock_this_item_)
								+ " " + name;

						Dialog dialog = showDialogProtectUnProtect(text, title, id,
								item_Un_Protect);

						dialog.show();

					} catch (Exception ex) {
						Toast.makeText(mContext, "Internal Error", 20)
								.show();
					}

				}
			});

			// Uses the same dialog as the lock button with an unlock prompt; the entry's protected
			// flag makes the worker take the unzip branch.
			imb_protect_protect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						final int id = lista_item_zip.get(position)
								.getItemZipId();

						final Item_zip item_Un_Protect = MainActivity.manager
								.getZipByID(
										lista_item_zip.get(position)
												.getItemZipId());

						String name = "" + lista_item_zip.get(position)
								.getFileName();
						String title = getResources().getString(
								R.string.title_activity_storage);
						String text = getResources().getString(
								R.string.do_you_want_to_unlock_this_item_)
								+ " " + name;

						Dialog dialog = showDialogProtectUnProtect(text, title, id,
								item_Un_Protect);

						dialog.show();

					} catch (Exception ex) {
						Toast.makeText(mContext, "Internal Error", 20)
								.show();
					}

				}
			});

			return mView;
		}
	}

}
