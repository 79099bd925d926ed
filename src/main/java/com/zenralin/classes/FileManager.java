package com.zenralin.classes;

import android.os.Environment;
import android.util.Log;

import com.zenralin.dao.DatabaseManager;
import com.zenralin.entity.GeoPosition;
import com.zenralin.totalprotection.MainActivity;
import com.zenralin.totalprotection.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static file helpers for external storage. Writing methods return 1 on success, -1 when storage
 * is not mounted writable, -2 when creating the directory throws, -3 when the file cannot be
 * opened and -4 on other I/O errors. Paths are built by string concatenation of PATH_APPDIRs with
 * PATH_APPDIR or PATH_APPDIR_Lic, so those strings must start and end with "/".
 */
public class FileManager {

	public static final String FolderRecorrido = "Route";
	public static final String FolderKml = "Points";
	
	private static final String TAG1 = "Archivos";
	/**
	 * Read once at class load. Example: a root of /sdcard with PATH_APPDIR gives /sdcard/DATA/.
	 */
	public static File PATH_APPDIRs = Environment.getExternalStorageDirectory();
	public static String PATH_APPDIR = "/DATA/";
	public static String PATH_APPDIR_Lic = "/android_dlls/";
	private static String FolderZip = "TotalProtect/";
	
	private static final String FILENAME_REGISTRO = "registros.reg";
	private static final String FILENAME_LOGERROR = "LOGFILE.txt";
	
	private String HoraDesde = "";
	private String HoraHasta = "";
	
	/**
	 * Shared by all calls to CantidadDeArchivos and reset at the start of each.
	 */
	private static int contador_reg = 0; 
	public static int id_registros = 0; 
	
