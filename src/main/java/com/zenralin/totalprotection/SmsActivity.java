/*
 * Edits two phone numbers kept in preferences under KEY_TELEFONO1 and KEY_TELEFONO2.
 * cargarTelefonos fills both fields from those keys when the screen is created. Pressing back
 * opens a dialog whose positive button saves through guardarTelefono and closes only when both
 * fields are non-empty. Its negative button closes without saving. The settings button has an
 * empty click handler.
 */
package com.zenralin.totalprotection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenralin.classes.Util;

public class SmsActivity extends Activity{
	
	Button 	 btnSettings;
	EditText textTelefono1; 
	EditText textTelefono2;
	Context  mContext;
	Util     utilman;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_sms);

	    mContext = getApplicationContext();
	    utilman = new Util(mContext);
	    setTitle("");
	    
	    // The coach mark is shown while guided help is "SI" or unset, and otherwise unless
	    // COACH_MARK_TRAINERACTIVITY holds "false".
	    if (Util.LoadPreferences("KEY_AYUDAGUIADA","SI",getApplicationContext()).equals("SI")){
			Util.mostrar_coachMark(this,getApplicationContext(),R.layout.coach_mark_sms,"COACH_MARK_TRAINERACTIVITY");
	    }else{
	    	if (!Util.LoadPreferences("COACH_MARK_TRAINERACTIVITY","true",getApplicationContext()).equals("false")){
				Util.mostrar_coachMark(this,getApplicationContext(),R.layout.coach_mark_sms,"COACH_MARK_TRAINERACTIVITY");
	    	}
	    }
	    
	    btnSettings = (Button) findViewById(R.id.buttonInfo);
	    textTelefono1 = (EditText) findViewById(R.id.editTextTelefono1);
	    textTelefono2 = (EditText) findViewById(R.id.editTextTelefono2);
	    
	    // This must run after both fields are looked up, since it writes straight into them.
	    cargarTelefonos();
	    
	    // Clicking this button does nothing.
	    btnSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back opens the save prompt instead of the superclass handling; the activity finishes
        // only from a dialog button.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	mensajeGuardar();
        }

        return false;
    }
	public void mensajeGuardar( ){
		
		
       //Preguntar si quieres guardar los cambios
       AlertDialog dialog = new AlertDialog.Builder(SmsActivity.this)
                        .setMessage(R.string.guardar_cambios_sms)
                        .setPositiveButton(R.string.si, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int whichButton){
	                            //validar campos
		                            if (textTelefono1.getText().toString().equals("")){
		                            	textTelefono1.setError(getString(R.string.error_telefono));
		                            }else if (textTelefono2.getText().toString().equals("")){
		                            	textTelefono2.setError(getString(R.string.error_telefono));
		                            }else {
			                            guardarTelefono();
			                            Toast.makeText(getApplicationContext(), R.string.saved, Toast.LENGTH_LONG).show();  
			                            finish();
		                            } 
                                } 
                               })
                       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int whichButton){
                                           finish();
                                        }
                        })
                        .create();

	        dialog.show();
		
	}
	
	/**
	 * Stores the raw text with no format check; the dialog has already ensured that neither value
	 * is empty.
	 */
	private void guardarTelefono(){
		utilman.SavePreferences("KEY_TELEFONO1", textTelefono1.getText().toString(), mContext);
		utilman.SavePreferences("KEY_TELEFONO2", textTelefono2.getText().toString(), mContext);		
	}
	
	private void cargarTelefonos(){
		String tel1 ="";
		String tel2 ="";
		// A failed read or a missing key leaves the number as the empty string, so the field shows
		// blank rather than stale text.
		try{
			tel1 = utilman.LoadPreferences("KEY_TELEFONO1","", mContext);
			tel2 = utilman.LoadPreferences("KEY_TELEFONO2","", mContext);
		}catch(Exception e){
			
		}
		textTelefono1.setText(tel1);
		textTelefono2.setText(tel2);
	}
	
}
