/*
 * Runs the image-slicing screen. Its buttons load a picture from the camera or the gallery, set
 * the grid, border width and border colour in the shared configuration from PSliceMgr, and start a
 * slice in the background. onActivityResult and reloadPreview both decode the chosen file path
 * with a downsampled BitmapFactory call into the R.id.img preview. The Slice button starts
 * SlicingTask only once that preview holds a bitmap. The configuration object is passed across
 * recreation through onRetainNonConfigurationInstance, and the pending camera URI through the
 * saved Bundle.
 */
package com.welnetro.apps.pslice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnetro.apps.pslice.common.ColorSelectorDialog;
import com.welnetro.apps.pslice.common.ColorSelectorDialog.OnColorSelectListener;
import com.welnetro.apps.pslice.common.CurrentConfig;
import com.welnetro.apps.pslice.common.PLog;
import com.welnetro.apps.pslice.common.Utils;
import com.welnetro.apps.pslice.engine.PSliceMgr;
import com.welnetro.apps.pslice.engine.SlicingEngine;

import java.io.File;

public class MainActivity extends Activity {

	/**
	 * Request codes that let onActivityResult tell a camera result (2) from a gallery result (1),
	 * so the two must stay different.
	 */
	final int PICK_CAM_IMAGE = 2;
	final int PICK_IMAGE = 1;
	/**
	 * Lets the anonymous listeners pass the activity where a Context is needed, because inside
	 * them this means the listener.
	 */
	final MainActivity context = this;
	/**
	 * The one spinner shared by every SlicingTask; onPreExecute shows it, and onPostExecute or
	 * onDestroy dismisses it.
	 */
	ProgressDialog mDialog;
	/**
	 * Destination handed to the camera app; onCreate reads it back from the Bundle if the activity
	 * is recreated while the camera is open.
	 */
	public Uri cameraImgUri;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = this.getWindow();
		// requestFeature has to run before setContentView below, or the window throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}

		// The spinner cannot be cancelled, so the user waits until SlicingTask.onPostExecute
		// dismisses it, or onDestroy does when the screen goes away.
		mDialog.setCancelable(false);
		mDialog.setMessage("Slicing Image... Please wait..");
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setIndeterminate(true);
		
		setContentView(R.layout.canvas);
		// Preferences are loaded only on a fresh start; on recreation only the camera URI is read
		// from the Bundle, and the settings come from the retained object below.
		if (savedInstanceState == null) {
			PSliceMgr.loadOptions(PreferenceManager.getDefaultSharedPreferences(this), this);
		} else {
			cameraImgUri = savedInstanceState.getParcelable("cameraImgUri");
		}
		// Non-null only when the activity is rebuilt after a configuration change; it is the
		// object returned by onRetainNonConfigurationInstance, and installing it before
		// reloadPreview keeps the same image and settings.
		CurrentConfig cConfig = (CurrentConfig) getLastNonConfigurationInstance();
		if (cConfig != null){
			PSliceMgr.setCurrentConfig(cConfig);
			reloadPreview();
		}
		else if (PSliceMgr.getCurrentConfig().getImgPath() != null) {
			// With no retained object, a path already present in the current configuration is
			// still shown again.
			reloadPreview();
		}

