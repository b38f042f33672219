/*
 * Cuts a photo into a grid of pieces, pads each piece with a border, and writes the pieces as
 * numbered JPEGs plus a dated thumbnail into a freshly emptied folder. slice reads only the image
 * bounds to choose a path: exact 3:2 or 2:3 images go to nslice, which cuts grid by grid equal
 * pieces, and any other shape goes to sslice, which forces 4:6 or 6:4 pieces and adds a shorter
 * last row. Both paths reuse one piece bitmap and canvas for every slice, drawing the picture at
 * the border offset and then calling a border helper. The solid colours come from the shared
 * configuration in PSliceMgr.
 */
package com.welnetro.apps.pslice.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welnetro.apps.pslice.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Slicing engine for slicing the image
 */
public class SlicingEngine {	
	
	/**
	 *	Arrange params and call for dedicated slice method 
	 */
	public static void slice (String sfPath,
							String dfPath,
							int grid, 
							int borderPix, 
							int bColor, 
							boolean borderFill) throws Exception {
		int w = 0;
		int h = 0;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTempStorage = new byte[16 * 1024];
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		//establish the original picture size
		opts.inJustDecodeBounds = true;
		System.gc();
		BitmapFactory.decodeFile(sfPath, opts);
		w = opts.outWidth;
		h = opts.outHeight;

		// Cross-multiplied test for exactly 3:2 in either orientation, e.g. 3000x2000 gives 12000
		// == 12000, while 3000x2001 fails and goes to sslice.
		if ( (w * 4 == h * 6) || (w * 6 == h * 4) ) {
			SlicingEngine.nslice(sfPath, dfPath, grid, borderPix, bColor, borderFill);
		} else {
			SlicingEngine.sslice(sfPath, dfPath, grid, borderPix, bColor, borderFill);
		}
	}
	