	// Open a destination file for writing
	// This will create the directory on the external storage if it doesn't exist
	public int writeToSDFile(String fname, String fdata, boolean append, String ruta){
		int salida = 1;
		if (checkExternalMedia()){
			File root = Environment.getExternalStorageDirectory();
			try {
				// ruta is the full directory path; fname is created inside it.
				File newDir = new File(ruta);
				// mkdirs returns false when the directory already exists, so a logged false is
				// normal; the second call then does nothing.
				Log.d("MAKE DIR", ""+newDir.mkdirs());
				newDir.mkdirs();
			}catch (Exception e) {
				Log.d("MAKE DIR",e.getMessage().toString());
				return -2;
			}
			try {
				// When canWrite is false nothing is written and the result stays 1.
				if (root.canWrite()){
					File myFile = new File(ruta,fname);
					FileWriter fwriter = new FileWriter(myFile,append);
					BufferedWriter out = new BufferedWriter(fwriter);
    				out.write(fdata); 
    				out.flush();
    				out.close();				
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.i(TAG1, "******* File not found. Did you" +
						" add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
				salida = -3;
			} catch (IOException e) {
				e.printStackTrace();
				salida = -4;
			}    
		}else{
			salida = -1;
		} 
		return salida;
		
	} 
	public int writeLicencia(String fname, String fdata, boolean append){
		int salida = 1;
		if (checkExternalMedia()){
			File root = Environment.getExternalStorageDirectory();
			try {
				File newDir = new File(PATH_APPDIRs+PATH_APPDIR_Lic);
				Log.d("MAKE DIR", ""+newDir.mkdirs());
				newDir.mkdirs();
			}catch (Exception e) {
				Log.d("MAKE DIR",e.getMessage().toString());
				return -2;
			}
			try {
				if (root.canWrite()){
					File myFile = new File(PATH_APPDIRs+PATH_APPDIR_Lic,fname);
					FileWriter fwriter = new FileWriter(myFile,append);
					BufferedWriter out = new BufferedWriter(fwriter);
    				out.write(fdata); 
    				out.flush();
    				out.close();				
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.i(TAG1, "******* File not found. Did you" +
						" add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
				salida = -3;
			} catch (IOException e) {
				e.printStackTrace();
				salida = -4;
			}    
		}else{
			salida = -1;
		} 
		return salida;
		
	} 

	/**
	 * True only in MEDIA_MOUNTED. Read-only, shared over USB and every other state give false.
	 */
	public static boolean checkExternalMedia(){
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else if (Environment.MEDIA_SHARED.equals(state)) {
			// The media is shared via USB and can't be used
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
			Log.i("err", "State="+state+" Not good");
		}
		Log.i(TAG1, "Available=" + mExternalStorageAvailable +
				" Writeable=" + mExternalStorageWriteable + " State" + state);
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}
	
	/**
	 * Esta función busca todos los archivos con la extensión que entra
	 * como parámetro en el directorio PATH_APPDIR + FolderZip,
	 * devolviendo el nombre de los archivos.
	 * @param extension : Todos los archivos con extension dada que se buscarán
	 * @return Un arreglo de nombres de archivos buscados, o null si no hay ninguno
	 */
	public static String[] BuscarNombreArchivosExtension(final String extension){
		String[] arregloFilas = null;
		File files = new File(PATH_APPDIRs+PATH_APPDIR + FolderZip);
		FileFilter filtro = new FileFilter() {
			private final List<String> exts = Arrays.asList(extension);
			public boolean accept(File archivosFiltro) {
				String path = archivosFiltro.getPath();
				// extension is matched exactly and case-sensitively, without the leading dot:
				// "kml" matches a.kml but not a.KML. With no dot, lastIndexOf gives -1 and the
				// whole path is compared.
				String ext = path.substring(path.lastIndexOf(".") + 1);
				return exts.contains(ext);
			}
		};
		// listFiles returns null when the folder is missing or not a directory, and the order of
		// entries is not specified.
		File[] filesFound = files.listFiles(filtro);
		if (filesFound != null && filesFound.length > 0)
		{
			arregloFilas = new String[filesFound.length];
			int i=0;
			for (File file : filesFound) 
			{
				arregloFilas[i] = file.getName();
				i++;
			}
		}
		return (arregloFilas);
	}

	
	/**
	 * Esta función lee el último registro (última línea) de un archivo
	 * @param nombreArchivo: Nombre del archivo dentro de PATH_APPDIR
	 * @return Retorna el último registro del archivo Leído.
	 */
	public static String LeerArchivo(String nombreArchivo)
	{
	   // Stays null for an empty or unopenable file. After an IOException mid-read it holds the
	   // last line read before it.
	   String str_ultimoRegistro = null;
	   FileInputStream out = null;
	   DataInputStream puntero_lectura = null;
	   try
	   {
	      out = new FileInputStream(PATH_APPDIRs+PATH_APPDIR + nombreArchivo);
	      BufferedInputStream bf = new BufferedInputStream(out,10*1024);
	      puntero_lectura = new DataInputStream(bf);
	      String str_linea_actual = "";
	      // DataInputStream.readLine turns each byte into one char, so multi-byte text is not
	      // decoded as UTF-8.
	      while ((str_linea_actual = puntero_lectura.readLine()) != null)
	      {
	         str_ultimoRegistro = str_linea_actual;
	      }
	   }
	   catch (IOException ioe) 
	   {
	      Log.i(TAG1,"Uh oh, got an IOException error!" + ioe.getMessage());
	   }
	   finally 
	   {
	      if (out != null) 
	      {
	         try 
	         {
	        	// Closing the DataInputStream also closes the buffered stream and the file under
	        	// it.
	        	puntero_lectura.close();
	            out.close();
	         } 
	         catch (IOException ioe) 
	         {
	        	 
	         }
	      }
	   }
	   return str_ultimoRegistro;
	}
	
	
	/**
	 * Same as LeerArchivo, but reads from PATH_APPDIR_Lic.
	 */
	public static String LeerLicencia(String nombreArchivo)
	{
	   String str_ultimoRegistro = null;
	   FileInputStream out = null;
	   DataInputStream puntero_lectura = null;
	   try
	   {
	      out = new FileInputStream(PATH_APPDIRs+PATH_APPDIR_Lic + nombreArchivo);
	      BufferedInputStream bf = new BufferedInputStream(out,10*1024);
	      puntero_lectura = new DataInputStream(bf);
	      String str_linea_actual = "";
	      while ((str_linea_actual = puntero_lectura.readLine()) != null)
	      {
	         str_ultimoRegistro = str_linea_actual;
	      }
	   }
	   catch (IOException ioe) 
	   {
	      Log.i(TAG1,"Uh oh, got an IOException error!" + ioe.getMessage());
	   }
	   finally 
	   {
	      if (out != null) 
	      {
	         try 
	         {
	        	puntero_lectura.close();
	            out.close();
	         } 
	         catch (IOException ioe) 
	         {
	        	 
	         }
	      }
	   }
	   return str_ultimoRegistro;
	}
	
	/**
	 * Esta función nos entrega la cantidad de archivos con una extensión especificada
	 * @param extension : Todos los archivos con extension dada que se buscarán
	 * @return Retorna la cantidad de archivos
	 */
	public static int CantidadDeArchivos(final String extension){
		// Counts in PATH_APPDIR itself, not in the FolderZip subfolder used by
		// BuscarNombreArchivosExtension. Returns 0 when the folder is missing.
		contador_reg = 0;
		File files = new File(PATH_APPDIRs+PATH_APPDIR);
		FileFilter filtro = new FileFilter() {
			private final List<String> exts = Arrays.asList(extension);
			public boolean accept(File archivosFiltro) {
				String path = archivosFiltro.getPath();
				String ext = path.substring(path.lastIndexOf(".") + 1);
				return exts.contains(ext);
			}
		};
		File[] filesFound = files.listFiles(filtro);
		if (filesFound != null && filesFound.length > 0)
		{
			for (File file : filesFound) 
			{
				contador_reg++;		
			}
		}
		return contador_reg;	
	}
	
	/**
	 * NombreArchivo is a full path, not relative to PATH_APPDIR; a failed delete is silent.
	 */
	public static void EliminarArchivo(String NombreArchivo){
		try{
		   File file = new File(NombreArchivo); // El archivo
		   if (file.delete()) { // Eliminamos el archivo
		       Log.i("INFO","File Deleted");
		   }	
		}
		catch(Exception e)
		{
			Log.d("Eliminar archivo","Error");
		}	
	}
	
	/**
	 * Esta función elimina todos los archivos de una extension especifica
	 * @param extension : Todos los archivos con extension dada que se eliminaran
	 */
	public static void eliminarTodosArchivos(final String extension){
		try{
			File files = new File(PATH_APPDIRs+PATH_APPDIR);
			FileFilter filtro = new FileFilter() {
				private final List<String> exts = Arrays.asList(extension);
				public boolean accept(File archivosFiltro) {
					String path = archivosFiltro.getPath();
					String ext = path.substring(path.lastIndexOf(".") + 1);
					return exts.contains(ext);
				}
			};
			File[] filesFound = files.listFiles(filtro);
			if (filesFound != null && filesFound.length > 0)
			{
				// A file that cannot be deleted is skipped without error.
				for (File file : filesFound) 
				{
					if (file.delete()) { // Eliminamos el archivo
					    Log.i("INFO","Mensaje Deleted");
				    }
				}
			}
		}
		catch(Exception e)
		{
			Log.d("Eliminar mensaje","Error");
		}
	}
	
	/**
	 * Always appends to fname inside PATH_APPDIR.
	 */
	public static int InsertarArchivo(String fname, String fdata){
		int salida = 1;
		if (checkExternalMedia()){
			File root = Environment.getExternalStorageDirectory();
			try {
				File newDir = new File(PATH_APPDIRs+PATH_APPDIR);
				Log.d("MAKE DIR", ""+newDir.mkdirs());
				newDir.mkdirs();
			}catch (Exception e) {
				Log.d("MAKE DIR",e.getMessage().toString());
				return -2;
			}
			try {
				if (root.canWrite()){
					// Counted before the write and only when canWrite is true, so a write that
					// then fails still advances the counter.
					id_registros++;
					if (id_registros > Integer.MAX_VALUE){
						id_registros = 0;
					}
					File myFile = new File(PATH_APPDIRs+PATH_APPDIR,fname);
					FileWriter fwriter = new FileWriter(myFile,true);
					BufferedWriter out = new BufferedWriter(fwriter);
    				out.write(fdata); 
    				out.flush();
    				out.close();				
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.i(TAG1, "******* File not found. Did you" +
						" add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
				salida = -3;
			} catch (IOException e) {
				e.printStackTrace();
				salida = -4;
			}    
		}else{
			salida = -1;
		} 
		return salida;
		
	}
	
	/**
	 * Esta función busca todos los archivos con la extensión que entra
	 * como parámetro en el directorio PATH_APPDIR y lee el último
	 * registro de cada uno.
	 * @param extension : Todos los archivos con extension dada que se buscarán
	 * @return Un arreglo con el último registro de cada archivo, o null si no hay ninguno
	 */
	public static String[] BuscarArchivosExtension(final String extension){
		String[] arregloFilas = null;
		String[] arregloSMS = null;
		File files = new File(PATH_APPDIRs+PATH_APPDIR);
		FileFilter filtro = new FileFilter() {
			private final List<String> exts = Arrays.asList(extension);
			public boolean accept(File archivosFiltro) {
				String path = archivosFiltro.getPath();
				String ext = path.substring(path.lastIndexOf(".") + 1);
				return exts.contains(ext);
			}
		};
		File[] filesFound = files.listFiles(filtro);
		if (filesFound != null && filesFound.length > 0)
		{
			arregloFilas = new String[filesFound.length];
			arregloSMS = new String[filesFound.length];
			int i=0;
			for (File file : filesFound) 
			{
				arregloFilas[i] = file.getName();
				// An element is null when its file is empty or cannot be read. Only these last
				// lines are returned, not the names, in listFiles order.
				arregloSMS[i] = LeerArchivo(arregloFilas[i]);
				i++;
			}
		}
		return (arregloSMS);
	}

	
	
	public static void EscribirKmlRecorrido(ArrayList<GeoPosition> Listapuntos, String nombreKMLRecorrido, String nombreKML) {
		File file = null;
		// With no points nothing is written, and any existing route file is left as is.
		if (Listapuntos == null || Listapuntos.size()==0){
			return;
		}
			
		StringBuilder recorridoFinal  = new StringBuilder();
		
		if (nombreKMLRecorrido != ""){
			file = new File(PATH_APPDIRs+PATH_APPDIR,nombreKMLRecorrido+".kml");
			recorridoFinal.append("<?xml version='1.0' encoding='UTF-8'?>");
			recorridoFinal.append("<kml xmlns='http://earth.google.com/kml/2.1'>");
			recorridoFinal.append("<Document>");
			recorridoFinal.append("<Folder><name>" + FolderRecorrido + "</name>");
			recorridoFinal.append("<Placemark>");
			recorridoFinal.append("<name>" + (Util.convertirAString(R.string.my_phone_route)) +"</name>");
			recorridoFinal.append("<visibility>1</visibility><open>0</open>");
			recorridoFinal.append("<Style><LineStyle>"); 
			recorridoFinal.append("<color>ffff0000</color>");
			recorridoFinal.append("<width>3.5</width>");
			recorridoFinal.append("</LineStyle></Style>");
			recorridoFinal.append("<LineString><extrude>1</extrude><tessellate>1</tessellate>");
			recorridoFinal.append("<coordinates>");
			
			boolean primero = true;
			StringBuilder coordenadas  = new StringBuilder();
			
			for (int i=0; i<Listapuntos.size(); i++){
	    		// A point counts as zero only when the text of both lat and lon is exactly "0". A
	    		// value written as "0.0" is kept.
	    		if (!String.valueOf(Listapuntos.get(i).getLat()).equals("0") || !String.valueOf(Listapuntos.get(i).getLon()).equals("0")){
	    			if(primero){
	 	    			// KML tuples go longitude first, then latitude, then altitude, and are
	 	    			// separated by a space.
	 	    			coordenadas.append((Listapuntos.get(i).getLon() + "," + Listapuntos.get(i).getLat() + ",2357"));
	 	    			primero = false;
	 	    		}else{
	 	    			coordenadas.append(" " + Listapuntos.get(i).getLon() + "," + Listapuntos.get(i).getLat() + ",2357");
	 	    		}
	    		}
    		}
			recorridoFinal.append(coordenadas);
			recorridoFinal.append("</coordinates></LineString>");
			recorridoFinal.append("</Placemark>");
			recorridoFinal.append("</Folder>");
			recorridoFinal.append("</Document></kml>");
		}
		
		try {
			FileWriter fwriter = new FileWriter(file,false);
			
			double available_size_external = 0;
			try{
				available_size_external = Util.getAvailableExternalMemorySize() ;
			}catch(Exception e){}
			
			// If getAvailableExternalMemorySize throws, the value stays 0 and the low-space branch
			// runs. The FileWriter above was opened without append, so an existing route file is
			// already emptied whichever branch runs.
			if(available_size_external > 10000){ // comprueba que haya espacio suficiente en la memoria externa
					BufferedWriter out = new BufferedWriter(fwriter);
					out.write(recorridoFinal.toString()); 
					out.flush();
					out.close();
			}else{ // sin espacio suficiente: se borran los puntos guardados y los archivos kml
				try{
					// This removes every stored geopoint and every .kml file in PATH_APPDIR, not
					// only this route's file.
					DatabaseManager manager = DatabaseManager.getInstance();
					manager.deleteAllGeopoints();
					FileManager.eliminarTodosArchivos("kml");
				}catch(Exception e){
					e.printStackTrace();
				}
				fwriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public static void EscribirKmlPunto(String nombreKML, ArrayList<GeoPosition> Listapuntos) {
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		long id=0;
		
		String latSaved = "", longSaved = "", loc_latSavedOld = "", loc_longSavedOld = "", loc_latSavedPost = "", loc_longSavedPost = "";
		String FechaDesde="", FechaHasta="";
		
		if (Listapuntos != null && Listapuntos.size() != 0 && nombreKML != ""){
			
			File file = new File(PATH_APPDIRs+PATH_APPDIR,nombreKML+".kml");
			StringBuilder puntoFinal = new StringBuilder();
			
			puntoFinal.append("<?xml version='1.0' encoding='UTF-8'?>");
			puntoFinal.append("<kml xmlns='http://earth.google.com/kml/2.1'>");
			puntoFinal.append("<Document>");
			puntoFinal.append("<Folder><name>" + FolderKml + "</name>");
			
			// contDebug also bounds the rebuild loop in the catch below.
			int contDebug = 0; // último índice procesado, usado si ocurre una excepción
			try{
				String horacompleta;
				for (int i = 0; i < Listapuntos.size(); i++) {
					contDebug = i;
					// Verificamos que los puntos el proximo no sea igual al siguiente (si es igual lo omite)
					if (i< Listapuntos.size() -1){
						if (!Listapuntos.get(i+1).getLat().equals("0") || !String.valueOf(Listapuntos.get(i+1).getLon()).equals("0")){
				    		loc_latSavedPost = String.valueOf(Listapuntos.get(i+1).getLat());
				        	loc_longSavedPost = String.valueOf(Listapuntos.get(i+1).getLon());
						}
					}
					if (!loc_latSavedPost.equals(latSaved) || !loc_longSavedPost.equals(longSaved)){
						// verificar que almenos el padre de lat y lon sea diferente a cero
						if(i>0){
							if (!String.valueOf(Listapuntos.get(i-1).getLat()).equals("0") || !String.valueOf(Listapuntos.get(i-1).getLon()).equals("0")){
								loc_latSavedOld = String.valueOf(Listapuntos.get(i-1).getLat());
								loc_longSavedOld = String.valueOf(Listapuntos.get(i-1).getLon());
							}							
						}
						
						
						//asignamos los limites del rango entre el punto inicial y final
						if (id==0){
							if (!String.valueOf(Listapuntos.get(i).getLat()).equals("0") || !String.valueOf(Listapuntos.get(i).getLon()).equals("0")){
					        	latSaved = String.valueOf(Listapuntos.get(i).getLat());
					        	longSaved = String.valueOf(Listapuntos.get(i).getLon());
							}							
							loc_latSavedOld = latSaved;
							loc_longSavedOld = longSaved;
							
							// obtenemos la fecha local en milisegundos para ser posteriormente formateada
							horacompleta = Listapuntos.get(i).getDate();
				            // getDate must hold epoch milliseconds as digits. Anything else throws
				            // NumberFormatException, which sends control to the rebuild in the
				            // catch. The text is formatted in the device's default time zone.
				            FechaDesde = dateFormat.format(new Date(Long.valueOf(horacompleta)));
							id++;
						}				        
				        
						// verifica que lat y lon hayan cambiado respecto al punto guardado
				        if (!latSaved.equals(loc_latSavedOld) && !longSaved.equals(loc_longSavedOld)){
				        	
				        	// validar que el el campo lat y lon no sea Cero (de ser asin no lo crea en el KML)
				        	if (!String.valueOf(Listapuntos.get(i).getLat()).equals("0") || !String.valueOf(Listapuntos.get(i).getLon()).equals("0")){
				        		// obtenemos la fecha local en milisegundos para ser posteriormente formateada
				        		horacompleta = Listapuntos.get(i).getDate();
				    			FechaHasta = dateFormat.format(new Date(Long.valueOf(horacompleta)));
					        	id=0;
					        	// The placemark id is the current index, but its coordinates and
					        	// Id. Points come from the previous point i-1. FechaHasta comes
					        	// from the current one.
					        	puntoFinal.append("<Placemark id='"+i+"'>" );
					        	puntoFinal.append("<name>" + (Util.convertirAString(R.string.my_phone)) + "-" + FechaDesde);
					        	puntoFinal.append("</name> <description> - Id. Points: " + 
					        		Listapuntos.get(i-1).getGeoPositionId() +
					        		" - Arrival Time: " + FechaDesde +
					        		" - End Time: " + FechaHasta + " </description>");
					        	puntoFinal.append( "<LookAt><longitude>" + loc_longSavedOld + "</longitude><latitude>" + loc_latSavedOld + " </latitude><altitude>0</altitude>");
					        	puntoFinal.append( " <range>5000</range> <tilt>1</tilt><heading>1</heading></LookAt> ");
					        	puntoFinal.append( "<Style><BalloonStyle><color>ffffffff</color></BalloonStyle> <IconStyle><color> ff" );
					        	puntoFinal.append("ffffff");
					        	puntoFinal.append("</color> <colorMode>normal</colorMode><scale>1.1</scale><Icon> <href>./icon.png </href></Icon></IconStyle></Style>" + 
					            "<Point><altitudeMode>clampToGround</altitudeMode><coordinates> ");
					        	puntoFinal.append(Listapuntos.get(i-1).getLon() +", "+ Listapuntos.get(i-1).getLat());
					        	puntoFinal.append("</coordinates></Point></Placemark>");
				        	}
				        }
					}
				}
				puntoFinal.append("</Folder>");
				puntoFinal.append("</Document></kml>");
			}catch(Exception e){
				// En caso de excepcion se regenera el KML solo hasta el punto i - 2
				int puntoSize = puntoFinal.length();
				puntoFinal.delete(0,puntoSize);

				FechaDesde = "";
				id = 0;
				latSaved = longSaved = loc_latSavedOld = loc_longSavedOld = loc_latSavedPost = loc_longSavedPost = "";
				
				puntoFinal.append("<?xml version='1.0' encoding='UTF-8'?>");
				puntoFinal.append("<kml xmlns='http://earth.google.com/kml/2.1'>");
				puntoFinal.append("<Document>");
				puntoFinal.append("<Folder><name>" + FolderKml + "</name>");
				

				String horacompleta;				
				
				// Example: a failure at contDebug = 10 rebuilds from points 0 to 7. FechaDesde, id,
				// latSaved, longSaved and the loc_* values are cleared before this pass, and an
				// exception thrown here leaves the method.
				for (int i = 0; i < contDebug-2; i++) {
					// Verificamos que los puntos el proximo no sea igual al siguiente (si es igual lo omite)
					if (i< Listapuntos.size() -1){
						if (!Listapuntos.get(i+1).getLat().equals("0") || !String.valueOf(Listapuntos.get(i+1).getLon()).equals("0")){
				    		loc_latSavedPost = String.valueOf(Listapuntos.get(i+1).getLat());
				        	loc_longSavedPost = String.valueOf(Listapuntos.get(i+1).getLon());
						}
					}
					if (!loc_latSavedPost.equals(latSaved) || !loc_longSavedPost.equals(longSaved)){
						// verificar que almenos el padre de lat y lon sea diferente a cero
						if(i>0){
							if (!String.valueOf(Listapuntos.get(i-1).getLat()).equals("0") || !String.valueOf(Listapuntos.get(i-1).getLon()).equals("0")){
								loc_latSavedOld = String.valueOf(Listapuntos.get(i-1).getLat());
								loc_longSavedOld = String.valueOf(Listapuntos.get(i-1).getLon());
							}							
						}
						
						
						//asignamos los limites del rango entre el punto inicial y final
						if (id==0){
							if (!String.valueOf(Listapuntos.get(i).getLat()).equals("0") || !String.valueOf(Listapuntos.get(i).getLon()).equals("0")){
					        	latSaved = String.valueOf(Listapuntos.get(i).getLat());
					        	longSaved = String.valueOf(Listapuntos.get(i).getLon());
							}							
							loc_latSavedOld = latSaved;
							loc_longSavedOld = longSaved;
							
							// obtenemos la fecha local en milisegundos para ser posteriormente formateada
							horacompleta = Listapuntos.get(i).getDate();
				            FechaDesde = dateFormat.format(new Date(Long.valueOf(horacompleta)));
							id++;
						}				        
				        
						// verifica que lat y lon hayan cambiado respecto al punto guardado
				        if (!latSaved.equals(loc_latSavedOld) && !longSaved.equals(loc_longSavedOld)){
				        	
				        	// validar que el el campo lat y lon no sea Cero (de ser asin no lo crea en el KML)
				        	if (!String.valueOf(Listapuntos.get(i).getLat()).equals("0") || !String.valueOf(Listapuntos.get(i).getLon()).equals("0")){
				        		// obtenemos la fecha local en milisegundos para ser posteriormente formateada
				        		horacompleta = Listapuntos.get(i).getDate();
				    			FechaHasta = dateFormat.format(new Date(Long.valueOf(horacompleta)));
					        	id=0;
					        	puntoFinal.append("<Placemark id='"+i+"'>" );
					        	puntoFinal.append("<name>" + (Util.convertirAString(R.string.my_phone)) + "-" + FechaDesde);
					        	puntoFinal.append("</name> <description> - Id. Points: " + 
					        		Listapuntos.get(i-1).getGeoPositionId() +
					        		" - Arrival Time: " + FechaDesde +
					        		" - End Time: " + FechaHasta + " </description>");
					        	puntoFinal.append( "<LookAt><longitude>" + loc_longSavedOld + "</longitude><latitude>" + loc_latSavedOld + " </latitude><altitude>0</altitude>");
					        	puntoFinal.append( " <range>5000</range> <tilt>1</tilt><heading>1</heading></LookAt> ");
					        	puntoFinal.append( "<Style><BalloonStyle><color>ffffffff</color></BalloonStyle> <IconStyle><color> ff" );
					        	puntoFinal.append("ffffff");
					        	puntoFinal.append("</color> <colorMode>normal</colorMode><scale>1.1</scale><Icon> <href>./icon.png </href></Icon></IconStyle></Style>" + 
					            "<Point><altitudeMode>clampToGround</altitudeMode><coordinates> ");
					        	puntoFinal.append(Listapuntos.get(i-1).getLon() +", "+ Listapuntos.get(i-1).getLat());
					        	puntoFinal.append("</coordinates></Point></Placemark>");
				        	}
				        }
					}
				}
				puntoFinal.append("</Folder>");
				puntoFinal.append("</Document></kml>");				
			}
			
			// ----------------- Final Kml ----------------
			
			try {
					// Replaces any previous file of the same name; write errors are ignored.
					FileWriter fwriter = new FileWriter(file,false);
					BufferedWriter out = new BufferedWriter(fwriter);
	    			out.write(puntoFinal.toString()); 
	    			out.flush();
	    			out.close();
			} catch (Exception e) {
			}
		}
	}
    
    public static void FileCopy(String ORIGINAL, String DUPLICADO){
		try {
			File f1 = new File(ORIGINAL);
			File f2 = new File(DUPLICADO);
			// DUPLICADO is overwritten, not appended to; any I/O error is ignored.
			FileInputStream in = new FileInputStream(f1);

			//For Overwrite the file.
			FileOutputStream out = new FileOutputStream(f2);

			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file, which ends the loop.
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
		catch (IOException e) {
		}		
	}
    
    public static int guardaLog(String MSG, String TAG2){
		
		// TOGGLE DEBUG MODE
		if (!MainActivity.isDebug){
			System.out.println(TAG2 + " | GUARDALOG | " + MSG);
			return 0;
		}
    	
		int resultado = 1;
		Date dNow = new Date(System.currentTimeMillis());
		if (checkExternalMedia()){
			File root = Environment.getExternalStorageDirectory();
			try {
				File newDir = new File(PATH_APPDIRs+PATH_APPDIR);
				Log.d("MAKE DIR", ""+newDir.mkdirs());
				newDir.mkdirs();
			}catch (Exception e) {
				Log.d("MAKE DIR",e.getMessage().toString());
				return -2;
			}
			try {
				if (root.canWrite()){
					File myFile = new File(PATH_APPDIRs+PATH_APPDIR,FILENAME_LOGERROR);
					FileWriter fwriter = new FileWriter(myFile,true);
					BufferedWriter out = new BufferedWriter(fwriter);
    				// If formateaFecha throws ParseException, the line is not written and the
    				// result stays 1. The FileWriter may already have created the log file by
    				// then.
    				out.write(TAG2 +" | "+ Util.formateaFecha(dNow) + " | " + MSG + "\r\n" ); 
    				out.flush();
    				out.close();				
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.i(TAG1, "******* File not found. Did you" +
						" add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
				resultado =  -3;
			} catch (IOException e) {
				e.printStackTrace();
				resultado = -4;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			resultado = -1;
		} 
		return resultado;
	}

}