		final Button button = findViewById(R.id.loadCamera);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PackageManager mgr = getPackageManager();
				// Without the camera feature no capture intent is sent; a toast explains why
				// instead.
				if (mgr.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
					try {
						Intent intent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						// The output URI is kept in a field, saved with the instance state, because
						// some camera apps return no data intent when EXTRA_OUTPUT is set.
						// onActivityResult then falls back to this URI.
						cameraImgUri = Utils.getOutputMediaFile();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
						startActivityForResult(intent, PICK_CAM_IMAGE);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), e.getMessage(),
								Toast.LENGTH_LONG).show();
						PLog.pst(e);
					}
				} else {
					Toast.makeText(getApplicationContext(), "No Camera found.",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		final Button exitButton = findViewById(R.id.exitMain);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		final Button loadGallery = findViewById(R.id.loadGallery);
		loadGallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// The chooser lists apps that return image content, and the result arrives in
					// onActivityResult under PICK_IMAGE.
					startActivityForResult(Intent.createChooser(intent,
							"Select image"), PICK_IMAGE);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
					PLog.pst(e);
				}
			}
		});

		final Button loadInternet = findViewById(R.id.loadInternet);
		loadInternet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(),
						"Not Supported yet.. ", Toast.LENGTH_LONG)
						.show();
			}
		});

		final Button loadHelp = findViewById(R.id.loadHelp);
		loadHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts the help screen by explicit package and class name.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClassName("com.welnetro.apps.pslice",
						"com.welnetro.apps.pslice.HelpActivity");
				startActivity(intent);
			}
		});

		final Button slice = findViewById(R.id.slice);
		slice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					ImageView img = context.getImgView();
					// The bitmap in the preview is the test that an image has been loaded. The
					// cast holds because setImageBitmap installs a BitmapDrawable.
					if (img.getDrawable() == null
							|| ((BitmapDrawable) img.getDrawable()).getBitmap() == null) {
						Toast.makeText(getApplicationContext(),
								"Please select Image to be Sliced first.",
								Toast.LENGTH_LONG).show();
					} else {
						(new SlicingTask()).execute();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
					PLog.pst(e);
				}
			}
		});

		final Button selectGrid = findViewById(R.id.selectGrid);
		selectGrid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);

					alert.setTitle("Enter Grid Value");

					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.VERTICAL);

					final TextView tv = new TextView(context);

					tv.setText("Current Value: "
							+ PSliceMgr.getCurrentConfig().getGrid());

					// Set an EditText view to get user input
					final EditText input = new EditText(context);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					// Allow a single digit only.
					InputFilter[] filterArray = new InputFilter[2];
					// The length filter allows one character and the digits filter drops anything
					// but 0-9, so parseInt always gets a non-negative number.
					filterArray[0] = new InputFilter.LengthFilter(1);
					filterArray[1] = DigitsKeyListener.getInstance();
					input.setFilters(filterArray);
					input.setKeyListener(DigitsKeyListener.getInstance());

					layout.addView(tv);
					layout.addView(input);

					alert.setView(layout);

					alert.setCancelable(true);

					alert.setPositiveButton("Set Grid",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String value = input.getText().toString();
									if (value != null && !value.equals("")) {
										int val = Integer.parseInt(value);
										// Values 0 and 1 are refused, so a stored grid is between
										// 2 and 9; for example, typing 1 shows a toast and leaves
										// the grid unchanged.
										if (val <= 1) {
											dialog.dismiss();
											Toast.makeText(
													getApplicationContext(),
													"Please reconsider Grid Value.",
													Toast.LENGTH_LONG).show();
										} else {
											PSliceMgr
													.getCurrentConfig()
													.setGrid(
															val);
											System.out
													.println("user entered Grid size is: "
															+ value);
											dialog.dismiss();
										}
									} else {
										Toast.makeText(
												getApplicationContext(),
												"Please enter Grid Value.",
												Toast.LENGTH_LONG).show();
									}
								}
							});

					alert.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});

					alert.show();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
					PLog.pst(e);
				}
			}
		});

		final Button selectMargin = findViewById(R.id.selectMargin);
		selectMargin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					AlertDialog.Builder alert = new AlertDialog.Builder(context);

					alert.setTitle("Border Size in Pixels.");

					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.VERTICAL);

					final TextView tv = new TextView(context);

					tv.setText("Current Value: "
							+ PSliceMgr.getCurrentConfig().getBorderPix()
							+ " Pix");

					// Set an EditText view to get user input
					final EditText input = new EditText(context);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					// Allow at most two digits.
					InputFilter[] filterArray = new InputFilter[2];
					// Two digits let the user enter any border from 0 to 99 pixels.
					filterArray[0] = new InputFilter.LengthFilter(2);
					filterArray[1] = DigitsKeyListener.getInstance();
					input.setFilters(filterArray);
					input.setKeyListener(DigitsKeyListener.getInstance());

					layout.addView(tv);
					layout.addView(input);

					alert.setView(layout);

					alert.setCancelable(true);

					alert.setPositiveButton("Set Border",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String value = input.getText().toString();
									if (value != null && !value.equals("")) {
										int val = Integer.parseInt(value);
										if (val > 200) {
											dialog.dismiss();
											Toast.makeText(
													getApplicationContext(),
													"Border Size too big.",
													Toast.LENGTH_LONG)
													.show();
										} else {
											// Zero passes the check, so a border of 0 pixels can
											// be stored.
											PSliceMgr
													.getCurrentConfig()
													.setBorderPix(
															val);
											System.out
													.println("user entered Border size is: "
															+ value);
											dialog.dismiss();
										}
									} else {
										Toast.makeText(
												getApplicationContext(),
												"Please enter Border Size Value.",
												Toast.LENGTH_LONG).show();
									}
								}
							});

					alert.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});

					alert.show();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
					PLog.pst(e);
				}
			}
		});

		final Button selectBorder = findViewById(R.id.selectBorder);
		selectBorder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The colour picker is offered only when the border is not set to be
					// stretched; otherwise a toast says so.
					if (PSliceMgr.getCurrentConfig().isBorderFill()) {
						Toast.makeText(getApplicationContext(),
								"Border is selected to be Stretched",
								Toast.LENGTH_LONG).show();
					} else {
						OnColorSelectListener lis = new OnColorSelectListener() {
							public void colorChanged(int color) {
								// Each colour the dialog reports goes straight into the shared
								// configuration, where SlicingTask reads it when a slice starts.
								PSliceMgr.getCurrentConfig().setColor(color);
							}
						};
						// The dialog opens on the colour currently stored.
						ColorSelectorDialog dialog = new ColorSelectorDialog(
								context, lis, PSliceMgr.getCurrentConfig()
										.getColor());
						dialog.show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
					PLog.pst(e);
				}
			}
		});
	}

	// Loads the image returned by the camera or the gallery picker.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_CAM_IMAGE) {
			if (resultCode == RESULT_OK) {
				try {
					Uri uri =null;
					// A URI returned in the result takes priority over the one stored in
					// cameraImgUri.
					if(data!=null && data.getData()!=null){
						uri = data.getData();
					}else{
						uri = cameraImgUri;
					}
					// The URI is turned into a file path because the configuration, the preview
					// decode and the slicing task all work from paths.
					String fPath = Utils.getRealPathFromURI(uri, this);
					ImageView img = findViewById(R.id.img);
					// The path is stored before decoding, so it stays set even if decoding fails,
					// and reloadPreview tries it again in onResume, which runs after this
					// callback.
					PSliceMgr.getCurrentConfig().setImgPath(fPath);
					System.gc();
					Options opts = new BitmapFactory.Options();
					// A 64 KB scratch buffer that the decoder uses while reading the file.
					opts.inTempStorage = new byte[64 * 1024];
					opts.inDither = false;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					// The sample size from Utils shrinks each side by that factor; for example, 4
					// turns a 4000x3000 photo into a 1000x750 preview.
					opts.inSampleSize = Utils.getLoadingSample(fPath);
					Bitmap master = BitmapFactory.decodeFile(fPath, opts);
					
					img.setImageBitmap(master);
					System.gc();
				} catch (OutOfMemoryError e) {
					// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
					// reach the user as a toast.
					Toast.makeText(
							this,
							"Problem in loading the Image from Camera.. Please try again: "
									+ e.getMessage(), Toast.LENGTH_LONG).show();
					PLog.pst(e);
				} catch (Exception e) {
					Toast.makeText(this,
							"Exception in loading the Image.. " + e.getMessage(),
							Toast.LENGTH_LONG).show();
					PLog.pst(e);
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Please try again..", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(this, "Please try again..", Toast.LENGTH_LONG)
						.show();
			}
		}
		// Checked after the camera branch rather than as an else-if; a request code can match only
		// one of the two.
		if (requestCode == PICK_IMAGE) {
			if (resultCode == RESULT_OK) {
				try {
					Uri uri = data.getData();
					String fPath = Utils.getRealPathFromURI(uri, this);
					ImageView img = findViewById(R.id.img);
					PSliceMgr.getCurrentConfig().setImgPath(fPath);
					System.gc();
					Options opts = new BitmapFactory.Options();
					opts.inTempStorage = new byte[64 * 1024];
					opts.inDither = false;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					opts.inSampleSize = Utils.getLoadingSample(fPath);
					Bitmap master = BitmapFactory.decodeFile(fPath, opts);
					img.setImageBitmap(master);
					System.gc();
				} catch (OutOfMemoryError e) {
					Toast.makeText(
							this,
							"Problem in loading the Image.. Please try again: "
									+ e.getMessage(), Toast.LENGTH_LONG).show();
					PLog.pst(e);
				} catch (Exception e) {
					Toast.makeText(this,
							"Exception in loading the Image.. " + e.getMessage(),
							Toast.LENGTH_LONG).show();
					PLog.pst(e);
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Please select again..", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(this, "Please select again..", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Looks the preview up on each call instead of keeping a reference.
	 */
	public ImageView getImgView() {
		return findViewById(R.id.img);
	}

	/**
	 * Work on the worker thread cannot show toasts, so errors are stored in fields and reported by
	 * onPostExecute on the UI thread.
	 */
	class SlicingTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Set for OutOfMemoryError, which onPostExecute reports with its own advice ahead of the
		 * general error flag.
		 */
		private boolean omError =false;
		private boolean error =false;
		private String errMsg ="";
		
		@Override
		protected Void doInBackground(Void... params) {
			// Every setting is read once here, so changes made in the dialogs while the slice runs
			// do not affect this run.
			String srcImgPath = PSliceMgr.getCurrentConfig().getImgPath();
			String imgName = PSliceMgr.getCurrentConfig().getImgName();
			// The output folder is the image name plus _pslice, under the slice directory from
			// Utils; for example, an image named photo gives photo_pslice.
			String destSliceDir = Utils.getPSliceDir() + File.separator+ imgName + "_pslice";
			int borderGrid = PSliceMgr.getCurrentConfig().getGrid();
			int bPix = PSliceMgr.getCurrentConfig().getBorderPix();
			boolean bFill = PSliceMgr.getCurrentConfig().isBorderFill();
			int bColor = PSliceMgr.getCurrentConfig().getColor();
			try {
				// Grid, border width, colour and stretch flag are passed as plain values, so the
				// engine never reads the configuration while the UI may change it.
				SlicingEngine.slice(srcImgPath, destSliceDir, borderGrid, bPix, bColor, bFill);
				System.gc();
			}
			catch (OutOfMemoryError e) {
				omError = true;
				errMsg = e.getMessage();
				PLog.pst(e);
			}
			catch (Exception e) {
				error = true;
				errMsg = e.getMessage();
				PLog.pst(e);
			}
			// The outcome is reported through the flags, so the result is always null.
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground starts, so the spinner is visible for
			// the whole slice.
			mDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// The spinner is dismissed before any toast, whatever the outcome.
			mDialog.dismiss();
			// Memory errors are checked first; at most one of the two flags can be set, because a
			// single try block catches the failure.
			if(omError){
				Toast.makeText(getApplicationContext(),"Image Size too big or Grid Size too small for Image. Please choose smaller Image or try heigher grid value",
						Toast.LENGTH_LONG).show();
			}else if(error){
				Toast.makeText(getApplicationContext(),"Problem Slicing Image, please try again: " + errMsg,
						Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(), "Slicing is done..", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	protected void onDestroy() {
		// A slicing that is still running outlives this screen, but its progress dialog must not.
		mDialog.dismiss();
		super.onDestroy();
		// Asks for a collection once the activity is torn down, to release the preview bitmap's
		// memory sooner.
		System.gc();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera URI so onCreate can restore it if the activity is recreated
		// while the camera app is in front.
		outState.putParcelable("cameraImgUri", cameraImgUri);
	}

	protected void onResume() {
		super.onResume();
		// Decodes the image again on every resume, including the return from a picker after
		// onActivityResult, so the preview always matches the stored path.
		reloadPreview();
	}

	protected void onRestart() {
		super.onRestart();
		// onRestart is followed by onResume, so coming back from the stopped state decodes the
		// preview here and again in onResume.
		reloadPreview();
	}

	public Object onRetainNonConfigurationInstance() {
	    // Hands the live configuration object to the next instance, which installs it in onCreate
	    // through getLastNonConfigurationInstance.
	    return PSliceMgr.getCurrentConfig();
	}

	/**
	 * Uses the same downsampled decode as onActivityResult, but catches only Exception. A null
	 * path leaves the preview as it is.
	 */
	private void reloadPreview() {
		try {
			String fPath = PSliceMgr.getCurrentConfig().getImgPath();
			if (fPath != null) {
				System.gc();
				ImageView img = findViewById(R.id.img);
				Options opts = new BitmapFactory.Options();
				opts.inTempStorage = new byte[64 * 1024];
				opts.inDither = false;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inSampleSize = Utils.getLoadingSample(fPath);
				Bitmap master = BitmapFactory.decodeFile(fPath, opts);
				img.setImageBitmap(master);
				System.gc();
			} 
		} catch (Exception e) {
			Toast.makeText(this,
					"Problem in refresing the Image.. " + e.getMessage(),
					Toast.LENGTH_LONG).show();
			PLog.pst(e);
		}
	}
}
