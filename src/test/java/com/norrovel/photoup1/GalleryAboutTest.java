/*
 * Robolectric tests drive three screens and check what the user sees or what each screen starts. A
 * tap on the grid gallery must open the pager at that image, and the pager's title and visible
 * page must follow paging. Each button on the about page must start its own view or mail intent,
 * in layout order. The store tester is fed item data through Plasma's static item list and must
 * show that list, refuse a purchase and report a failure once the network is gone.
 */
package com.norrovel.photoup1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrovel.photoup1.activities.AboutActivity;
import com.norrovel.photoup1.activities.GalleryGrid;
import com.norrovel.photoup1.activities.GalleryPager;
import com.norrovel.photoup13.R;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The gallery, the about page and the Samsung store tester. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAboutTest {

	@Test
	public void galleryGridOpensPagerAtTheTappedImage() {
		// setup() runs the activity through create, start and resume, so the grid's adapter is
		// filled. Three images are expected, the first a solid #F44336 fill sampled at (10,10).
		GalleryGrid grid = Robolectric.buildActivity(GalleryGrid.class).setup().get();
		GridView cells = grid.findViewById(R.id.gridview);
		assertEquals(3, cells.getAdapter().getCount());
		assertEquals(Color.parseColor("#F44336"), ((Bitmap) cells.getAdapter().getItem(0)).getPixel(10, 10));
		// Clicking position 1 taps the second cell. The pager is the activity the grid starts
		// next, so the title reads the 1-based "2/3" while the ViewPager index is the 0-based 1.
		cells.performItemClick(cells.getAdapter().getView(1, null, cells), 1, 1);
		GalleryPager pager = AppRun.startNext(grid);
		TextView title = pager.findViewById(R.id.txtTitle);
		ViewPager pages = pager.findViewById(R.id.myfivepanelpager);
		assertEquals("2/3", title.getText().toString());
		assertEquals(1, pages.getCurrentItem());
		// With smoothScroll off the page switch is immediate, so the title must already read "3/3"
		// on the next line.
		pages.setCurrentItem(2, false);
		assertEquals("3/3", title.getText().toString());
		// the page shown is the third image, blue
		int shown = 0;
		// The ViewPager keeps neighbouring pages as children too. The one on screen is the child
		// whose left edge equals the scroll offset, and exactly one child must match.
		for (int i = 0; i < pages.getChildCount(); i++) {
			ImageView page = (ImageView) pages.getChildAt(i);
			if (page.getLeft() == pages.getScrollX()) {
				shown++;
				assertEquals(Color.parseColor("#2196F3"),
						((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(10, 10));
			}
		}
		assertEquals(1, shown);
	}

	@Test
	public void aboutButtonsOpenLinksAndMail() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The content frame's first child is the layout root. Its second child is a ScrollView
		// whose single child holds the buttons, and the order of those buttons fixes the order of
		// the expected array.
		ViewGroup root = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup buttons = (ViewGroup) ((ScrollView) root.getChildAt(1)).getChildAt(0);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is matched with
			// the intent that click started.
			Intent intent = shadowOf(about).getNextStartedActivity();
			// Mail buttons wrap their send intent in a chooser. The inner intent is recorded as
			// its first recipient plus subject; every other button is recorded as action plus data
			// URI.
			if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
				Intent mail = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				opened.add(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
			} else {
				opened.add(intent.getAction() + " " + intent.getDataString());
			}
		}
		// Eight entries, one per button in layout order: six view intents and two mails.
		assertArrayEquals(new String[] { Intent.ACTION_VIEW + " https://example.com/photoup/stickers",
				Intent.ACTION_VIEW + " https://example.com/photoup/tutorial", "friend@example.com Try PhotoUp",
				Intent.ACTION_VIEW + " https://example.com/photoup/fan",
				Intent.ACTION_VIEW + " https://example.com/photoup/follow",
				Intent.ACTION_VIEW + " market://details?id=com.norrovel.photoup13",
				"support@example.com PhotoUp feedback", Intent.ACTION_VIEW + " https://example.com/photoup" },
				opened.toArray());
	}

	@Test
	public void storeTesterListsItemsAndPurchaseIsRefused() {
		// Plasma's item list is static and outlives a single test, so it is emptied before the two
		// test items are added.
		Plasma.clearItemInformation();
		Plasma.addItemInformation(new ItemInformation("000000100004", "Stamp 4", "$0.99", "squares"));
		Plasma.addItemInformation(new ItemInformation("000000100005", "Stamp 5", "$1.99", "stars"));
		Activity tester = Robolectric.buildActivity(PlasmaTesterActivity.class).setup().get();
		ListView items = tester.findViewById(R.id.lsvItemList);
		ListView purchased = tester.findViewById(R.id.lsvPurchasedItemList);
		// Both requests answer through the main looper, so the lists fill only after the idle
		// below.
		tester.findViewById(R.id.btnGetItemList).performClick();
		tester.findViewById(R.id.btnGetPurchasedItemList).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, items.getAdapter().getCount());
		assertEquals(0, purchased.getAdapter().getCount());
		// getView(1, ...) builds the row for the second item, whose price must read "$1.99".
		android.view.View row = items.getAdapter().getView(1, null, items);
		assertEquals("$1.99", ((TextView) row.findViewById(R.id.txvItemPrice)).getText().toString());

		// The purchase is refused, and the alert shows the failure code 2.
		row.findViewById(R.id.btnPurchaseItem).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Failed to purchase the item (2)",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// no network: the request fails with its own dialog
		ConnectivityManager cm = (ConnectivityManager) tester.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so a new list request fails with code 1
		// instead of 2.
		shadowOf(cm).setActiveNetworkInfo(null);
		tester.findViewById(R.id.btnGetItemList).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Failed to retrieve the item list (1)",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
