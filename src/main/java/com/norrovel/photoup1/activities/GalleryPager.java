/*
 * Pages through the images of the asset "gallery" folder one at a time, starting at the position
 * passed by the grid, with a title that shows the current page as number/total. onCreate decodes
 * every file into bitmapList, gives the list to GalleryPagerAdapter and registers this activity as
 * the page listener. onPageSelected then keeps the title in step as pages change.
 */
package com.norrovel.photoup1.activities;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norrovel.photoup1.Adapter.GalleryPagerAdapter;
import com.norrovel.photoup13.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GalleryPager extends Activity implements ViewPager.OnPageChangeListener {

	private TextView txtTitle;
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_pager);

		AssetManager assets = getAssets();
		try {
			String[] filelist = assets.list("gallery");
			for (int i = 0; i < filelist.length; i++) {
				Bitmap bitmap = getBitmapFromAsset(filelist[i]);
				bitmapList.add(bitmap);
			}

		} catch (IOException e) {
		}

		GalleryPagerAdapter adapter = new GalleryPagerAdapter(this, bitmapList);

		ViewPager myPager = (ViewPager) findViewById(R.id.myfivepanelpager);
		myPager.setOnPageChangeListener(this);
		myPager.setAdapter(adapter);

		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("pos")) {
			int pos = b.getInt("pos");
			// A position past the end is ignored, and the pager stays on the first page.
			if (pos < bitmapList.size()) {
				myPager.setCurrentItem(pos);
			}
		}

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txtTitle = (TextView) findViewById(R.id.txtTitle);

		Typeface type = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
		txtTitle.setTypeface(type);

		try {
			// The title is set here directly because txtTitle is assigned only after
			// setCurrentItem above, so a page change fired then is dropped by onPageSelected's
			// catch.
			txtTitle.setText((myPager.getCurrentItem() + 1) + "/" + bitmapList.size());
		} catch (Exception e) {
		}

	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		try {
			// Shows a 1-based page number: position 0 of 5 images reads 1/5.
			txtTitle.setText((position + 1) + "/" + bitmapList.size());
		} catch (Exception e) {
		}
	}

	public void onPageScrollStateChanged(int state) {
	}

	private Bitmap getBitmapFromAsset(String strName) throws IOException {
		AssetManager assetManager = getAssets();

		InputStream istr = assetManager.open("gallery/" + strName);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		istr.close();

		return bitmap;
	}
}
