/*
 * Exercises the sticker picker, the shop and the designer page against a local store server. setUp
 * opens the PhotoProcess editor on a 640x480 photo, waits for SharedInfo.filterName and drains the
 * main looper before any screen opens. titles() flattens a list's set titles into one
 * semicolon-terminated string for exact order checks. Downloads change SharedInfo.stickerSets and
 * PATH_STICKERS, which later steps of the same test read.
 */
package com.norrovel.photoup1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.photoup1.activities.AboutActivity;
import com.norrovel.photoup1.activities.AboutDesigner;
import com.norrovel.photoup1.activities.GalleryGrid;
import com.norrovel.photoup1.activities.PhotoProcess;
import com.norrovel.photoup1.activities.StickerCategoriesActivity;
import com.norrovel.photoup1.activities.StickerGrid;
import com.norrovel.photoup1.activities.StickerShop;
import com.norrovel.photoup1.datamodels.Sticker;
import com.norrovel.photoup1.datamodels.StickerSet;
import com.norrovel.photoup1.utils.SharedInfo;
import com.norrovel.photoup13.R;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import stubs.StoreServer;

/** The sticker shop and the designer page. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * The screen every test starts from; its sticker and about buttons open the picker and the
	 * designer page.
	 */
	private PhotoProcess editor;

	/** A fresh launch, then the editor on a photo, which loads the installed sets. */
	@Before
	public void setUp() throws Exception {
		// Plasma's item list is cleared so that the item added in samsungSetIsPricedAndRefused
		// does not carry over into other tests.
		StoreServer.start();
		Plasma.clearItemInformation();
		Activity check = AppRun.launch();
		File photo = AppRun.photo(new File(check.getExternalCacheDir(), "shot.jpg"), 640, 480);
		editor = Robolectric.buildActivity(PhotoProcess.class, new Intent(check, PhotoProcess.class)
				.putExtra("image_path", photo.getPath()).putExtra("ratio", 11)).setup().get();
		// waitFor polls until the editor sets a filter name; idle() then runs whatever was posted
		// to the main looper meanwhile.
		AppRun.waitFor(() -> SharedInfo.filterName != null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity openPicker() {
		editor.findViewById(R.id.bt_stickers).performClick();
		return AppRun.startNext(editor);
	}

	/**
	 * Needs an adapter whose items are StickerSet. Every title ends with ';', for example two rows
	 * give "Stamp 1;Stamp 2;" and an empty list gives "".
	 */
	private static String titles(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(((StickerSet) list.getAdapter().getItem(i)).getTitle()).append(';');
		return s.toString();
	}

	private static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void downloadsStoreSetIntoThePicker() {
		Activity picker = openPicker();
		ListView list = picker.findViewById(R.id.listView);
		// installed sets, then the store's: its copy of "Stamp 2" and the samsung set are dropped
		assertEquals("Stamp 1;Stamp 2;Stamp 3;", titles(list));
		// Row 2 is the store's Stamp 3, not yet installed, so the tap starts StickerShop. peek
		// leaves the intent queued for startNext and keeps a copy to build a second shop from.
		clickRow(list, 2);
		Intent shopIntent = shadowOf(picker).peekNextStartedActivity();
		final StickerShop shop = AppRun.startNext(picker);
		final Button download = shop.findViewById(R.id.btnDownload);
		// a download that fails leaves the button on for another try
		StickerShop failed = Robolectric.buildActivity(StickerShop.class,
				new Intent(shopIntent).putExtra("url", "http://127.0.0.1:8765/missing.zip")).setup().get();
		final Button retry = failed.findViewById(R.id.btnDownload);
		retry.performClick();
		assertFalse(retry.isEnabled());
		AppRun.waitFor(retry::isEnabled);
		// The first shop was untouched by the failed one and still offers a download.
		assertEquals("Download", download.getText().toString());
		assertTrue(download.isEnabled());
		assertEquals("Round stamps in four colours.", ((TextView) shop.findViewById(R.id.txtDesc)).getText().toString());

		download.performClick();
		// Waits until the third set joins SharedInfo.stickerSets; it is unpacked into a folder
		// named id-title, here "3-Stamp 3", holding four files.
		AppRun.waitFor(() -> SharedInfo.stickerSets.size() == 3);
		File set = new File(SharedInfo.PATH_STICKERS, "3-Stamp 3");
		assertEquals(4, set.list().length);
		assertEquals(Color.parseColor("#E91E63"),
				BitmapFactory.decodeFile(new File(set, "sticker_1.png").getPath()).getPixel(48, 48));
		assertFalse(download.isEnabled());
		// A finished download turns ads off, whereas the refused purchase in
		// samsungSetIsPricedAndRefused leaves them on.
		assertFalse(new AppPreferences(shop).isShowAds());
		assertEquals("Stamp 3", SharedInfo.stickerSets.get(2).getTitle());

		// the picker now lists it as installed: a tap opens its sticker grid
		picker = openPicker();
		list = picker.findViewById(R.id.listView);
		assertEquals("Stamp 1;Stamp 2;Stamp 3;", titles(list));
		clickRow(list, 2);
		assertEquals(StickerGrid.class.getName(),
				shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

		// a title seen before is dropped wherever it stands, and the order stays
		ArrayList<StickerSet> sets = new ArrayList<StickerSet>();
		// Four sets in which the last repeats the first.
		for (String title : new String[] { "Stamp 1", "Stamp 2", "Stamp 3", "Stamp 1" })
			sets.add(new StickerSet(title, new ArrayList<Sticker>()));
		((StickerCategoriesActivity) picker).removeDuplicates(sets);
		assertEquals("Stamp 1;Stamp 2;Stamp 3;", titles(list));
	}

	@Test
	public void samsungSetIsPricedAndRefused() {
		// With the manufacturer set to samsung, the picker also lists the samsung market's set as
		// a fourth row.
		ShadowBuild.setManufacturer("samsung");
		Activity picker = openPicker();
		ListView list = picker.findViewById(R.id.listView);
		assertEquals("Stamp 1;Stamp 2;Stamp 3;Stamp 4;", titles(list));
		clickRow(list, 3);
		Intent shopIntent = shadowOf(picker).peekNextStartedActivity();
		StickerShop shop = AppRun.startNext(picker);
		// Runs pending looper work so the item query has answered; an empty item list leaves the
		// price blank.
		shadowOf(Looper.getMainLooper()).idle();
		// the item list is empty: no price
		assertEquals("", ((TextView) shop.findViewById(R.id.txtPrice)).getText().toString());

		// Adds item information for the set, then builds a new shop from the saved intent, because
		// the first shop already showed a blank price.
		Plasma.addItemInformation(new ItemInformation("000000100004", "Stamp 4", "$0.99", "squares"));
		shop = Robolectric.buildActivity(StickerShop.class, shopIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("$0.99", ((TextView) shop.findViewById(R.id.txtPrice)).getText().toString());
		Button purchase = shop.findViewById(R.id.btnDownload);
		assertEquals("Purchase", purchase.getText().toString());
		// The purchase fails with an error toast, no set folder is created and ads stay on.
		purchase.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Purchase Item Error :  Failed to purchase the item", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(SharedInfo.PATH_STICKERS, "4-Stamp 4").exists());
		assertTrue(new AppPreferences(shop).isShowAds());
	}

	@Test
	public void designerPageListsSetsAndOpensThem() {
		editor.findViewById(R.id.bt_about).performClick();
		final AboutDesigner page = AppRun.startNext(editor);
		ListView list = page.findViewById(R.id.listview);
		assertEquals("Stamp 1;Stamp 2;Stamp 3;", titles(list));
		// The total counts the two installed sets, though the list also holds the store's Stamp 3.
		assertEquals("2", ((TextView) page.findViewById(R.id.txtTotal)).getText().toString());
		assertEquals("PhotoUp Studio", ((TextView) page.findViewById(R.id.txtName)).getText().toString());
		assertEquals("design@example.com", ((TextView) page.findViewById(R.id.txtEmail)).getText().toString());

		// the banner, served by the store, opens its set in the shop
		LinearLayout zone = page.findViewById(R.id.zoneBanner);
		assertEquals(1, zone.getChildCount());
		final ImageView banner = (ImageView) zone.getChildAt(0);
		// The banner image loads asynchronously, so the test waits for a BitmapDrawable before
		// checking a pixel.
		AppRun.waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
		assertEquals(Color.parseColor("#3F51B5"), ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(5, 5));
		banner.performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(StickerShop.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8765/stamp3.zip", intent.getStringExtra("url"));
		assertEquals(3, intent.getIntExtra("id", 0));

		// a row past the installed sets carries the store entry
		clickRow(list, 2);
		intent = shadowOf(page).getNextStartedActivity();
		assertEquals("Stamp 3", intent.getStringExtra("title"));
		assertEquals("google", intent.getStringExtra("market_type"));
		assertEquals("Round stamps in four colours.", intent.getStringExtra("desc"));
		// Opening a store row leaves currentStickerSet at -1, meaning no installed set is
		// selected.
		assertEquals(-1, SharedInfo.currentStickerSet);

		// an installed row opens its stickers, already downloaded
		clickRow(list, 0);
		StickerShop shop = AppRun.startNext(page);
		// An installed row opens the shop with no url extra; the button reads Downloaded and is
		// off, and the grid lists the set's four stickers.
		assertNull(shop.getIntent().getStringExtra("url"));
		Button button = shop.findViewById(R.id.btnDownload);
		assertEquals("Downloaded", button.getText().toString());
		assertFalse(button.isEnabled());
		android.widget.GridView grid = shop.findViewById(R.id.gridview);
		assertEquals(4, grid.getAdapter().getCount());
		// every sticker of the set shows within the grid's height
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertEquals(4, grid.getChildCount());
		for (int i = 0; i < 4; i++)
			assertTrue(grid.getChildAt(i).getBottom() <= grid.getHeight());

		// The gallery and info buttons open GalleryGrid and AboutActivity.
		page.findViewById(R.id.btnGallery).performClick();
		assertEquals(GalleryGrid.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.btnInfo).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