	/**
	 * Slices non-standard ratio images
	 */
	public static void sslice (String sfPath,
			String dfPath,
			int grid, 
			int borderPix, 
			int bColor, 
			boolean borderFill) throws Exception {
		
		int xPix, yPix, xgrid, ygrid, hr, num;
		int w, h, ww, hh;
		Bitmap master,piece;
		RectF dstR;
		Rect srcR;
		Canvas pCanvas;
		File dir, slice, zf;
		FileOutputStream fos;
		
		
		try {	

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inTempStorage = new byte[1024 * 1024];
			opts.inDither = false;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
        	
			System.gc();
			// Full-size decode; every slice and the thumbnail are cut from this one bitmap, which
			// is recycled only after the last file is written.
			master = BitmapFactory.decodeFile (sfPath, opts);
	
			ww = master.getWidth();
			hh = master.getHeight();
			// Pieces keep the column width ww/grid and get a height that makes them 4:6 when the
			// grid cell is square or taller, 6:4 when it is wider. Example 1000x900 with grid 4:
			// w=250, h=225, so h becomes 250*4/6=166.
			w = ww / grid;			
			h = hh / grid;
			//force the 6:4 ratio on the slices, the last row takes the remainder
			xgrid = grid;
			if (w <= h ) {
				h = w * 6 / 4;
			} else {
				h = w * 4 / 6;
			}
			// Full-height rows plus one remainder row: in the example ygrid=900/166=5 and
			// hr=900-830=70, so ygrid becomes 6 and the last row is 70 pixels high.
			ygrid = hh / h;
			hr = hh - ygrid * h;
			if (hr != 0) {
				ygrid++;
			}
	    	
	    	// The border on the longer side of the piece is 1.5 times borderPix, e.g. borderPix 10
	    	// on a 250x166 piece gives xPix 15 and yPix 10.
	    	xPix = borderPix;
	    	yPix = borderPix;
	    	if (h > w) {
	    		//portrait - side on longer
	    		yPix = (int)(xPix * 6f/4f);
	    	} else {
	    		//landscape
	    		xPix = (int)(yPix * 6f/4f);
	    	}
	    	
			System.gc();
			// One output bitmap holds the piece plus a border on each side and is reused for every
			// slice; dstR places the picture inside the border.
			piece = Bitmap.createBitmap (w + xPix * 2, h + yPix * 2, Bitmap.Config.ARGB_8888);
        	piece.setDensity (master.getDensity());
        	pCanvas = new Canvas();
        	pCanvas.setBitmap(piece);

        	dstR = new RectF(xPix, yPix, w + xPix, h + yPix); 
        	
        	// An existing output folder is removed with its contents and then recreated, so no
        	// slices from an earlier run remain; mkdir creates only the last path level.
        	dir = new File(dfPath);
        	if (dir.exists()) {
        		Utils.deleteDirectory(dir);
        	}
        	dir.mkdir();
	
	        num = 0;
	        // Every row except the last is cut here at full height, and files are numbered from
	        // slice_1 left to right, top to bottom.
	        for (int y = 0; y < ygrid - 1; y++) {
	        	for (int x = 0; x < xgrid; x++) {
	        		srcR = new Rect(w * x,
			                        h * y,
			                        w * x + w,
			                        h * y + h);
	        		pCanvas.drawBitmap(master, srcR, dstR, null);
					// borderFill chooses between stretching the edge pixels outward and painting a
					// solid frame; with borderPix 0 there is no frame area to fill.
					if (borderPix > 0) {
						if (borderFill) {
							extendBitmapBorder(piece, pCanvas, xPix, yPix);
						} else {
							makePlainBorder(piece, pCanvas, xPix, yPix, bColor);
						}
            		}
	
					//create file                  		
					slice = new File(dfPath + "/" + "slice_" + (num + 1) + ".jpg");
					fos = new FileOutputStream(slice);
					// The stream is closed before the next piece is drawn over the same bitmap.
					piece.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
	        		System.gc();
	        		//for next slice
	        		num++;
	        	}
	        }
	        System.gc();
       		// The whole piece is cleared first because a shorter last row leaves part of the
       		// bitmap undrawn, which would otherwise still show the previous slice.
       		repaintImage(piece, pCanvas, bColor);
       		for (int x = 0; x < xgrid; x++) {
        		// With a remainder, source and destination shrink to hr rows and the rest of the
        		// piece keeps the cleared colour; without one, a full row is cut and dstR keeps
        		// its original size.
        		if (hr != 0) {
        			srcR = new Rect(w * x,
        							(ygrid - 1) * h,
        							w * x + w,
        							(ygrid - 1) * h + hr);
        			dstR = new RectF(xPix, yPix, w + xPix, hr + yPix); 
        		} else {
	        		srcR = new Rect(w * x,
	                        		(ygrid - 1) * h,
	                        		w * x + w,
	                        		(ygrid - 1) * h + h);
        		}
        		pCanvas.drawBitmap(master, srcR, dstR, null);
				if (borderPix > 0) {
					if (borderFill) {
						extendBitmapBorder(piece, pCanvas, xPix, yPix);
					} else {
						makePlainBorder(piece, pCanvas, xPix, yPix, bColor);
					}
        		}

				// Numbering continues from the full rows, so the example writes slice_21 to
				// slice_24 here.
				slice = new File(dfPath + "/" + "slice_" + (num + 1) + ".jpg");
				fos = new FileOutputStream(slice);
				piece.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
        		System.gc();
        		//for next slice
        		num++;
        	}
       		//thumbnail
       		Bitmap b = getThumbnail(master);  
        	// The thumbnail name carries the date and the grid actually produced, e.g.
        	// thumb_yyyy.MM.dd_4x6.jpg for the example.
        	String tName = dfPath + File.separator + "thumb_";
       		Date currentDate = new Date();
        	tName += new SimpleDateFormat("yyyy.MM.dd").format(currentDate);
        	tName += "_" + (xgrid) + "x" + ygrid; 
        	slice = new File(tName + ".jpg");
        	slice.createNewFile();
        	fos =new FileOutputStream(slice);

        	b.compress(Bitmap.CompressFormat.JPEG, 100, fos);        
        	fos.close();
        	b.recycle();
       		System.out.println ("Storing the thumbnail to: " + tName);
		
			//remove the previous archive
			zf = new File(dfPath + ".zip");
			if (zf.exists()) zf.delete();
			piece.recycle();
			master.recycle();
	        System.gc();

		} catch (Exception e) {
			// Any failure is rethrown unchanged to the caller.
			throw e; 
		}
	}
	
