/*
 * Shows every image from the asset "gallery" folder in a grid and opens the pager view at the
 * tapped image. onCreate decodes all of those files into bitmapList up front and hands the list to
 * GalleryGridAdapter. A tap passes the grid position as the "pos" extra to GalleryPager, which
 * rebuilds the same list from the same folder, so the positions line up.
 */
package com.norrovel.photoup1.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norrovel.photoup1.Adapter.GalleryGridAdapter;
import com.norrovel.photoup13.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GalleryGrid extends Activity {

	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_grid);

		AssetManager assets = getAssets();
		try {
			// An IOException from listing or decoding ends the loop; bitmaps decoded before it
			// stay in the list and are shown.
			String[] filelist = assets.list("gallery");
			for (int i = 0; i < filelist.length; i++) {
				Bitmap bitmap = getBitmapFromAsset(filelist[i]);
				bitmapList.add(bitmap);
			}

		} catch (IOException e) {
		}

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

		Typeface type = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
		txtTitle.setTypeface(type);

		GridView gridview = (GridView) findViewById(R.id.gridview);

		gridview.setAdapter(new GalleryGridAdapter(this, bitmapList));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(GalleryGrid.this, GalleryPager.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("pos", position);
				startActivity(intent);
			}
		});
	}

	private Bitmap getBitmapFromAsset(String strName) throws IOException {
		AssetManager assetManager = getAssets();

		InputStream istr = assetManager.open("gallery/" + strName);
		// decodeStream returns null for a file it cannot decode, and that null is still added to
		// the list.
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		istr.close();

		return bitmap;
	}
}
