/*
 * Keeps a shared list of files in MainActivity.listFile, shows it with icons chosen from each
 * path, and packs the listed files into a zip on external storage. onCreate replaces the list with
 * an empty one and tries to add the file passed as the "ruta" extra. The add button adds more
 * files through the system picker and refuses duplicates. Both ways of adding keep the byte total
 * under 20,000,000. After confirmation, the protect button runs ProtectFiles on a worker thread.
 * It records the zip and its items through MainActivity.manager and sets isCompress and sizeZip. A
 * Handler reads these two fields on the main thread and then either deletes the originals and
 * clears the list, or shows an error.
 */
package com.zenralin.totalprotection;

import zenralin.servicio.Constantes;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zenralin.classes.IconListViewAdapter;
import com.zenralin.classes.Util;
import com.zenralin.entity.Item;
import com.zenralin.entity.Item_zip;
import com.zenralin.model.Local;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ListFileActivity extends ListActivity {
	//ELEMENTOS DE INTERFAZ
	private Button btnProteger,btnAdd;
	/**
	 * The adapter is filled by cargarLista, which adds each Local to it.
	 */
	private IconListViewAdapter m_adapter;
	private ArrayList<Local> m_locals = null;
	/**
	 * Request code for the file picker, matched again in onActivityResult.
	 */
	private final int PICKFILE_RESULT_CODE = 1;	
	/**
	 * The zip folder is PATH_APPDIRs + "/DATA/" + "TotalProtect/". PATH_APPDIRs is set to the
	 * external storage root in onCreate before any zip is made.
	 */
	private static String PATH_APPDIR="/DATA/"; 
	private static String PATH_APPDIRs="";
	private static String FolderZip="TotalProtect/";
	/**
	 * The worker thread writes these in ProtectFiles, and the Handler on the main thread reads
	 * them after it receives message 2.
	 */
	private int sizeZip=0;
	private boolean isCompress=false;	
//publicidad
	private AdView adView;
	private Bundle bundle;
	private String ruta;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_file);
		
		PATH_APPDIRs=Environment.getExternalStorageDirectory().toString();

		setTitle("");
		btnProteger = (Button)findViewById(R.id.buttonProtectListFile);
		btnAdd=(Button)findViewById(R.id.buttonAddFilesListFiles);
		try {
			MainActivity.listFile=new ArrayList<Item>();	
			
			} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			//seccion de ADSmob
			
			adView = new AdView(this);
		        adView.setAdUnitId(Constantes.ADSMOB_ID);
		        adView.setAdSize(AdSize.BANNER);
		       
		        LinearLayout rl =(LinearLayout)findViewById(R.id.adsHolder);

		        rl.addView(adView);	    
		        
		        AdRequest adRequest = new AdRequest.Builder()
				
				.build();
		        
		        adView.loadAd(adRequest);				
			
		} catch (Exception e) {
		}
		
		bundle =this.getIntent().getExtras();
		// The "ruta" extra is the path of the first file offered for the list.
		ruta = bundle.getString("ruta");
		
		File insertandoItem=new File(ruta);
		Item itemTransitorio = new Item();
		boolean isDuplicado=false;
		int tamanMaximo=0;
		boolean superaTamano=false;
		// The list was replaced with an empty one just above, so this loop finds nothing. Only the
		// new file's own size decides whether it is added.
		for(Item _item:MainActivity.listFile){			
			if(_item.getPath().equals(itemTransitorio.getPath())){
				isDuplicado=true;	
			}else{				
				// Limit is 20,000,000 bytes for the existing items and the new file together.
				// Existing 12,000,000 and 9,000,000 reach 21,000,000 and block any addition;
				// existing 15,000,000 refuses a new 19,000,000-byte file.
				tamanMaximo=tamanMaximo+(int)_item.getSize();								
				if(tamanMaximo>20000000){
					superaTamano=true;					
				}				
			}
		}
		if(isDuplicado==false){			
			// The comparison is strict, so a file of exactly 20,000,000 bytes is refused.
			if(tamanMaximo+insertandoItem.length()<20000000 && superaTamano==false){							
				itemTransitorio.setFileName(insertandoItem.getName());
				itemTransitorio.setPath(ruta);			
				itemTransitorio.setSize(insertandoItem.length());	
				MainActivity.listFile.add(itemTransitorio);
				
			}else{
				Toast.makeText(getApplication(), getResources().getString(R.string.error_insertar_item_tamano_superado), Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(getApplication(), getResources().getString(R.string.error_insertar_item_duplicado), Toast.LENGTH_LONG).show();
		}		
		
		// m_locals is rebuilt inside cargarLista, which then copies each entry into the adapter.
		m_locals = new ArrayList<Local>();
		this.m_adapter = new IconListViewAdapter(this, R.layout.iconrow_list_file, m_locals);		
		setListAdapter(this.m_adapter);
		cargarLista();	
		
		btnProteger.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(ListFileActivity.this)
				.setMessage(getString(R.string.seguro_realizar_operacion))
				.setPositiveButton(getString(R.string.si),
			            new DialogInterface.OnClickListener()
			    		{
							public void onClick(DialogInterface dialog,
									int whichButton) {								
								//DIALOGO CARGO
								final ProgressDialog dialogProgress = ProgressDialog.show(ListFileActivity.this, getResources().getString(R.string.compressing),getResources().getString(R.string.wait), true);
								// The Handler is created on the main thread during the click, so
								// handleMessage runs there and can show a toast.
								final Handler handler = new Handler(){
									 public void handleMessage(Message msg) {
								               
								               // The originals are deleted only when isCompress is
								               // true and sizeZip is above zero. Each listed path
								               // is deleted, then the shared list is emptied.
								               if(msg.what == 2){
								            	   if(isCompress){
								            		   if(sizeZip>0){
								            			   for(Item deleteItem:MainActivity.listFile){
								            				   ListFileActivity.DeleteFile(deleteItem.getPath());
								            			   }
								            			   MainActivity.listFile.clear();	
								            		   }	  								            		   								            	   
								            	   }else{
								            		   mensajeError();
								            	   }
								               }//fin if
								               dialogProgress.dismiss();
								    }
								};
								// ProtectFiles runs to completion on this thread before message 2
								// is sent, so the Handler reads its final isCompress and sizeZip.
								Thread checkUpdate = new Thread() {
								    public void run() {
		
								        ProtectFiles();
								        finish();
								        dialogProgress.dismiss();
								        handler.sendEmptyMessage(2);
								    }
								};
								
								checkUpdate.start();	
								
							}
			    		}
				).setNegativeButton(getString(R.string.no), null).create();
				dialog.show();
			}
		});//fin onclick
		
		btnAdd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
				intent.setType("*/*"); 
				startActivityForResult(intent, PICKFILE_RESULT_CODE);
			}
		});
	}
	/**
	 * Builds a fresh list of Local rows from MainActivity.listFile and appends each row to the
	 * adapter. Because it appends, onActivityResult clears the adapter and m_locals before calling
	 * it.
	 */
	private void cargarLista(){
		try {
			m_locals = new ArrayList<Local>();	
			if(MainActivity.listFile!=null){
				Local o1;
				for(Item item:MainActivity.listFile){	
					o1 = new Local();				
					o1.setLocalName(item.getFileName());
					o1.setDescripcion(item.getPath());
					// The extension is taken from the first '.' in the whole path, not just the
					// file name. For "/sdcard/a.b/photo.jpg" it yields ".b/photo.jpg", which still
					// matches ".jpg" because matching uses contains. With no dot, the whole path is
					// matched and gets the plain icon.
					String typeFile=item.getPath().substring(Math.max(0, item.getPath().indexOf(".")), item.getPath().length());				
					Drawable imagen= recuperarSegunExtension(typeFile);				
					o1.setImg(imagen);
					 m_locals.add(o1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (m_locals != null) {
			if (m_locals.size() > 0) {
				for (int i = 0; i < m_locals.size(); i++) {
					 m_adapter.add(m_locals.get(i));
				}
			}
		}
		m_adapter.notifyDataSetChanged();
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
			 Local local = (Local) l.getItemAtPosition(position);
			 String localname = local.getLocalName().toString();
			  String desc= local.getDescripcion().toString();			
			  }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PICKFILE_RESULT_CODE:
			if(resultCode==RESULT_OK){
				if(data!=null){				
					//recuperamos la ruta
					String FilePath = Util.rutaArchivo(this, data.getData());
					if(FilePath!=null){						
						File insertandoItem = new File(FilePath);				
						boolean isDuplicado=false;
						int tamanMaximo=0;
						boolean isMAyorTamanoPermitido=false;
						// Same checks as onCreate. A listed item with the same path marks a
						// duplicate, and the sizes of the other items are summed, each cast to
						// int.
						for(Item _item:MainActivity.listFile){							
							if(_item.getPath().equals(insertandoItem.getPath())){
								isDuplicado=true;
							}else{				
								tamanMaximo=tamanMaximo+(int)_item.getSize();								
								if(tamanMaximo>20000000){
									isMAyorTamanoPermitido=true;
								}										
							}
						}						
						if(isDuplicado==false){							
							// Example: with 5,000,000 bytes already listed, a new file of
							// 14,999,999 bytes is accepted, and one of 15,000,000 bytes is
							// refused.
							if(tamanMaximo+insertandoItem.length()<20000000 && isMAyorTamanoPermitido==false){							
								Item newItem = new Item();
								newItem.setFileName(insertandoItem.getName());
								newItem.setPath(FilePath);			
								newItem.setSize(insertandoItem.length());	
								MainActivity.listFile.add(newItem);
								
								// Both lists are emptied first because cargarLista appends to the
								// adapter.
								m_adapter.clear();
								m_locals.clear();
								//recarga lista
								cargarLista();	
							}else{
								Toast.makeText(getApplication(), getResources().getString(R.string.error_insertar_item_tamano_superado), Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(getApplication(), getResources().getString(R.string.error_insertar_item_duplicado), Toast.LENGTH_LONG).show();
						}						
					}else{
						Toast.makeText(this,getString(R.string.error_file), Toast.LENGTH_LONG).show();
					}
								
				}
		}break;
		}
	}
	
	/**
	 * Matches with contains, testing image endings before video and audio endings. For example,
	 * "clip.mp4" gets the play icon, "notes.txt" gets the agenda icon, and "a.mp4.jpg" gets the
	 * gallery icon because it contains ".jpg".
	 */
	private Drawable recuperarSegunExtension(String ext){
		Drawable imagen;	
		if(ext.contains(".jpeg") || ext.contains(".jpg") || ext.contains(".png")|| ext.contains(".gif") || ext.contains(".psd")){
			imagen= getResources().getDrawable(android.R.drawable.ic_menu_gallery);
		}else if(ext.contains(".mpeg") || ext.contains(".mpg") || ext.contains(".avi")|| ext.contains(".flv") || ext.contains(".mp4") ||ext.contains(".mp3") ||ext.contains(".xvid")){
			imagen= getResources().getDrawable(android.R.drawable.ic_media_play);
		}else{
			imagen= getResources().getDrawable(android.R.drawable.ic_menu_agenda);
		}
				
		return imagen;
	}
	
/**
 * Names the zip "pf_" plus a 14-digit timestamp using the 24-hour hour field. The zip is recorded
 * in the manager before any entry is written. Each file is then saved against it and added under
 * its bare file name.
 */
private void ProtectFiles() {
        
                    Date fecha= new Date();
                    SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");                   
                    String fechaCompleta = ft.format(fecha);
                    String outFilename=  "pf_" +fechaCompleta+ ".zip";
                    File root;

                    OutputStream out = null;
                    ZipOutputStream zout = null;
                    root = Environment.getExternalStorageDirectory();
                    
                    try{
                    	
                    	// mkdirs returns false when the folder already exists; that is only
                    	// logged. A failure here is caught, and zipping is still attempted.
                    	final File dir = new File(PATH_APPDIRs+PATH_APPDIR+FolderZip);
                        boolean success = dir.mkdirs();
                        Log.d("MAKE DIR", ""+success);
                        dir.mkdirs();
                        
                    }catch(Exception err){
                    	Log.d("MAKE DIR",err.getMessage().toString());
                    	
                    }

                    try {

                            // When external storage is not writable, nothing is opened and zout
                            // stays null. The close in finally then fails and sets isCompress to
                            // false.
                            if (root.canWrite()){
                                    File zipfile = new File(PATH_APPDIRs+PATH_APPDIR+FolderZip,outFilename );
                                 
                                    out = new FileOutputStream(zipfile);
                                    zout = new ZipOutputStream(out);

                                    Log.d("por recorrer item","LEA");
                                    Item_zip item_zip=new Item_zip();
                                    File zip=new File(PATH_APPDIRs+PATH_APPDIR+FolderZip+outFilename);
                                    item_zip.setFileName(zip.getName());
                                    item_zip.setPath(zip.getPath());
                                    item_zip.setIsProtect(true);
                                    item_zip.setSize(zip.length());
                                    MainActivity.manager.addItemZip(item_zip);
                                    for(Item item:MainActivity.listFile){		
                                    		//Agrego los items
                                    		Item item_final=MainActivity.manager.newItem();
                                    		item_final.setFileName(item.getFileName());
                                    		item_final.setPath(item.getPath());    		
                                    		item_final.setSize(item.getSize());
                                    		item_final.setZip(item_zip);
                                    		MainActivity.manager.updateItem(item_final);  
                                			Log.d("zipeando item",item.getFileName());
                                        	File fileToZip = new File(item.getPath());                                    	
                                        	// ZipOutputStream closes the previous entry when a new
                                        	// one starts. Two listed files with the same name from
                                        	// different folders give a duplicate entry name; the
                                        	// ZipException lands in the catch and clears
                                        	// isCompress.
                                        	zout.putNextEntry(new ZipEntry(item.getFileName()));
                                        	ListFileActivity.copy(fileToZip, zout);
                                    }//fin recorrido de item
                                    // sizeZip is the length of the stream object's toString text,
                                    // which is not empty, so it is above zero whenever this line
                                    // runs.
                                    sizeZip=zout.toString().length();
                                    zout.closeEntry();
                                    isCompress=true;
                                    Log.d("zipeado", "");
                            }


                    } 
                    
                    
                    
                    
                    catch (Exception e) {
                            // Any failure while writing clears isCompress, so the Handler shows
                            // the error and keeps the original files.
                            e.printStackTrace();
                            isCompress=false;
                            
                    } finally {
                            //CLose the streams
                            try {
                                 // Closing writes the zip directory and closes the file stream
                                 // too. A failure marks compression failed, so the originals are
                                 // kept. zout is null when the folder could not be written or the
                                 // file not opened.
                                 zout.close();

                            } catch (Exception ex){
                                 isCompress=false;

                            }

                    }






}
    
/**
 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, which keeps
 * zout open for the next entries.
 */
private static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    while (true){
       int readCount = in.read(buffer);
       if (readCount < 0){
           break;
       }
       out.write(buffer, 0, readCount);
    }
 }
 

 /**
  * The input file is closed in finally even when a write fails, and the exception still reaches
  * the caller.
  */
 private static void copy(File file, OutputStream out) throws IOException {
    InputStream in = new FileInputStream(file);
    try{
       copy(in, out);
    } finally{
       in.close();
    }
 }
 

 /**
  * Writes the whole stream into the file and closes the file even when copying fails; the input
  * stream is left open.
  */
 private static void copy(InputStream in, File file) throws IOException {
    OutputStream out = new FileOutputStream(file);
    try{
       copy(in, out);
    } finally{
       out.close();
    }
 }
 private void mensajeError(){
		Toast.makeText(this, getString(R.string.error_file_compress), Toast.LENGTH_LONG).show();
	 }	
 /**
  * A failed delete or an exception is ignored; only a successful delete is logged.
  */
 private static void DeleteFile(String ruta){	
		  try{
			  File file = new File(ruta);  
			  	if(file.delete()){
			  	Log.i("File", "Borrado");
		    }
		  }catch(Exception err){
		  }
	  }
 
	@Override
	public void onPause() {
		// Ad errors are swallowed so that ad problems never interrupt the activity's pause, resume
		// or destroy.
		try {
			adView.pause();
		} catch (Exception e) {
		}
		
	    super.onPause();
	}
	@Override
	protected void onResume()
	{
	  super.onResume();
	 try {
		adView.resume();
	} catch (Exception e) {
	}
	}
	@Override
	protected void onDestroy() {
	  if (adView != null) {
	    adView.destroy();
	  }
	  super.onDestroy();
	}
}