	/**
	 * Slices standard ratio images
	 */
	public static void nslice (String sfPath,
								String dfPath,
								int grid, 
								int borderPix, 
								int bColor, 
								boolean borderFill) throws Exception
	{
    	int xPix, yPix, num;
		int w, h;
    	Bitmap master,piece;
    	RectF dstR;
    	Rect srcR;
    	Canvas pCanvas;
    	File dir, slice, zf;
    	FileOutputStream fos;
    	
		
		try {	

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTempStorage = new byte[1024 * 1024];
			opts.inDither = false;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
        	
			System.gc();
			master = BitmapFactory.decodeFile (sfPath, opts);
	
			// Integer division drops any right and bottom remainder; 3000x2000 with grid 4 gives
			// 750x500 pieces, while a 3001-pixel width would lose one column.
			w = master.getWidth() / grid;			
			h = master.getHeight() / grid;
	
	    	xPix = borderPix;
	    	yPix = borderPix;
	    	if (h > w) {
	    		//portrait - side on longer
	    		yPix = (int)(xPix * 6f/4f);
	    	} else {
	    		//landscape
	    		xPix = (int)(yPix * 6f/4f);
	    	}
	    	
			System.gc();	
			// This path uses RGB_565 for the piece, unlike the ARGB_8888 piece in sslice; with
			// borderPix 10 the example piece is 780x520.
			piece = Bitmap.createBitmap (w + 2 * xPix, h + 2 * yPix, Bitmap.Config.RGB_565);
        	piece.setDensity (master.getDensity());
        	pCanvas = new Canvas();
        	pCanvas.setBitmap(piece);

        	dstR = new RectF(xPix, yPix, w + xPix, h + yPix); 
        	
        	dir = new File(dfPath);
        	if (dir.exists()) {
        		Utils.deleteDirectory(dir);
        	}
        	dir.mkdir();
	
	        num = 0;
	        // Exactly grid*grid slices are written, e.g. 16 files for grid 4.
	        for (int y = 0; y < grid; y++) {
	        	for (int x = 0; x < grid; x++) {
	        		srcR = new Rect(w * x,
			                        h * y,
			                        w * x + w,
			                        h * y + h);
	        		pCanvas.drawBitmap(master, srcR, dstR, null);
					if (borderPix > 0) {
						if (borderFill) {
							extendBitmapBorder(piece, pCanvas, xPix, yPix);
						} else {
							makePlainBorder(piece, pCanvas, xPix, yPix, bColor);
						}
            		}
	
					//create file                  		
					slice = new File(dfPath + File.separator + "slice_" + (num + 1) + ".jpg");
					slice.createNewFile();
					fos =new FileOutputStream(slice);
					piece.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
	        		System.gc();

	        		//for next slice
	        		num++;
	        		
	        	}
	        }
	        
       		//thumbnail
       		Bitmap b = getThumbnail(master);  
        	String tName = dfPath + File.separator + "thumb_";
       		Date currentDate = new Date();
        	tName += new SimpleDateFormat("yyyy.MM.dd").format(currentDate);
        	tName += "_" + (grid) + "x" + grid; 
        	slice = new File(tName + ".jpg");
        	slice.createNewFile();
        	fos =new FileOutputStream(slice);

        	b.compress(Bitmap.CompressFormat.JPEG, 100, fos);        
        	fos.close();
        	b.recycle();
       		System.out.println ("Storing the thumbnail to: " + tName);
		
			//remove the previous archive
			zf = new File(dfPath + ".zip");
			if (zf.exists()) zf.delete();
			piece.recycle();
			master.recycle();
	        System.gc();

		} catch (Exception e) {
			throw e; 
		}
	}

	/**
	 * Fill image with predefined colour chosen by user
	 */
	public static void repaintImage (Bitmap source, Canvas canvas, int color)
	{
    	int neww, newh;
    	int [] ls;
    	
    	// Builds a pixel array the size of the whole bitmap in the configured colour and draws it
    	// at the origin, covering every pixel.
    	neww = source.getWidth();
		newh = source.getHeight();
		ls = new int [neww * newh];
		for (int i = 0; i < ls.length; i++) {
			ls [i] = PSliceMgr.getCurrentConfig().getColor();
		}
		canvas.drawBitmap (ls, 0, neww, 0, 0, neww, newh, false, null);
	}
	
