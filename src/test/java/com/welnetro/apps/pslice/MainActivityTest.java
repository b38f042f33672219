/*
 * Robolectric tests that drive MainActivity through button clicks and dialogs. They check the
 * shared config held by PSliceMgr, the preview bitmap, toast texts and the tile files written to
 * disk. setUp swaps in a fresh config and makes background tasks run inline, so a test can assert
 * right after a click. Helpers write solid-colour JPEG fixtures, click and drain the main looper,
 * and fill the one-field alert dialogs. The two slicing tests share a helper that seeds a stale
 * tile, sets the options, slices and checks the output folder.
 */
package com.welnetro.apps.pslice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.apps.pslice.common.CurrentConfig;
import com.welnetro.apps.pslice.common.Utils;
import com.welnetro.apps.pslice.engine.PSliceMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// The config is process-wide; each test starts from a new one.
		PSliceMgr.setCurrentConfig(new CurrentConfig());
		// AsyncTasks now run on the calling thread as soon as they are executed; the rotation test
		// swaps in a collecting executor to hold the work back instead.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void start() {
		// setup() takes the activity through create, start, resume and visible, so views and
		// loaded options exist before any click.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Draining the main looper runs any posted work, such as toasts and dialog callbacks,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static File writeJpeg(String name, int w, int h, int color) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Quality 100 keeps the solid colour close, but JPEG still shifts channels slightly,
			// which is why pixel checks go through near().
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return f;
	}

	private Bitmap preview() {
		// This returns null when the image view has no drawable, which the cancelled-camera test
		// relies on.
		BitmapDrawable d = (BitmapDrawable) activity.getImgView().getDrawable();
		return d == null ? null : d.getBitmap();
	}

	/** Types the value into the latest alert dialog's input and presses its positive button. */
	private void enterInDialog(int buttonId, String value) {
		click(buttonId);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is a LinearLayout whose second child is the input field.
		LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
		((EditText) layout.getChildAt(1)).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean near(int expected, int actual) {
		// Each RGB channel must be within 23 of the expected value, and alpha is ignored; for
		// example, a decoded red of 240 still passes against 255.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 24
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
	}

	@Test
	public void startShowsMainScreenAndReloadsChosenImage() throws Exception {
		// 2400 px with preview size 600 loads with sample 4.
		PSliceMgr.getCurrentConfig().setImgPath(writeJpeg("big.jpg", 2400, 1200, Color.BLUE).getPath());
		start();
		// The activity must have set the fullscreen window flag.
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("Slice", ((Button) activity.findViewById(R.id.slice)).getText().toString());
		// 2400/4 gives 600 and 1200/4 gives 300, so the downsampling keeps the 2:1 shape.
		assertEquals(600, preview().getWidth());
		assertEquals(300, preview().getHeight());
	}

	@Test
	public void cameraResultIsLoadedFromTheRequestedFile() throws Exception {
		start();
		// The camera feature is set after start because the click checks it at the time of the
		// tap.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		click(R.id.loadCamera);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = writeJpeg("shot.jpg", 300, 200, Color.RED);
		// Moving the fixture to the URI passed in EXTRA_OUTPUT plays the camera's part of writing
		// the photo there.
		assertTrue(shot.renameTo(new File(out.getPath())));
		// The activity may be recreated while the camera is in front, and the camera returns no data.
		controller.recreate();
		// The recreated instance must still know the requested file path, because the result below
		// carries a null intent.
		activity = controller.get();
		activity.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
		assertEquals(out.getPath(), PSliceMgr.getCurrentConfig().getImgPath());
		// A 300 px wide image is smaller than the preview size of 600, so it is shown at its full
		// width.
		assertEquals(300, preview().getWidth());
	}

	@Test
	public void cameraMissingOrCancelledTellsTheUser() {
		start();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		click(R.id.loadCamera);
		assertEquals("No Camera found.", toast());
		// With no camera, the tap only shows a toast and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		click(R.id.loadCamera);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// receiveResult delivers the cancel to onActivityResult under the request code the
		// activity used.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Please try again..", toast());
		assertNull(preview());
	}

	@Test
	public void galleryResultIsStoredAndDecoded() throws Exception {
		start();
		click(R.id.loadGallery);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The gallery button starts a chooser, and the actual picker intent is wrapped inside it
		// as EXTRA_INTENT.
		Intent picker = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());

		// The same request is answered twice: first cancelled, then with a file URI.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Please select again..", toast());

		File photo = writeJpeg("photo.jpg", 1200, 800, Color.GREEN);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		assertEquals(photo.getPath(), PSliceMgr.getCurrentConfig().getImgPath());
		// 1200x800 is shrunk to the preview width of 600.
		assertEquals(600, preview().getWidth());
	}

	@Test
	public void internetIsNotSupported() {
		start();
		click(R.id.loadInternet);
		// The expected text includes its trailing space and must match exactly.
		assertEquals("Not Supported yet.. ", toast());
	}

	@Test
	public void helpOpensTheHelpScreen() {
		start();
		click(R.id.loadHelp);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The help screen is built from the intent the click started, to confirm that it shows the
		// help text.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		String text = ((TextView) help.findViewById(R.id.help)).getText().toString();
		assertTrue(text, text.contains("Slice"));
	}

	@Test
	public void exitFinishes() {
		start();
		click(R.id.exitMain);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gridDialogStoresTwoToNineOnly() {
		start();
		enterInDialog(R.id.selectGrid, "");
		assertEquals("Please enter Grid Value.", toast());
		// A value of 1 is rejected, and the grid keeps its default of 4.
		enterInDialog(R.id.selectGrid, "1");
		assertEquals("Please reconsider Grid Value.", toast());
		assertEquals(4, PSliceMgr.getCurrentConfig().getGrid());
		enterInDialog(R.id.selectGrid, "7");
		assertEquals(7, PSliceMgr.getCurrentConfig().getGrid());
	}

	@Test
	public void borderDialogStoresTheSize() {
		start();
		enterInDialog(R.id.selectMargin, "");
		assertEquals("Please enter Border Size Value.", toast());
		enterInDialog(R.id.selectMargin, "25");
		assertEquals(25, PSliceMgr.getCurrentConfig().getBorderPix());
	}

	@Test
	public void colourDialogStoresTheTappedColour() {
		start();
		click(R.id.selectBorder);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup swatches = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The fourth swatch is red because of the order of ColorSelectorDialog.COLORS.
		swatches.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.RED, PSliceMgr.getCurrentConfig().getColor());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sliceWithoutImageAsksForOne() {
		start();
		click(R.id.slice);
		assertEquals("Please select Image to be Sliced first.", toast());
	}

	private File[] slice(File image, boolean stretched) throws Exception {
		// Writing borderFill to the default preferences before start lets the loaded options pick
		// a plain or stretched border; commit writes it synchronously.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("borderFill", stretched).commit();
		PSliceMgr.getCurrentConfig().setImgPath(image.getPath());
		PSliceMgr.getCurrentConfig().setColor(Color.RED);
		// The output folder is the image name, "photo", plus "_pslice", under the app's slice
		// directory.
		File dir = new File(Utils.getPSliceDir(), "photo_pslice");
		// A slice left by an earlier run with a bigger grid.
		dir.mkdirs();
		// If this stale tile survived, the count below would be 6 rather than 5.
		new File(dir, "slice_9.jpg").createNewFile();
		start();
		enterInDialog(R.id.selectGrid, "2");
		click(R.id.slice);
		assertEquals("Slicing is done..", toast());
		File[] files = dir.listFiles();
		// After sorting, the "slice" tiles come before the "thumb" file, since 's' sorts before
		// 't'.
		Arrays.sort(files);
		// Four tiles on a 2 grid and the thumbnail.
		assertEquals(5, files.length);
		// The thumbnail's name ends with the grid as columns x rows.
		assertTrue(files[4].getName(), files[4].getName().matches("thumb_.*_2x2\\.jpg"));
		return files;
	}

	@Test
	public void slicesThreeByTwoImageIntoGridTilesWithPlainBorder() throws Exception {
		File[] files = slice(writeJpeg("photo.jpg", 600, 400, Color.BLUE), false);
		// 300x200 tiles with a 15 px border across and 10 px down.
		Bitmap tile = BitmapFactory.decodeFile(files[0].getPath());
		// 330 is 300 plus 15 on each side, and 220 is 200 plus 10 above and below.
		assertEquals(330, tile.getWidth());
		assertEquals(220, tile.getHeight());
		// The point (5, 110) lies in the left border, so it shows the red border colour, while
		// (165, 110) is inside the image and stays blue.
		assertTrue(near(Color.RED, tile.getPixel(5, 110)));
		assertTrue(near(Color.BLUE, tile.getPixel(165, 110)));
	}

	@Test
	public void slicesOtherRatioIntoThreeByTwoTilesWithStretchedBorder() throws Exception {
		// 800x400: 400 px wide tiles are 266 high, so a second, shorter row takes the rest.
		File[] files = slice(writeJpeg("photo.jpg", 800, 400, Color.BLUE), true);
		// 430 is 400 plus 2×15, and 286 is 266 plus 2×10.
		Bitmap tile = BitmapFactory.decodeFile(files[0].getPath());
		assertEquals(430, tile.getWidth());
		assertEquals(286, tile.getHeight());
		// With a stretched border, the border pixels take the image's own colour instead of the
		// red border colour.
		assertTrue(near(Color.BLUE, tile.getPixel(5, 140)));
	}

	@Test
	public void rotationKeepsTheChosenValuesAndPreview() throws Exception {
		PSliceMgr.getCurrentConfig().setImgPath(writeJpeg("photo.jpg", 300, 200, Color.BLUE).getPath());
		start();
		enterInDialog(R.id.selectGrid, "5");
		List<Runnable> slicing = new ArrayList<>();
		// Holding the slicing task back keeps it pending while the activity is recreated.
		ShadowPausedAsyncTask.overrideExecutor(slicing::add);
		click(R.id.slice);
		ProgressDialog progress = activity.mDialog;
		assertTrue(progress.isShowing());
		// Recreation stands in for a rotation.
		controller.recreate();
		activity = controller.get();
		assertEquals(5, PSliceMgr.getCurrentConfig().getGrid());
		assertNotNull(preview());
		// The old screen's progress dialog goes with it; the slicing still finishes.
		assertFalse(progress.isShowing());
		// Running the held task after recreation shows that its completion still reaches the user
		// as a toast.
		slicing.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Slicing is done..", toast());
	}

	@Test
	public void savedOptionsApplyOnStart() {
		// The grid and border size are stored as strings, and borderFill as a boolean.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("grid", "3").putString("borderPix", "5").putBoolean("borderFill", true)
				.commit();
		start();
		assertEquals(3, PSliceMgr.getCurrentConfig().getGrid());
		assertEquals(5, PSliceMgr.getCurrentConfig().getBorderPix());
		click(R.id.selectBorder);
		// When the border is stretched, the colour button only shows this toast instead of the
		// swatch dialog.
		assertEquals("Border is selected to be Stretched", toast());
	}

	@Test
	public void deleteDirectoryRemovesTheTree() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree");
		assertTrue(new File(root, "a/b").mkdirs());
		assertTrue(new File(root, "a/b/f.jpg").createNewFile());
		// Nested folders and files are removed too, and the call returns true once the root is
		// gone.
		assertTrue(Utils.deleteDirectory(root.getPath()));
		assertFalse(root.exists());
	}
}
