/*
 * Lets the user enter a sending email address and its password and switch location on or off, then
 * stores them when leaving the screen. On creation the fields are filled from the first user
 * returned by MainActivity.manager. When there is no user, the email comes instead from the first
 * device account whose name matches the email pattern. The checkbox is set from LOCATION_ACTIVE
 * only when a stored user exists. Pressing back opens a save dialog: its positive button writes
 * the credentials to the first user through updateUser and writes LOCATION_ACTIVE, and its
 * negative button closes without saving.
 */
package com.zenralin.totalprotection;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.zenralin.classes.Util;
import com.zenralin.dao.DatabaseHelper;
import com.zenralin.entity.User;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LocationActivity extends Activity{
	
	protected static final String TAG = null;
	Util utilman;
	private EditText edEmail;
	private EditText edPass;
	private CheckBox checkIsLocation;
	private String txtMail = "";
	private String txtPass = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_location);
	    utilman = new Util(getApplicationContext());
	    
	    setTitle("");
	    
	    
	    // The coach mark is shown whenever guided help is "SI", which is also the default when the
	    // key is unset. Otherwise it is shown while COACH_MARK_TRAINERACTIVITY is anything but
	    // "false", and its default "true" counts.
	    if (Util.LoadPreferences("KEY_AYUDAGUIADA","SI",getApplicationContext()).equals("SI")){
			Util.mostrar_coachMark(this,getApplicationContext(),R.layout.coach_mark_localizacion,"COACH_MARK_TRAINERACTIVITY");
	    }else{
	    	if (!Util.LoadPreferences("COACH_MARK_TRAINERACTIVITY","true",getApplicationContext()).equals("false")){
				Util.mostrar_coachMark(this,getApplicationContext(),R.layout.coach_mark_localizacion,"COACH_MARK_TRAINERACTIVITY");
	    	}
	    }
	    
	    
	   
	    
	    edEmail = (EditText)findViewById(R.id.editTextEmail);
	    checkIsLocation = (CheckBox)findViewById(R.id.checkBoxIsLocalizacion);
	    edPass = (EditText)findViewById(R.id.editTextPassword);
	    
	    // Any exception while reading users or accounts is swallowed, leaving the fields empty and
	    // the checkbox as the layout set it.
	    try{
	    	List<User> luser = MainActivity.manager.getAllUsers();
		    if(luser==null || luser.isEmpty()){
				String gmail="";
				Pattern gmailPattern = Patterns.EMAIL_ADDRESS;
				Account[] accounts = AccountManager.get(this).getAccounts();
				// Only the first account whose whole name matches the email pattern is used; if
				// none matches, the field is set to the empty string.
				for (Account account : accounts)
				{
					if (gmailPattern.matcher(account.name).matches())
					{
						gmail = account.name;
						break;
					}
				}
				txtMail = gmail;
				edEmail.setText(txtMail);
			}else{
				txtMail = luser.get(0).getCorreoEnvio();
				txtPass = luser.get(0).getPassword_envio();
				edEmail.setText(txtMail);
				edPass.setText(txtPass);
				
				int iEstadoLocalizacion =0;
				// A stored value that does not parse as an integer leaves the state at 0, so only
				// "1" checks the box.
				String sEstadoLocalizacion = Util.LoadPreferences("LOCATION_ACTIVE","0",getApplicationContext());
				try{
					iEstadoLocalizacion = Integer.parseInt(sEstadoLocalizacion);
				}catch(Exception e){

				}
				if (iEstadoLocalizacion==1){
					checkIsLocation.setChecked(true);
				}else{
					checkIsLocation.setChecked(false);
				}
				
			}  
	    }catch(Exception e){
	    	
	    }
	    
	    
	    
	    Button btnSetting = (Button)findViewById(R.id.buttonSetting);
	    btnSetting.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ConfiguracionPreference.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back opens the save dialog instead of the superclass handling; this activity calls
        // finish only from the dialog buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	viewExit();
        }

        return false;
    }
	public void viewExit(){
		
		AlertDialog dialog = new AlertDialog.Builder(LocationActivity.this)
    	.setMessage(R.string.do_you_want_yo_save_)
    	.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int whichButton){
    				txtMail = edEmail.getText().toString();
    				txtPass = edPass.getText().toString();
    				// Saving needs both fields non-empty. Otherwise the error goes on the email
    				// field when it is empty, else on the password field, and the activity stays
    				// open.
    				if (!txtMail.equals("") && !txtPass.equals("")){
	    				List<User> luser = MainActivity.manager.getAllUsers();
	    				if (luser == null || luser.isEmpty()) {
	    					// With no stored user, the new database's seed user is stored with these values.
	    					luser = new ArrayList<User>();
	    					luser.add(DatabaseHelper.usuarioInicial());
	    				}
		    		    // Only the user at index 0 is updated; with no stored user, the seed user
		    		    // built above is the one passed to updateUser.
		    		    luser.get(0).setCorreoEnvio(txtMail);
		    		    luser.get(0).setPassword_envio(txtPass);	
		    		    MainActivity.manager.updateUser(luser.get(0));
		    		    Toast.makeText(getApplicationContext(), R.string.saved, Toast.LENGTH_LONG).show();  
		    		    finish();
    				}else{
    					
    					if (txtMail.equals("")){
    						edEmail.setError(getString(R.string.your_email_adress));
    					}else{
    						edPass.setError(getString(R.string.your_email_password));
    					}
    					    					
    				}
    			
		    		// LOCATION_ACTIVE is written on every positive press, whether or not the
		    		// credentials above were saved, so the checkbox state is kept either way.
		    		if (checkIsLocation.isChecked()){
		    			//activar localizacion
		    			Util.SavePreferences("LOCATION_ACTIVE", "1", getApplicationContext());
		    		}else{
		    			//desactivar localizacion
		    			Util.SavePreferences("LOCATION_ACTIVE", "0", getApplicationContext());
		    		}    		    		
    		    		    		    		    	
    			} 			               
       })
       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                           // Closes with nothing written, including the checkbox state.
                           finish();
                        }
       })
       .create();

	    dialog.show();
	}
}