	/**
	 * Make plain colored border on given image
	 */
	public static void makePlainBorder (Bitmap source,
										Canvas canvas, 
										int xPix, 
										int yPix,
										int color)
	{
    	int neww, newh;
    	int [] ls;
    	
    	// Two strips xPix wide cover the left and right edges at full height, then two strips yPix
    	// high cover the top and bottom at full width, so the corners are painted twice.
    	neww = source.getWidth();
		newh = source.getHeight();
		//left & right
		ls = new int [xPix * newh];
		for (int i = 0; i < ls.length; i++) {
			ls [i] = PSliceMgr.getCurrentConfig().getColor();
		}
		canvas.drawBitmap (ls, 0, xPix, 0, 0, xPix, newh, false, null);
		canvas.drawBitmap (ls, 0, xPix, neww - xPix, 0, xPix, newh, false, null);
	
		//top & bottom
		ls = new int [neww * yPix];
		for (int i = 0; i < ls.length; i++) {
			ls [i] = PSliceMgr.getCurrentConfig().getColor();
		}
		canvas.drawBitmap (ls, 0, neww, 0, 0, neww, yPix, false, null);
		canvas.drawBitmap (ls, 0, neww, 0, newh - yPix, neww, yPix, false, null);
	}

	/**
	 * Create a border on given image by extending its edges to outer side
	 */
	public static void extendBitmapBorder(Bitmap source,
									Canvas canvas, 
									int xPix, 
									int yPix)
	{
    	int w, h;
    	int [] ls, rs, ts, bs, cor;
    	
    	// The inner picture size is recovered from the bitmap size minus the borders, so the
    	// caller must pass the same xPix and yPix that were used to build the piece.
    	w = source.getWidth() - 2 * xPix;
		h = source.getHeight() - 2 * yPix;
	
		//left
		ls = new int [h];
		// A stride of 1 reads one pixel per row, which gives the first picture column; that column
		// is drawn xPix times to fill the left strip.
		source.getPixels(ls, 0, 1, xPix, yPix, 1, h);
		for (int i = 0; i < xPix; i++) {
			canvas.drawBitmap(ls, 0, 1, i, yPix, 1, h, false, null);
		}
		//right
		rs = new int [h];
		// The last picture column is copied into each of the xPix columns to its right.
		source.getPixels(rs, 0, 1, xPix + w - 1, yPix, 1, h);
		for (int i = 0; i < xPix; i++) {
			canvas.drawBitmap(rs, 0, 1, xPix + w + i, yPix, 1, h, false, null);
		}
		//top
		ts = new int [w];
		// The top picture row is repeated yPix times above the picture, and the bottom row is
		// repeated below it in the same way.
		source.getPixels(ts, 0, w, xPix, yPix, w, 1);
		for (int i = 0; i < yPix; i++) {
			canvas.drawBitmap (ts, 0, w, xPix, i, w, 1, false, null);
		}
		//bottom
		bs = new int [w];
		source.getPixels(bs, 0, w, xPix, yPix + h - 1, w, 1);
		for (int i = 0; i < yPix; i++) {
			canvas.drawBitmap (bs, 0, w, xPix, h + yPix + i, w, 1, false, null);
		}
		
		//top left corner
		cor = new int [xPix * yPix];
		for (int i = 0; i < cor.length; i++) {
			cor [i] = source.getPixel(xPix, yPix);
		}
		canvas.drawBitmap(cor, 0, xPix, 0, 0, xPix, yPix, false, null);
	
		//top right corner
		for (int i = 0; i < cor.length; i++) {
			cor [i] = source.getPixel(xPix + w - 1, yPix);
		}
	    canvas.drawBitmap(cor, 0, xPix, w + xPix, 0, xPix, yPix, false, null);
	    
		//bottom left corner
		    for (int i = 0; i < cor.length; i++) {
			cor [i] = source.getPixel(xPix , yPix + h - 1);
		}
	    canvas.drawBitmap(cor, 0, xPix, 0, h + yPix, xPix, yPix, false, null);
	
		//bottom right corner
		for (int i = 0; i < cor.length; i++) {
			cor [i] = source.getPixel(xPix + w - 1, yPix + h - 1);
		}
		canvas.drawBitmap(cor, 0, xPix, w + xPix, h + yPix, xPix, yPix, false, null);
	}
	
	/**
	 * Scales the image down to fit into 100 x 70 keeping its ratio
	 * @param master Bitmap
	 * @return the scaled bitmap
	 */
	public static Bitmap getThumbnail (Bitmap master)
	{
    	int w, h;
    	float sw, sh;
    	Matrix m;
    	Bitmap b;
    	
		w = master.getWidth();
		h = master.getHeight();
	
		//100 x 70

		sw = ((float) 100) / w;
		sh = ((float) 70) / h;
	
		if (sw > sh) sw = sh; else sh = sw;
	
		m = new Matrix();
		m.setScale(sw, sh);			
		b = Bitmap.createBitmap(master, 0, 0, w, h, m, false);
		return b;
	}
	
}
