/*
 * Robolectric tests that drive the photo editor through its screens and then check pixels of the
 * rendered picture. setUp prepares the simulated device, clears the static SharedInfo state and
 * writes a 640x480 four-colour JPEG, and open() launches the app before building PhotoProcess. The
 * helpers tap pager slots, run the loading screen, send touch events and go through the sticker
 * set picker and grid, handing results back by hand. Colours are compared with a tolerance because
 * JPEG coding and scaling shift them. The later tests call the crop helper, the filter methods,
 * the rotation layout and the native image processor directly.
 */
package com.norrovel.photoup1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norrovel.photoup1.activities.CheckSystemActivity;
import com.norrovel.photoup1.activities.LoadingActivity;
import com.norrovel.photoup1.activities.PhotoProcess;
import com.norrovel.photoup1.activities.ShareActivity;
import com.norrovel.photoup1.activities.StickerGrid;
import com.norrovel.photoup1.helper.FilterProcess;
import com.norrovel.photoup1.subviews.ImageEditingView;
import com.norrovel.photoup1.subviews.ItemPickerFragment;
import com.norrovel.photoup1.utils.BitmapHelper;
import com.norrovel.photoup1.utils.ImageProcessor;
import com.norrovel.photoup1.utils.SharedInfo;
import com.norrovel.photoup13.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * Opaque ARGB values matching the four quadrants that AppRun.photo paints.
	 */
	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, YELLOW = 0xffffff00;
	/**
	 * The colour the tests expect near the edges once frame slot 2 is applied.
	 */
	static final int FRAME_2 = 0xff43a047;

	/**
	 * The photo written fresh by setUp: red top left, green top right, blue bottom right, yellow
	 * bottom left.
	 */
	File shot;

	@Before
	public void setUp() throws Exception {
		// The device comes first, so external storage is mounted before the photo is written to
		// it.
		AppRun.setUpDevice();
		// This clears PATH_STICKERS, so the first open() in each test launches the app again
		// instead of relying on folders from an earlier test.
		AppRun.newProcess();
		shot = AppRun.photo(new File(Environment.getExternalStorageDirectory(), "shot.jpg"), 640, 480);
	}

	// ---- helpers ----

	PhotoProcess open(Intent intent) {
		// the app is launched first, unless it was reached another way; the camera screen is not wanted here
		if (SharedInfo.PATH_STICKERS == null)
			shadowOf(AppRun.launch()).getNextStartedActivity();
		// Setting the class makes an intent with only extras, or one taken from another activity's
		// start, build the editor.
		intent.setClass(RuntimeEnvironment.getApplication(), PhotoProcess.class);
		final PhotoProcess activity = Robolectric.buildActivity(PhotoProcess.class, intent).setup().get();
		// The filter pager gets its adapter only after the editor has prepared the picture.
		// tapSlot would fail on a null adapter, so the wait has to come before any tap.
		AppRun.waitFor(() -> ((ViewPager) activity.findViewById(R.id.pager_filter)).getAdapter() != null);
		idle();
		return activity;
	}

	PhotoProcess openShot(int ratio) {
		// Ratio 11 gives a square picture and 43 a 3:4 portrait one, as the tests below check.
		return open(new Intent().putExtra("image_path", shot.getPath()).putExtra("ratio", ratio));
	}

	static void idle() {
		// Runs only tasks already due on the main looper and does not move the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Bitmap picture(Activity activity) {
		return ((ImageEditingView) activity.findViewById(R.id.image_edit_view)).saveImage();
	}

	static void assertColor(int expected, int actual) {
		// Shifts 0, 8 and 16 compare blue, green and red, and alpha is ignored. Each channel may
		// differ by up to 24. For example, expected ff0000 against e81010 differs by 23, 16 and
		// 16, so it passes.
		for (int shift = 0; shift <= 16; shift += 8) {
			assertTrue(String.format("expected %08x, was %08x", expected, actual),
					Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) <= 24);
		}
	}

	/** Taps slot item (0-3) on the given page of the pager, as the user taps a thumbnail. */
	static void tapSlot(Activity activity, int pagerId, int page, int item) {
		ViewPager pager = (ViewPager) activity.findViewById(pagerId);
		// instantiateItem returns the fragment for that page, which gives access to its slot
		// views.
		ItemPickerFragment fragment = (ItemPickerFragment) pager.getAdapter().instantiateItem(pager, page);
		int[] ids = { R.id.iv_item_0, R.id.iv_item_1, R.id.iv_item_2, R.id.iv_item_3 };
		// performClick returns true only when a click listener ran, so this also checks that the
		// slot is wired.
		assertTrue(fragment.getView().findViewById(ids[item]).performClick());
	}

	/** Starts the LoadingActivity the editor asked for and checks that it closes after the work. */
	static void runLoading(PhotoProcess editor) {
		// The editor asks for LoadingActivity while a filter or frame is applied. Idling lets the
		// loading screen finish once the work is done.
		Activity loading = AppRun.startNext(editor);
		assertTrue(loading instanceof LoadingActivity);
		idle();
		assertTrue(loading.isFinishing());
	}

	static void touch(View view, int action, float[]... points) {
		// One pointer per point, with ids 0, 1 and so on in order. A pointer-down action needs the
		// pointer's index packed into it by the caller.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time equals event time, and the event goes straight to the view rather than through
		// the activity's window.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static float[] p(float x, float y) {
		return new float[] { x, y };
	}

	/** The colour of the current set's sticker at the given position. */
	static int stickerColour(int item) {
		// Samples the sticker image at (24,24) and uses that pixel as its colour.
		return BitmapFactory.decodeFile(SharedInfo.getStickerSet().get(item).getImagePath()).getPixel(24, 24);
	}

	/** Picks set 0's sticker "item" through the set picker and the sticker grid. */
	static void pickSticker(PhotoProcess editor, int item) {
		// The editor has just asked for the set picker. Starting it here stands in for Android's
		// activity manager.
		Activity categories = AppRun.startNext(editor);
		ListView list = (ListView) categories.findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The request is only peeked, because receiveResult needs the same intent to route the
		// grid's result back to the picker.
		Intent gridIntent = shadowOf(categories).peekNextStartedActivityForResult().intent;
		StickerGrid grid = AppRun.startNext(categories);
		GridView gridView = (GridView) grid.findViewById(R.id.gridview);
		// Picking a grid item sets the grid's result and finishes it, and the picker then finishes
		// with its own result in turn.
		gridView.performItemClick(gridView.getChildAt(item), item, 0);
		assertTrue(grid.isFinishing());
		shadowOf(categories).receiveResult(gridIntent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertTrue(categories.isFinishing());
		// Robolectric matches a result to its request by the intent, so the editor's request is
		// rebuilt from the picker's class.
		Intent pickIntent = new Intent(editor, categories.getClass());
		shadowOf(editor).receiveResult(pickIntent, shadowOf(categories).getResultCode(),
				shadowOf(categories).getResultIntent());
		// Runs the work the editor posts for the next 200 ms, so the sticker is on the picture
		// before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	// ---- screens ----

	/** A shot, a gallery crop and a shared image open cropped to their ratio, filters showing. */
	@Test
	public void opensShotCropAndSharedImage() throws Exception {
		// an image shared in, into a fresh process on a first use: Android finds the gateway, which
		// unpacks and hands it to the editor; its content URI resolves to a file through the DATA column
		Robolectric.setupContentProvider(Images.class, "images.test");
		// The field is static because Robolectric creates the provider itself. It must be set
		// before the gateway queries.
		Images.path = shot.getPath();
		// setPackage limits resolution to this app, which the next assertion relies on.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://images.test/1"))
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(CheckSystemActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(send, 0).activityInfo.name);
		Activity gateway = Robolectric.buildActivity(CheckSystemActivity.class, send).setup().get();
		// The gateway reads the stream through Images and starts the editor. open() then skips its
		// own launch, since the gateway has already set the sticker path.
		AppRun.waitFor(() -> shadowOf(gateway).peekNextStartedActivity() != null);
		Bitmap shared = picture(open(shadowOf(gateway).getNextStartedActivity()));
		// A quarter side puts each probe in the middle of one quadrant. For example (q, 3q) lies
		// in the bottom left, which is yellow.
		int q = shared.getWidth() / 4;
		assertEquals(shared.getWidth(), shared.getHeight());
		assertColor(YELLOW, shared.getPixel(q, 3 * q));

		// a shot, with the extras the camera screen gives it
		PhotoProcess editor = openShot(11);
		Bitmap square = picture(editor);
		// The centre 480x480 square of the 640x480 shot spans x from 80 to 560 and keeps the
		// midline at 320, so the four quadrants stay quadrants after scaling.
		assertEquals(SharedInfo.SCREEN_WIDTH, square.getWidth());
		assertEquals(SharedInfo.SCREEN_WIDTH, square.getHeight());
		assertColor(RED, square.getPixel(q, q));
		assertColor(GREEN, square.getPixel(3 * q, q));
		assertColor(BLUE, square.getPixel(3 * q, 3 * q));
		assertColor(YELLOW, square.getPixel(q, 3 * q));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_pager_filter).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.rl_pager_stickers).getVisibility());

		// the gallery's crop result is taken as it is, scaled to the 4:3 view
		File crop = AppRun.photo(new File(shot.getParent(), "crop.jpg"), 300, 400);
		PhotoProcess fromGallery = open(new Intent().putExtra("image_path", crop.getPath())
				.putExtra("isCropped", true).putExtra("ratio", 43));
		Bitmap tall = picture(fromGallery);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fromGallery.findViewById(R.id.image_edit_view).getLayoutParams();
		assertEquals(params.width, tall.getWidth());
		assertEquals(params.height, tall.getHeight());
		// The tolerance of 2 allows for integer rounding of width*4/3.
		assertEquals(tall.getWidth() * 4 / 3, tall.getHeight(), 2);
		assertColor(GREEN, tall.getPixel(tall.getWidth() * 3 / 4, tall.getHeight() / 4));

		// a shared image whose file cannot be found gives nothing to edit
		PhotoProcess lost = Robolectric.buildActivity(PhotoProcess.class, new Intent(Intent.ACTION_SEND)
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://none.test/1"))).setup().get();
		assertTrue(lost.isFinishing());
	}

	/** A filter slot gives its blended picture, slot 0 the original. */
	@Test
	public void filterSlots() {
		PhotoProcess editor = openShot(11);
		Bitmap original = picture(editor);
		tapSlot(editor, R.id.pager_filter, 0, 1);
		runLoading(editor);
		Bitmap filtered = picture(editor);
		// slot 1: multiply with filter1's colour
		int texture = BitmapFactory.decodeResource(editor.getResources(), R.drawable.filter1).getPixel(1, 1);
		int q = filtered.getWidth() / 4;
		assertColor(Color.rgb(Color.red(texture), 0, 0), filtered.getPixel(q, q));
		assertColor(Color.rgb(0, 0, Color.blue(texture)), filtered.getPixel(3 * q, 3 * q));
		assertEquals(1, SharedInfo.currentFilterSelect);

		tapSlot(editor, R.id.pager_filter, 0, 0);
		runLoading(editor);
		// sameAs compares every pixel, so slot 0 must give back the original exactly.
		assertTrue(picture(editor).sameAs(original));
	}

	/**
	 * A frame slot draws its frame over the photo; slot 0 removes it. A set of four frames
	 * keeps all four, and a frame without its thumbnail shows an empty slot.
	 */
	@Test
	public void frameSlots() {
		// Launching first creates PATH_FRAMES, so files can be deleted before the editor reads the
		// frame list.
		shadowOf(AppRun.launch()).getNextStartedActivity();
		File basic = new File(SharedInfo.PATH_FRAMES, "1-Basic/Frame_1x1");
		assertTrue(new File(basic, "frame_5.png").delete());
		assertTrue(new File(basic, "thumb/frame_3.png").delete());
		PhotoProcess editor = openShot(11);
		// With frame_5 gone, position 4 still holds frame_4.
		assertEquals(basic + "/frame_4.png", SharedInfo.frameItems11.get(4).getImagePath());
		ItemPickerFragment page = (ItemPickerFragment) ((ViewPager) editor.findViewById(R.id.pager_frames))
				.getAdapter().instantiateItem(editor.findViewById(R.id.pager_frames), 0);
		// A frame whose thumbnail is missing shows a drawable with no bitmap in its slot.
		assertNull(((BitmapDrawable) ((ImageView) page.getView().findViewById(R.id.iv_item_3)).getDrawable()).getBitmap());
		editor.findViewById(R.id.bt_frames).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_pager_frames).getVisibility());
		tapSlot(editor, R.id.pager_frames, 0, 2);
		runLoading(editor);
		Bitmap framed = picture(editor);
		int q = framed.getWidth() / 4;
		// (3,3) is a corner and (width-3, height/2) the right edge; both should show the frame,
		// while the quadrant centre still shows the photo.
		assertColor(FRAME_2, framed.getPixel(3, 3));
		assertColor(FRAME_2, framed.getPixel(framed.getWidth() - 3, framed.getHeight() / 2));
		assertColor(RED, framed.getPixel(q, q));

		tapSlot(editor, R.id.pager_frames, 0, 0);
		runLoading(editor);
		// Once the frame is removed, the corner pixel shows the photo's red again.
		assertColor(RED, picture(editor).getPixel(3, 3));
	}

	/** Set picker, sticker grid, sticker added; moved and resized by touch; delete; clear all. */
	@Test
	public void stickers() {
		// a metadata folder is removed, and a folder that is no set is passed over
		shadowOf(AppRun.launch()).getNextStartedActivity();
		// __MACOSX must be deleted when the sticker list is read. The plain folder "notes" must
		// not count as a set, which leaves two sets.
		File metadata = new File(SharedInfo.PATH_STICKERS, "__MACOSX");
		assertTrue(metadata.mkdir() && new File(SharedInfo.PATH_STICKERS, "notes").mkdir());
		PhotoProcess editor = openShot(11);
		assertTrue(!metadata.exists() && SharedInfo.stickerSets.size() == 2);
		editor.findViewById(R.id.bt_stickers).performClick();
		pickSticker(editor, 1);
		// The sticker is added at the picture's centre (c, c), while (w/8, w/8) stays outside it.
		int sticker = stickerColour(1);
		Bitmap withSticker = picture(editor);
		int w = withSticker.getWidth(), c = w / 2;
		assertColor(sticker, withSticker.getPixel(c, c));
		assertColor(RED, withSticker.getPixel(w / 8, w / 8));

		// drag it up and left by a quarter of the photo, then spread two fingers to double it
		View surface = ((ImageEditingView) editor.findViewById(R.id.image_edit_view)).getChildAt(0);
		// s converts picture pixels to the surface's view pixels, because the saved picture and
		// the view can differ in size.
		float s = surface.getWidth() / (float) w;
		// The drag runs from the sticker's centre to half those coordinates, so its centre moves
		// from (c, c) to (c/2, c/2).
		touch(surface, MotionEvent.ACTION_DOWN, p(c * s, c * s));
		touch(surface, MotionEvent.ACTION_MOVE, p(c * s / 2, c * s / 2));
		touch(surface, MotionEvent.ACTION_UP, p(c * s / 2, c * s / 2));
		Bitmap moved = picture(editor);
		assertColor(sticker, moved.getPixel(c / 2, c / 2));
		// The sticker has left the centre, so the bottom-right blue shows through there.
		assertColor(BLUE, moved.getPixel(c + 10, c + 10));
		int edge = c / 2 + w / 6; // past the small sticker's edge, inside the doubled one
		assertColor(RED, moved.getPixel(edge, c / 2));

		touch(surface, MotionEvent.ACTION_DOWN, p(c * s / 2, c * s / 2));
		// The action carries pointer index 1 in its index bits, for a second finger 20 px to the
		// right of the first.
		touch(surface, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				p(c * s / 2, c * s / 2), p(c * s / 2 + 20, c * s / 2));
		// The fingers go from 20 px apart to 40 px apart, which doubles the sticker's size and
		// pushes its edge past the probe point.
		touch(surface, MotionEvent.ACTION_MOVE, p(c * s / 2 - 10, c * s / 2), p(c * s / 2 + 30, c * s / 2));
		assertColor(sticker, picture(editor).getPixel(edge, c / 2));

		// delete removes the selected one only
		editor.findViewById(R.id.bt_sub_category_striker).performClick();
		// A second sticker is picked and becomes the selected one, so delete removes it and leaves
		// the first sticker in place.
		pickSticker(editor, 0);
		editor.findViewById(R.id.bt_sub_delete_striker).performClick();
		Bitmap afterDelete = picture(editor);
		assertColor(BLUE, afterDelete.getPixel(c + 10, c + 10));
		assertColor(sticker, afterDelete.getPixel(edge, c / 2));

		// clear all asks first
		editor.findViewById(R.id.bt_sub_clear_striker).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button confirms; idling lets the clear take effect before the picture is
		// read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertColor(RED, picture(editor).getPixel(edge, c / 2));
	}

	/** Rotate turns the photo a quarter turn per tap. */
	@Test
	public void rotate() {
		PhotoProcess editor = openShot(11);
		final ImageEditingView view = (ImageEditingView) editor.findViewById(R.id.image_edit_view);
		editor.findViewById(R.id.bt_sub_rotate).performClick();
		// Rotation finishes asynchronously, so the count is polled.
		AppRun.waitFor(() -> view.getRotateCount() == 1);
		Bitmap turned = picture(editor);
		int q = turned.getWidth() / 4;
		// A quarter turn clockwise moves the bottom-left yellow to the top left and the top-left
		// red to the top right.
		assertColor(YELLOW, turned.getPixel(q, q));
		assertColor(RED, turned.getPixel(3 * q, q));
		assertColor(GREEN, turned.getPixel(3 * q, 3 * q));

		// a turn made with a filter on holds under the next filter choice
		editor.onPagerItemClicked(SharedInfo.TYPE_FILTER, 1);
		idle();
		editor.findViewById(R.id.bt_sub_rotate).performClick();
		AppRun.waitFor(() -> view.getRotateCount() == 2);
		editor.onPagerItemClicked(SharedInfo.TYPE_FILTER, 0);
		idle();
		Bitmap twice = picture(editor);
		// Two quarter turns make a half turn, so blue (bottom right) comes to the top left and
		// yellow to the top right.
		assertColor(BLUE, twice.getPixel(q, q));
		assertColor(YELLOW, twice.getPixel(3 * q, q));
	}

	/** Save writes photo, stickers and frame as a JPEG and opens the share screen on it. */
	@Test
	public void saveOpensShare() {
		PhotoProcess editor = openShot(11);
		editor.findViewById(R.id.bt_frames).performClick();
		tapSlot(editor, R.id.pager_frames, 0, 2);
		runLoading(editor);
		editor.findViewById(R.id.bt_stickers).performClick();
		pickSticker(editor, 0);

		// a write that fails opens nothing and leaves Save on for another try
		File tmp = new File(Environment.getExternalStorageDirectory(), ".data/photoup/tmp.dat");
		// tmp.dat is replaced by a directory of the same name so the write fails. Save must come
		// back on, nothing may start, and the directory is then removed so the next save can
		// succeed.
		assertTrue(tmp.delete() && tmp.mkdir());
		editor.findViewById(R.id.bt_save).performClick();
		AppRun.waitFor(() -> editor.findViewById(R.id.bt_save).isEnabled());
		assertNull(shadowOf(editor).peekNextStartedActivity());
		assertTrue(tmp.delete());

		editor.findViewById(R.id.bt_save).performClick();
		AppRun.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share screen receives the saved file's path in the "imgPath" extra.
		Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("imgPath"));
		int w = saved.getWidth(), q = w / 4;
		assertEquals(SharedInfo.SCREEN_WIDTH, w);
		// The frame sits at the left edge, the sticker at the centre, and the photo quadrants show
		// around them.
		assertColor(FRAME_2, saved.getPixel(3, w / 2));
		assertColor(stickerColour(0), saved.getPixel(w / 2, w / 2));
		assertColor(GREEN, saved.getPixel(3 * q, q));
		assertColor(YELLOW, saved.getPixel(q, 3 * q));

		// once saved, leaving asks nothing
		editor.findViewById(R.id.bt_close).performClick();
		// After a save, closing starts CheckSystemActivity at once, with no dialog.
		assertEquals(CheckSystemActivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	/** Leaving unsaved asks; "No" stays, "Yes" goes back to the camera. */
	@Test
	public void leaveAsksFirst() {
		PhotoProcess editor = openShot(11);
		editor.findViewById(R.id.bt_close).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(editor.getString(R.string.alert_leaving_edit), shadowOf(dialog).getMessage().toString());
		// The negative button ("No") closes the dialog and starts nothing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(!dialog.isShowing());
		assertNull(shadowOf(editor).getNextStartedActivity());

		editor.onBackPressed();
		// Back shows the same question, and "Yes" sits on the neutral button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(CheckSystemActivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- rules ----

	/** Crops: centre square and centre 3:4 at the asked size, turned upright by EXIF. */
	@Test
	public void cropSizesAndExifTurn() throws Exception {
		// For 640x480 at size 100, the height limits the crop: sampleSize(480,100) gives 4,
		// decoding 160x120. Its centre 120x120 is then scaled by 100/120.
		Bitmap square = BitmapHelper.cropScaleBitmapTo1x1(shot.getPath(), 100);
		assertEquals(100, square.getWidth());
		assertEquals(100, square.getHeight());
		assertColor(RED, square.getPixel(5, 5));
		assertColor(BLUE, square.getPixel(95, 95));
		// At width 90 the target is 90x120. sampleSize(480,120) gives 4 and a 160x120 decode, and
		// the crop is the centre 90x120, x from 35 to 125. Output (85,5) maps to x 120, which is
		// green.
		Bitmap tall = BitmapHelper.cropScaleBitmapTo4x3(shot.getPath(), 90);
		assertEquals(90, tall.getWidth());
		assertEquals(120, tall.getHeight());
		assertColor(GREEN, tall.getPixel(85, 5));

		ExifInterface exif = new ExifInterface(shot.getPath());
		// EXIF ROTATE_90 makes the upright picture 480x640. A clockwise quarter turn puts yellow
		// top left, red top right and blue bottom left.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Bitmap upright = BitmapHelper.cropScaleBitmapTo4x3(shot.getPath(), 90);
		assertEquals(120, upright.getHeight());
		assertColor(YELLOW, upright.getPixel(5, 5));
		assertColor(RED, upright.getPixel(85, 5));
		assertColor(BLUE, upright.getPixel(5, 115));
	}

	/** Filter slots 1-13 map to createFilter1-12 and 14, each a different picture. */
	@Test
	public void filterPositionMapping() throws Exception {
		PhotoProcess editor = openShot(11);
		Bitmap original = picture(editor);
		// Index 13 maps to createFilter14. Index 0 is never used, since the loop starts at slot 1.
		String[] methods = { "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "14" };
		Bitmap previous = original;
		for (int slot = 1; slot <= 13; slot++) {
			editor.onPagerItemClicked(SharedInfo.TYPE_FILTER, slot);
			idle();
			Bitmap shown = picture(editor);
			// The expected picture comes from the same filter method on the original, found by
			// reflection. Each slot must also differ from the one before.
			Bitmap expected = (Bitmap) FilterProcess.class.getMethod("createFilter" + methods[slot],
					android.content.Context.class, Bitmap.class).invoke(null, editor, original);
			assertTrue("slot " + slot, shown.sameAs(expected));
			assertTrue("slot " + slot, !shown.sameAs(previous));
			previous = shown;
		}
	}

	/** 4:3 layouts follow the turn: upright at even counts, wide with a top margin at odd ones. */
	@Test
	public void rotateCountLayouts() {
		PhotoProcess editor = openShot(43);
		final ImageEditingView view = (ImageEditingView) editor.findViewById(R.id.image_edit_view);
		FrameLayout.LayoutParams upright = (FrameLayout.LayoutParams) view.getLayoutParams();
		// The tolerance of 2 covers integer rounding of width*4/3.
		assertEquals(upright.width * 4 / 3, upright.height, 2);
		for (int turn = 1; turn <= 2; turn++) {
			final int count = turn;
			editor.findViewById(R.id.bt_sub_rotate).performClick();
			AppRun.waitFor(() -> view.getRotateCount() == count);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			Bitmap picture = picture(editor);
			if (turn == 1) {
				assertEquals(SharedInfo.SCREEN_WIDTH, params.width);
				// After a quarter turn the layout is screen-wide, with a top margin of half the
				// height left over after a SCREEN_WIDTH-tall box.
				assertEquals((params.height - SharedInfo.SCREEN_WIDTH) / 2, params.topMargin);
				assertTrue(picture.getWidth() > picture.getHeight());
			} else {
				assertEquals(upright.width, params.width);
				assertEquals(upright.height, params.height);
				// After a half turn the layout is upright again, and the top-left quarter shows
				// blue.
				assertColor(BLUE, picture.getPixel(picture.getWidth() / 4, picture.getHeight() / 4));
			}
		}
	}

	/** The native library: grey, sepia and darken on the bitmap in place. */
	@Test
	public void nativeImageProcessing() {
		Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, Color.rgb(200, 100, 50));
		bitmap.setPixel(1, 0, Color.rgb(200, 100, 50));
		ImageProcessor processor = new ImageProcessor(bitmap);
		processor.applyGrayscale(bitmap);
		// 0.299*200 + 0.587*100 + 0.114*50 = 124.2, which truncates to 124.
		int grey = (int) (0.299 * 200 + 0.587 * 100 + 0.114 * 50);
		assertEquals(Color.rgb(grey, grey, grey), bitmap.getPixel(0, 0));
		// Here sepia adds depth times each factor to the grey: 20*1.5 = 30 to red, 20 to green and
		// 0 to blue.
		processor.applySepia(bitmap, 20, 1.5f, 1f, 0f);
		int sepia = bitmap.getPixel(1, 0);
		assertEquals(grey + 30, Color.red(sepia), 1);
		assertEquals(grey + 20, Color.green(sepia), 1);
		assertEquals(grey, Color.blue(sepia), 1);
		Bitmap mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		mask.setPixel(0, 0, Color.BLACK);
		mask.setPixel(1, 0, Color.rgb(128, 128, 128));
		// The mask darkens by its brightness: black leaves the pixel as it is, and grey 128 scales
		// by (255-128)/255. For red 154 that gives 154*127/255 = 76.
		processor.applyDarken(bitmap, mask);
		assertEquals(sepia, bitmap.getPixel(0, 0));
		assertEquals(Color.red(sepia) * 127 / 255, Color.red(bitmap.getPixel(1, 0)));
		// Brightness 2 doubles each channel and clamps at 255: red 154 gives 308, clamped to 255,
		// while blue 124 gives 248.
		processor.applyBrightness(bitmap, 2f);
		assertEquals(255, Color.red(bitmap.getPixel(0, 0)));
		assertEquals(2 * Color.blue(sepia), Color.blue(bitmap.getPixel(0, 0)));
	}

	/** A media provider that answers every image with one file path in its DATA column. */
	public static class Images extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Any URI gets a one-row cursor whose DATA column holds the static path, which is what
			// a content URI resolves to a file through.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not needed here, so they change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
