/*
 * Shows a contact form whose send button checks that name, e-mail and comment are filled in, then
 * starts task_envio_contacto on a background thread. The task shows a progress dialog and copies
 * the field values into the activity's datos_ fields, upper-casing name, country and comment. It
 * posts them as JSON to a URL read from preferences and turns the reply into an integer code.
 * onPostExecute closes the dialog, shows a toast whose text is set only for code 1, and finishes
 * the activity for every code.
 */
package com.zenralin.totalprotection;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenralin.classes.Actividad;
import com.zenralin.classes.RestClient;
import com.zenralin.classes.Util;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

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

public class Contacto extends Actividad {
    private Button btn_cancel,btn_send;
   
    /**
     * Only doInBackground writes these fields, and it reads them back in the same call to build
     * the JSON body.
     */
    private String datos_appname="", datos_nombre=""; 
    private String datos_fecha, datos_pais, datos_mail;
    private StringBuilder datos_mensaje;
    private EditText edt_nombre, edt_correo, edt_pais, edt_comentario;
    
    //DIALOG
    private ProgressDialog pdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacto);
		setTitle("");

		
		btn_cancel=(Button) findViewById(R.id.buttonCancel_contacto);
     btn_send=(Button) findViewById(R.id.buttonSend_contacto);
	
	
	edt_nombre=(EditText) findViewById(R.id.editTextNombreContacto_contacto);
	edt_correo=(EditText) findViewById(R.id.editTextCorreo_Contacto);
	edt_pais=(EditText) findViewById(R.id.editTextPais_contacto);
	edt_comentario=(EditText) findViewById(R.id.editTextComentario_contacto);
	
	btn_cancel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Contacto.this.finish();
			
		}
	});
	
	btn_send.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A blank required field leaves the form open with its error markers, and no request
			// is started.
			if (validarIngreso()) {
				new task_envio_contacto().execute();
			}
			
		}
	});
	
	}
	
	
    /**
     * Each field is tested on its own first, so every blank one gets an error marker in the same
     * pass. The three are then tested together to show one toast and return false. Country is
     * never checked, and text made only of spaces is not "", so it passes.
     */
    public boolean validarIngreso(){
		boolean ingresoCorrecto=true;
		if(edt_nombre.getText().toString().equals("")){
			edt_nombre.setError(getString(R.string.required_field));
		}
		else{
			edt_nombre.setError(null);
		}
		if(edt_correo.getText().toString().equals("")){
			edt_correo.setError(getString(R.string.required_field));
		}
		else{
			edt_correo.setError(null);
		}
		if(edt_comentario.getText().toString().equals("")){
			edt_comentario.setError(getString(R.string.required_field));
		}
		else{
			edt_comentario.setError(null);
		}
		if(edt_nombre.getText().toString().equals("")
				|| edt_correo.getText().toString().equals("")
				|| edt_comentario.getText().toString().equals("") ){
			Toast.makeText(getApplicationContext(),getString(R.string.complete_all_field_to_continue), Toast.LENGTH_LONG).show();
			ingresoCorrecto=false;
		}
		return ingresoCorrecto;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * Result codes: -1 when reading the fields or the request throws, 0 when the response has no
	 * body, otherwise the number before the first '|', or -2 when that part is not an integer.
	 */
	class task_envio_contacto extends AsyncTask<String, Boolean, Integer>{
		private static final int TIMEOUT_MILLISEC = 10000;
		private String result_message;

		@Override
		protected void onPreExecute() {			
			super.onPreExecute();
			// pdialog is an activity field, and onPostExecute dismisses whatever instance it holds
			// at that point.
			pdialog = new ProgressDialog(Contacto.this);
			pdialog.setMessage(getString(R.string.aguarde));
			pdialog.setCanceledOnTouchOutside(false);
			pdialog.show();
				}
		@Override
		protected Integer doInBackground(String... param) {
		
			try {
				String paisNoRequerido="";
				
				// Country is optional and stays an empty string when the field has no text.
				if(edt_pais.getText()!=null)
					paisNoRequerido=edt_pais.getText().toString().toUpperCase();
				
				datos_mensaje= new StringBuilder();
				datos_mensaje.append(edt_comentario.getText().toString().toUpperCase());
				// The package name tells the server which app sent the message.
				datos_appname=getApplicationContext().getPackageName();
				datos_nombre=edt_nombre.getText().toString().toUpperCase();
				
				// Formats the device's current date in local time as year-month-day.
				SimpleDateFormat sdfr = new SimpleDateFormat("yyyy-MM-dd");
				
				Date fecha= new Date();
				String fechaString= sdfr.format(fecha);
				
				datos_fecha=fechaString;
				datos_pais=paisNoRequerido;
				datos_mail=edt_correo.getText().toString();			
				
			} catch (Exception e) {
				
 
			    e.printStackTrace();
			return -1;
			}
			Integer result=0;
			// Uses the URL stored under KEY_URL_CONTACTO and falls back to the built-in default
			// when that key is unset.
			String server=Util.LoadPreferences("KEY_URL_CONTACTO", "https://app-backend.example/ws_setContacto.php", getApplicationContext());		
			String resultData="";
			JSONObject json = new JSONObject();

			
			try {
				
				json.put("user", "YOUR_USER");
				json.put("pass", "YOUR_PASSWORD");
				
				json.put("datos_appname", datos_appname);
				json.put("datos_nombre", datos_nombre);
				json.put("datos_fecha", datos_fecha);
				json.put("datos_pais", datos_pais);
				json.put("datos_mensaje", datos_mensaje.toString());
				json.put("datos_mail", datos_mail);		
				
				  // Connecting and reading each time out after 10 seconds; a timeout throws and
				  // the task returns -1.
				  HttpParams httpParams = new BasicHttpParams();
				  HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT_MILLISEC);
				  HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
				  HttpClient httpclient = new DefaultHttpClient(httpParams);			 
				  
				  HttpPost request = new HttpPost(server);
				  // The same JSON text is sent twice: as the UTF-8 request body and as a header
				  // named "json".
				  request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF8")));
				  request.setHeader("json", json.toString());
				  HttpResponse response = httpclient.execute(request);
				  HttpEntity entity = response.getEntity();            
				  
				  // A reply with no body returns 0, which onPostExecute treats like any other
				  // failure.
				  if (entity == null)
					  return 0;
				  
				  
				  InputStream instream = entity.getContent();
				  resultData = RestClient.convertStreamToString(instream);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

			try {
				  // '|' must be escaped because split takes a regex. For "1|ok" the first field is
				  // "1", so result is 1. An empty response gives one empty field, which does not
				  // parse and sets result to -2.
				  String[] arr_id = resultData.split("\\|");
				  String sResult = arr_id[0];
				  result =1;
					  
					    try {           	
						  result = Integer.parseInt(arr_id[0]);           	
						  } catch (Exception e){result=-2;}
					  
					  // These branches only print the raw reply for "-1" and other codes; result
					  // is already set and is not changed here.
					  if (sResult.equals("1")){
						
					  }else if (sResult.equals("-1")){		
						  System.out.println("RESULT_"+resultData);
					  }
					  else {	    		
						  System.out.println("RESULT_"+resultData);	
					  }
					  
					  
				  } catch (Exception e) {
	            	try{e.printStackTrace(); result=-2;}
	            	catch (Exception ex1){result=-1;};
					}
	
			return result;
	}
	
	@Override
	protected void onPostExecute(Integer ret) {
		String mensaje="";
		// Only code 1 sets a message, so for 0, -1 and -2 the toast text is empty.
		if(ret==1){
			mensaje=getString(R.string.the_message_was_send);
		}
		pdialog.dismiss();
		Toast.makeText(getApplicationContext(),mensaje, Toast.LENGTH_LONG).show();
		Contacto.this.finish();
		
	}
  }
}
