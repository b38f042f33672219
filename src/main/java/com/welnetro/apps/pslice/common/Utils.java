package com.welnetro.apps.pslice.common;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.welnetro.apps.pslice.engine.PSliceMgr;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * Returns a Uri for a new timestamped JPEG in the PSlice folder on external storage, or null
	 * when that folder cannot be created.
	 */
	public static Uri getOutputMediaFile(){
	    // To be safe, you should check that the SDCard is mounted
	    // using Environment.getExternalStorageState() before doing this.

	    File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), 
	    								"PSlice");     
	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            PLog.d("PSlice", "Failed to create directory");
	            return null;
	        }
	    }
	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // Names follow IMG_yyyyMMdd_HHmmss.jpg, so two calls within the same second share a base
	    // name; the _1 and _2 suffixes below separate them.
	    File mediaFile = new File(mediaStorageDir.getPath() + 
	    							File.separator + 
	    							"IMG_"+ timeStamp + ".jpg");
	    if (mediaFile.exists()) {
	    	//To prevent collision we generate different filename
	    	mediaFile = new File(mediaStorageDir.getPath() + 
	    			File.separator + 
	    			"IMG_"+ timeStamp + "_1" + ".jpg");
	    	if (mediaFile.exists()) {
		    	//To prevent collision we generate third different filename
		    	mediaFile = new File(mediaStorageDir.getPath() + 
		    			File.separator + 
		    			"IMG_"+ timeStamp + "_2" + ".jpg");
	    	}
	    }

	    return Uri.fromFile(mediaFile);
	}
	
	public static File getPSliceDir(){

	    File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), 
				"PSlice");     
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				PLog.d("PSlice", "Failed to create directory");
				return null;
			}
		}
		return mediaStorageDir;
	}


	/**
	 * Reads the DATA column for the Uri. A null cursor falls back to the Uri's own path, as for
	 * file Uris.
	 */
	public static String getRealPathFromURI(Uri contentUri, Activity act) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
        String fPath;
		if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            fPath = cursor.getString(column_index);
        } else {
        	fPath = contentUri.getPath();
        }
		return fPath;
    }
	
	/**
	 * Deletes children depth-first and then the path itself; only that last delete decides the
	 * result. A null listing returns true with nothing deleted.
	 */
	public static boolean deleteDirectory(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		return( path.delete() );
	}

	public static boolean deleteDirectory(String path) {
		return deleteDirectory(new File(path));
	}

	/**
	 * Computes the power-of-two sample size for loading the image at preview size
	 */
	public static int getLoadingSample(String fPath) {

		int sample = 1;
		int ms; 

    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	opts.inTempStorage = new byte[16*1024];
    	opts.inDither = false;
    	opts.inPurgeable = true;
    	opts.inInputShareable = true;
    	
    	//establish the size of the original picture
    	opts.inJustDecodeBounds = true;
    	// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are allocated.
    	BitmapFactory.decodeFile (fPath, opts);
    	int w = opts.outWidth;
    	int h = opts.outHeight;
    	
    	//set sampling factor
		ms = PSliceMgr.getCurrentConfig().getPreviewImgSize();
    	if (h > ms || w > ms) {
        	// The exponent is log2(longest side / ms) rounded to nearest. A 2400 px side with ms
        	// 600 gives 2^2 = 4. A 1000 px side gives 2^1 = 2, which loads at 500, below ms.
        	sample = (int) Math.pow(2, Math.round(Math.log(ms / (double) Math.max(h, w)) / Math.log(0.5)));
        }
		System.out.println("Calculated Image Loading Sample is: " + sample);
		return sample;
	}

}
