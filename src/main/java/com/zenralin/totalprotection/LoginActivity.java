/*
 * Gates the app behind a username and password check against the first user held by
 * MainActivity.manager. On creation it reads userSettings and passSettings from the default shared
 * preferences. It prefills the username when remembering is enabled and KEY_ISREGISTERED is true,
 * and finishes at once if both stored values are empty. The login button and the back key both run
 * validateUser, and a success through the button also sets LOGINACTIVO to "0". Cancel sends the
 * user to the home screen rather than closing the activity.
 */
package com.zenralin.totalprotection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenralin.classes.Actividad;
import com.zenralin.classes.Util;
import com.zenralin.entity.User;

import java.util.List;

public class LoginActivity extends Actividad{

	private SharedPreferences sp;
	private EditText edUser;
	private EditText edPass;
	
	Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		mContext = getApplicationContext();
		
		edUser = (EditText) findViewById(R.id.editTextUserLogin);
		edPass = (EditText) findViewById(R.id.editTextPassLogin);
		Button imb_buttonCancel = (Button) findViewById(R.id.login_imb_buttonCancel);

		sp = PreferenceManager.getDefaultSharedPreferences(mContext);

		String isUser = sp.getString("userSettings",""); 
		String isPass= sp.getString("passSettings","");
		
		boolean isRegistered = false;
		try{
			// A missing key defaults to "false", and parseBoolean gives true only for "true" in
			// any case, so any other stored text counts as not registered.
			String res_isRegistered = Util.LoadPreferences("KEY_ISREGISTERED", "false", mContext);
			isRegistered = Boolean.parseBoolean(res_isRegistered);
		}catch(Exception e){
			isRegistered = false;
			e.printStackTrace();
		}
		
		boolean bChk_remember_usercode_at_login = true;
		// Applying the XML defaults first, with readAgain false, gives the key a value even on
		// first run; the true fallback covers a key absent from that file.
		PreferenceManager.setDefaultValues(this, R.xml.preference_settings, false);     
		bChk_remember_usercode_at_login=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("chk_remember_usercode_at_login",true);			
		
		
		if (bChk_remember_usercode_at_login==true && isRegistered){
			edUser.setText(isUser);
		}
			
		// Both empty means no login values were ever set up, so the check is skipped.
		if(isUser.equals("") && isPass.equals("")) {
			finish();
		}
		
		imb_buttonCancel.setOnClickListener(new Button.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				try{
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		
		Button imb_button = (Button) findViewById(R.id.login_imb_button);

		imb_button.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (validateUser()==true){
					Util.SavePreferences("LOGINACTIVO", "0", mContext);
					finish();
				}
			}
		});
		
		

	}

	   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	if (validateUser()==true){
        		finish();
        	}
        }

        return false;
    }
    
	private boolean validateUser() {
		try{
			String isUser;
			String isPass;
			List<User> luser = MainActivity.manager.getAllUsers();
			// An empty user list makes get(0) throw; the catch below then shows the internal error
			// and fails the login.
			isUser = luser.get(0).getUserName();
			isPass = luser.get(0).getPassword();
			
			if(edUser.getText().toString().equals(isUser) && edPass.getText().toString().equals(isPass)) {
				return true;
			}else{
				// When both fields are wrong, only the username gets an error; the password error
				// appears only once the username matches.
				if (!edUser.getText().toString().equals(isUser)){
					edUser.setError(getString(R.string.error_user_login));
				}else{
					edPass.setError(getString(R.string.error_pass_login));
				}
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.internal_error), Toast.LENGTH_LONG).show();	
			return false;
		}
	}
}
