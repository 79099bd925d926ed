package com.zenralin.totalprotection;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralin.classes.PreferenceActividad;
import com.zenralin.classes.RestClient;
import com.zenralin.classes.Util;
import com.zenralin.dao.DatabaseManager;
import com.zenralin.entity.User;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class ConfiguracionPreference extends PreferenceActividad {
	static final int NOTIFICATION_ID = 1593;
	private SharedPreferences settings;
	private Configuration config;
	private Locale locale = null;
	private EditTextPreference edt_user, edt_pass,edt_timegpsintervals, edt_mailT, edt_pass2;
	private CheckBoxPreference chk_notificacion,chk_ayuda;
	private Context mContext;
	private SharedPreferences sp;
	private User user_edit;
	Dialog customDialog;
	private Util utilman;
	private boolean isRegistered;
	int TIMEOUT_MILLISEC = 10000;
	private String  txt_user = "", txt_pass = "", txt_mail = "", txt_pass2 = "";
	private boolean espera_showdialogoncancel = false , isChangeData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		addPreferencesFromResource(R.xml.preference_settings);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		config = getBaseContext().getResources().getConfiguration();
		utilman = Util.getInstanceUtil();
		String res_ayudaGuiadaON = Util.LoadPreferences("KEY_AYUDAGUIADA", "SI",this);
		if(!res_ayudaGuiadaON.equals("SI")){
			if(!Util.LoadPreferences("COACH_MARK_TRAINERACTIVITY", "true", this).equals("false"))
				Util.mostrar_coachMark(this, this, R.layout.coach_mark_configuracion, "COACH_MARK_TRAINERACTIVITY");
		}
		else
			Util.mostrar_coachMark(this, this, R.layout.coach_mark_configuracion, "COACH_MARK_TRAINERACTIVITY");
		PreferenceManager.setDefaultValues(this,R.xml.preference_settings, false);
		MainActivity.manager.init(this);

		edt_user = (EditTextPreference) findPreference("userSettings");
		edt_pass = (EditTextPreference) findPreference("passSettings");
		edt_pass2 = (EditTextPreference) findPreference("passSettings2");
		edt_timegpsintervals = (EditTextPreference) findPreference("gps_interval");
		edt_mailT = (EditTextPreference) findPreference("email_settings");
		String gmail = "";
		Pattern gmailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			if (gmailPattern.matcher(account.name).matches()) {
				gmail = account.name;
				break;
			}
		}
		if(edt_mailT.getText() == null || edt_mailT.getText().equals(""))
			edt_mailT.setText(gmail);
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		try {
			String res_isRegistered = Util.LoadPreferences("KEY_ISREGISTERED", "false", mContext);
			isRegistered = Boolean.parseBoolean(res_isRegistered);
			if(isRegistered){
				edt_pass.setEnabled(false);
				edt_pass2.setEnabled(false);
			}

			PreferenceManager.setDefaultValues(this, R.xml.preference_settings, false);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean condition = prefs.getBoolean("chk_notificacion", true); 
			chk_notificacion = (CheckBoxPreference) findPreference("chk_notificacion");
			if(condition)
				chk_notificacion.setSummary(getString(R.string.notificacion_icon_is_on));
			else
				chk_notificacion.setSummary(getString(R.string.notification_icon_is_off) );
			chk_ayuda = (CheckBoxPreference) findPreference("COACH_MARK_TRAINERACTIVITY");
			if(chk_ayuda.isChecked())
				chk_ayuda.setSummary(getString(R.string.notificacion_icon_is_on));
			else
				chk_ayuda.setSummary(getString(R.string.notification_icon_is_off));

		} catch (Exception e) {
			isRegistered = false;
			e.printStackTrace();
		}
		try{
			List<User> luser = MainActivity.manager.getAllUsers();	
			txt_user = luser.get(0).getUserName();
			if(txt_user != null && !txt_user.equals("") ){
				edt_user.setText( txt_user );
				edt_user.setSummary(txt_user);
				edt_pass.setText(luser.get(0).getPassword());
				edt_pass.setSummary(luser.get(0).getPassword());				
			}
			else{
				edt_user.setText(getString(R.string.register_to_obtain_your_username));
				edt_user.setSummary(getString(R.string.register_to_obtain_your_username));				
			}
			edt_user.setEnabled( false );
		}catch(Exception e){

		}

		//Registrando los eventos de ida y vuelta al modificar algún setting
		edt_pass.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference oldvalue,Object newValue) {
				isChangeData = false;
				txt_pass = newValue.toString();
				return true;
			}});
		edt_pass2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference oldvalue,Object newValue) {
				isChangeData = false;
				txt_pass2 = newValue.toString();
				return true;
			}});
		edt_mailT.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		edt_mailT.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference oldvalue,Object newValue) {
				String set = (String)newValue;         // read Settings value and cast to String
				edt_mailT.setSummary( set );                   //change Summary with set value
				return true;
			}});
		// Forzando que se tome como un campo numerico el gps_interval
		edt_timegpsintervals.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		edt_timegpsintervals.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference oldvalue,Object newValue) {
				String set = (String)newValue;         // read Settings value and cast to String
				edt_timegpsintervals.setSummary( set );                   //change Summary with set value
				Toast.makeText(mContext, R.string.you_must_restart_this_app_to_apply_these_changes, Toast.LENGTH_LONG).show();
				return true;
			}});
		chk_notificacion.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean condition = (Boolean)newValue;
				if(condition){
					chk_notificacion.setSummary(getString(R.string.notificacion_icon_is_on));
				}else{
					chk_notificacion.setSummary(getString(R.string.notification_icon_is_off));
				}
				chk_notificacion.setChecked(condition);                 
				return true;
			}
		});
		chk_ayuda.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean condition = (Boolean)newValue;
				if(condition){
					chk_ayuda.setSummary(getString(R.string.notificacion_icon_is_on));
					Util.SavePreferences("KEY_AYUDAGUIADA", "SI",mContext);
				}else{
					chk_ayuda.setSummary(getString(R.string.notification_icon_is_off));
					Util.SavePreferences("KEY_AYUDAGUIADA", "NO",mContext);
				}
				chk_ayuda.setChecked(condition);                  
				return true;
			}
		});	

		if(espera_showdialogoncancel){
			try{
				customDialog.cancel();
			}catch(Exception e){

			}
			showDialogOkCancel(getString(R.string.online_registration),
					getString(R.string.wait_by_completing_this_registration_you_will_get_a_user_code_and_then_the_application_will_begin_to_send_your_position_to_be_located_are_you_sure_you_want_to_send_your_position_to_then_be_tracked_), this);
		}
		Preference button_save = findPreference("save");
		button_save.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				save_values();
				return true;
			}
		});
		Preference button_onlineRegistration = findPreference("online_registration");
		button_onlineRegistration.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				espera_showdialogoncancel = true;
				try{
					customDialog.cancel();
					customDialog = null;
				}catch(Exception e){e.printStackTrace();}
				showDialogOkCancel(getString(R.string.online_registration),
						getString(R.string.wait_by_completing_this_registration_you_will_get_a_user_code_and_then_the_application_will_begin_to_send_your_position_to_be_located_are_you_sure_you_want_to_send_your_position_to_then_be_tracked_), mContext);
				return true;
			}
		});

	}
	private boolean save_values(){
		try{
			if(edt_pass.getText().toString().equals("") || edt_pass2.getText().toString().equals("")){
				toastMessage( getString(R.string.required_field));
				isChangeData = false;
			}
			else
				if( (edt_pass.getText().toString().equals(edt_pass2.getText().toString()) ) ){
					txt_user = edt_user.getText().toString();
					txt_pass = edt_pass.getText().toString();
					txt_mail = edt_mailT.getText().toString();
					user_edit = MainActivity.manager.getAllUsers().get(0);					
					user_edit.setUserName(txt_user);
					user_edit.setPassword(txt_pass);
					user_edit.setCorreoEnvio(txt_mail);
					user_edit.setCountryCode(Locale.getDefault().getISO3Language() );
					TimeZone tz = TimeZone.getDefault();
					String timeZoneId = tz.getID();
					System.out.println("TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: "	+ tz.getID());
					user_edit.setTimeZoneId(timeZoneId);
					MainActivity.manager.updateUser(user_edit);
					isChangeData = true;
					toastMessage(getString(R.string.saved));
				}else{
					toastMessage(getString(R.string.password_fields_do_not_match_please_check_it_));
					isChangeData = false;
				}
		}catch(NullPointerException e){
			toastMessage(getString(R.string.you_mas_complete_the_paswords_fields));
			return false;
		}
		return isChangeData;
	}
	private void toastMessage( String string) {
		Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
	}
	public void showDialogOkCancel(String title,String message, Context mContext){
		customDialog= new Dialog(ConfiguracionPreference.this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.simpledialog_okcancel);
		customDialog.setCancelable(false); //Optional
		TextView tv_title = (TextView) customDialog.findViewById(R.id.simpledialog_okcancel_title);
		TextView tv_text = (TextView) customDialog.findViewById(R.id.simpledialog_okcancel_text);
		Button btn_ok = (Button) customDialog.findViewById(R.id.simpledialog_okcancel_ok);
		Button btn_okcancel = (Button) customDialog.findViewById(R.id.simpledialog_okcancel_cancel);

		tv_title.setText(title);
		tv_text.setText(message);
		btn_ok.setText(getString(R.string.aceptar));
		btn_okcancel.setText(getString(R.string.cancel));
		btn_ok.setOnClickListener(new View.OnClickListener() {               
			@Override
			public void onClick(View v) {
				if(!save_values()){
					customDialog.cancel();
					espera_showdialogoncancel = false;
				}
				else{
					// Registra el usuario en el servidor con los datos guardados
					if(isChangeData){
						List<User> luser = MainActivity.manager.getAllUsers();	
						if(luser != null){
							try{
								String aux_imei = "";
								try{aux_imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
								}catch(Exception e){}
								new ConfiguracionPreference.RetrieveFeedTask().execute(new String[]{aux_imei, luser.get(0).getPassword(), luser.get(0).getDateInit(), String.valueOf(luser.get(0).isPro()), String.valueOf(luser.get(0).getDeviceId()), String.valueOf(luser.get(0).getTimeZoneId()), String.valueOf(luser.get(0).getCountryCode()), String.valueOf(luser.get(0).getCorreoEnvio())});
								customDialog.cancel();
								Toast.makeText(mContext, getString(R.string.please_wait_), Toast.LENGTH_LONG).show();
							}catch(Exception e){
								e.printStackTrace();
								espera_showdialogoncancel = false;
							}
						}
					}
					espera_showdialogoncancel = false;
				}
			}
		});
		btn_okcancel.setOnClickListener(new View.OnClickListener() {               
			@Override
			public void onClick(View v) {
				espera_showdialogoncancel = false;
				customDialog.cancel();
			}
		});
		customDialog.show();
	}
	public void showDialogOkCancelRecordatorioUsuario(Context mContext){
		customDialog= new Dialog(ConfiguracionPreference.this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.simpledialog_okcancel);
		customDialog.setCancelable(false); //Optional
		TextView tv_title = (TextView) customDialog.findViewById(R.id.simpledialog_okcancel_title);
		TextView tv_text = (TextView) customDialog.findViewById(R.id.simpledialog_okcancel_text);
		Button btn_ok = (Button) customDialog.findViewById(R.id.simpledialog_okcancel_ok);
		Button btn_okcancel = (Button) customDialog.findViewById(R.id.simpledialog_okcancel_cancel);

		tv_text.setText(R.string.do_you_want_us_to_send_an_email_to_your_mailbox_);
		tv_title.setText(R.string.hint);
		btn_ok.setText(getString(R.string.aceptar));
		btn_okcancel.setText(getString(R.string.cancel));
		btn_ok.setOnClickListener(new View.OnClickListener() {               
			@Override
			public void onClick(View v) {
				customDialog.cancel();
				try{
					List<User> luser = MainActivity.manager.getAllUsers();	
					user_edit = luser.get(0);
					String correoEnvio = user_edit.getCorreoEnvio();
					Intent i = new Intent();
					if(correoEnvio != null && !correoEnvio.equals("")){
						i.putExtra("user", user_edit.getUserName());
						i.putExtra("pass", user_edit.getPassword());
						i.putExtra("correo", correoEnvio);
						i.putExtra("passCorreo", user_edit.getPassword_envio());
					}else
						Toast.makeText(mContext, "You must register an e-mail in advance so that we can send a reminder to your data.", Toast.LENGTH_LONG).show();
				}catch(Exception x){
					Toast.makeText(mContext, "Unexpected error try again.", Toast.LENGTH_LONG).show();
				}
			}
		});
		btn_okcancel.setOnClickListener(new View.OnClickListener() {               
			@Override
			public void onClick(View v) {
				customDialog.cancel();
			}
		});
		customDialog.show();
	}
	class RetrieveFeedTask extends AsyncTask<String, Void, Integer> {
		private String respuestaServer = "";
		@Override
		protected Integer doInBackground(String... param) {
			int sResult = 0;
			try{		       
				JSONObject json = new JSONObject();
				json.put("installId", param[0]);
				json.put("pass", param[1]);
				json.put("dateInit", param[2]);
				json.put("isPro", param[3]);
				json.put("registration_userId", param[4]);
				json.put("time_zone", param[5]);
				json.put("country_code", param[6]);
				json.put("mail", param[7]);
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(httpParams);
				// Prepare a request object
				String url = Util.LoadPreferences("KEY_URL_REGISTRO", "https://registro.example/totalprotection/ws_registro_mail.php", mContext);
				HttpPost request = new HttpPost(url);
				request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
				request.setHeader("json", json.toString());            
				HttpResponse response = httpclient.execute(request);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					respuestaServer = RestClient.convertStreamToString(instream);
					Log.i(TAG, "Read from server");
					try{
						String[] arr_id = respuestaServer.split("\\|");
						String dataUser_resultado = arr_id[0];
						String dataRespuesta = arr_id[1];
						try{sResult = Integer.parseInt(arr_id[0]);}catch(Exception e){sResult = -2;}
						if(dataUser_resultado.equals("1")){
							DatabaseManager manager = MainActivity.manager;
							List<User> luser = manager.getAllUsers();
							user_edit = luser.get(0);
							String sdeviceId = arr_id[2];
							user_edit.setDeviceId(sdeviceId);
							user_edit.setUserName(sdeviceId);
							manager.updateUser( user_edit );
							Util.SavePreferences("KEY_REGISTRATION_USERID", sdeviceId, mContext);
							Util.SavePreferences("KEY_ISREGISTERED", "true", mContext);
							isRegistered = true;
							sResult = 1;
						}else{
							if(dataUser_resultado.equals("-1")){
								sResult = -1;
							}
							else
								sResult = -2;
						}
					}catch(Exception x){
						x.printStackTrace();
						sResult = -2;
					}
				}else
					sResult = 0;
			}catch(Exception e){
				sResult = -2;
			}
			return sResult;
		}

		protected void onPostExecute(Integer ret) {
			if (ret == 1){
				Toast.makeText(mContext, getString(R.string.registration_complete), Toast.LENGTH_LONG).show();
				edt_user.setSummary(user_edit.getUserName());
				edt_user.setDefaultValue(user_edit.getUserName());
				edt_user.setText(user_edit.getUserName());
				Dialog dialog = MainActivity.utilman.showDialogOkOnly(getString(R.string.app_name),
						getString(R.string.your_app_is_ready_to_start_online_tracking_in_your_browser_go_to_tprotect_amalgamesoft_com_your_usercode_)+ " " + user_edit.getUserName() + 
						getString(R.string._and_password_)+" " +edt_pass.getText().toString()+" ",
						ConfiguracionPreference.this);
				try{dialog.show();}catch(Exception e){e.printStackTrace();}
				if(isRegistered){
					edt_pass.setEnabled(false);
				    edt_pass2.setEnabled(false);
				}
				if(edt_mailT.getText().toString().equals(""))
					toastMessage(getResources().getString(R.string.complete_los_campos_el_campo_correo_debe_ser_el_correcto_pedimos_que_sea_de_una_cuenta_gmail_para_unificar_el_servicio_y_que_el_usuario_no_tenga_que_realizar_configuraciones_con_respecto_al_pop_y_al_smtp_direcciones_de_correo_n_si_es_necesario_debe_crear_una_cuenta_gmail_ingresela_y_en_caso_de_que_este_seleccionado_el_check_de_arriba_ud_recibir_desde_ese_mismo_correo_las_posiciones_en_un_archivo_kml_descarguese_google_earth_y_podra_ver_en_su_casa_donde_se_encuentra_el_dispositivo_));
			}
			else{
				if(ret == -1){
					try{
						String[] arr_id = respuestaServer.split("\\|");
						AlertDialog.Builder dialog = new AlertDialog.Builder(ConfiguracionPreference.this);
						dialog.setTitle( "Dispositivo ya registrado");
						dialog.setMessage( "Usuario:"+arr_id[2] + " Contraseña:"+arr_id[3] );
						// Aceptar
						dialog.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}}).create();
						dialog.show();
					}catch(Exception x){
						x.printStackTrace();
					}
				}
				else
					Toast.makeText(mContext, "Request failed: ", Toast.LENGTH_LONG).show();
			}
		}

	}

}
