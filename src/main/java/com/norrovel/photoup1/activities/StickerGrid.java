/*
 * Picker for one sticker of the selected set: shows the set's title and its stickers in a grid,
 * and closes as soon as one is tapped or the close button is pressed, reporting the choice to the
 * activity that started it for a result.
 */
package com.norrovel.photoup1.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norrovel.photoup1.Adapter.StickerGridAdapter;
import com.norrovel.photoup1.utils.SharedInfo;
import com.norrovel.photoup13.R;

/**
 * The stickers of the current installed set (SharedInfo.currentStickerSet). A tap returns
 * RESULT_OK with the sticker's position as "item"; close returns RESULT_CANCELED.
 */
public class StickerGrid extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_grid);

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf"));
		// The index is checked against the loaded sets; when it is out of range, the title is left
		// as the layout has it.
		if (SharedInfo.currentStickerSet >= 0 && SharedInfo.currentStickerSet < SharedInfo.stickerSets.size()) {
			txtTitle.setText(SharedInfo.stickerSets.get(SharedInfo.currentStickerSet).getTitle());
		}

		GridView gridView = (GridView) findViewById(R.id.gridview);
		// The position returned in onItemClick is the grid position, so it follows this adapter's
		// order.
		gridView.setAdapter(new StickerGridAdapter(this, SharedInfo.getStickerSet()));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent result = new Intent();
		// The caller receives the position, not the row id.
		result.putExtra("item", position);
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
