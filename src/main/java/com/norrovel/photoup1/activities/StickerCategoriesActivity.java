/*
 * Lists sticker sets, with installed sets from SharedInfo.stickerSets first and then entries read
 * from the sticker_set.json asset, keeping one set per title. Tapping an installed row opens
 * StickerGrid and passes its chosen "item" back as this activity's result. Tapping a catalog row
 * opens StickerShop with that entry's details, and returning from the shop reads the catalog
 * again. SharedInfo.currentStickerSet holds the tapped position, or -1 for a catalog row.
 */
package com.norrovel.photoup1.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.photoup1.Adapter.StickerSetAdapter;
import com.norrovel.photoup1.datamodels.StickerEntry;
import com.norrovel.photoup1.datamodels.StickerItem;
import com.norrovel.photoup1.datamodels.StickerSet;
import com.norrovel.photoup1.helper.MarketHelper;
import com.norrovel.photoup1.utils.SharedInfo;
import com.norrovel.photoup13.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.codehaus.jackson.map.ObjectMapper;

public class StickerCategoriesActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ArrayList<StickerSet> arrData = new ArrayList<StickerSet>();
	private StickerSetAdapter arrayAdapter;
	/**
	 * Request codes that tell onActivityResult which child activity returned.
	 */
	private static int REQ_STICKER_ITEM = 321;
	private static int REQ_STICKER_SHOP = 789;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_set);

		findViewById(R.id.btnClose).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				});

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		Typeface type = Typeface.createFromAsset(getAssets(),
				"Roboto-Thin.ttf");
		txtTitle.setTypeface(type);

		// Installed sets go first, so a position below SharedInfo.stickerSets.size() means an
		// installed set; onItemClick depends on this.
		arrData.addAll(SharedInfo.stickerSets);

		listView = (ListView) findViewById(R.id.listView);
		arrayAdapter = new StickerSetAdapter(this, arrData);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(this);
		// Must run after the adapter is created, because removeDuplicates calls
		// arrayAdapter.notifyDataSetChanged.
		getJson();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_STICKER_ITEM) {
			if (resultCode == Activity.RESULT_OK) {
				// Falls back to 0 when the grid returns no "item" extra.
				int item = data.getIntExtra("item", 0);
				Intent returnIntent = new Intent();
				returnIntent.putExtra("item", item);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		} else if(requestCode == REQ_STICKER_SHOP){
			// Appends the catalog again; the repeated titles are then dropped by removeDuplicates.
			getJson();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		SharedInfo.currentStickerSet = position;
		if (position >= SharedInfo.stickerSets.size()) {
			intent = new Intent(this, StickerShop.class);
			// -1 marks a set that is not installed; StickerShop reads this to decide whether its
			// button starts as already downloaded.
			SharedInfo.currentStickerSet = -1;
			intent.putExtra("id", arrData.get(position).getId());
			intent.putExtra("thumb", arrData.get(position).getThumbPath());
			intent.putExtra("url", arrData.get(position).getUrlDownload());
			// The price passed to the shop is always the literal "FREE".
			intent.putExtra("price", "FREE");
			intent.putExtra("desc", arrData.get(position).getDesc());
			intent.putExtra("preview", arrData.get(position).getPreview());
			intent.putExtra("title", arrData.get(position).getTitle());
			intent.putExtra("market_type", arrData.get(position).getMarket_type());
			intent.putExtra("market_id", arrData.get(position).getMarket_id());
			startActivityForResult(intent, REQ_STICKER_SHOP);
		} else {
			intent = new Intent(this, StickerGrid.class);
			startActivityForResult(intent, REQ_STICKER_ITEM);
		}
	}

	public void getJson() {
		try {
			ObjectMapper mapper = new ObjectMapper();
			StickerItem stickerItem = null;
			try {
				// If opening or parsing fails, stickerItem stays null, the next line throws, and
				// the outer catch leaves the list as it was.
				InputStream is = getAssets().open("sticker_set.json");
				stickerItem = mapper.readValue(is, StickerItem.class);
			} catch (IOException e) {
				Log.e("", "", e);
			} catch (Exception e) {
				Log.e("", "", e);
			}
			List<StickerEntry> entries = stickerItem.getStickers();

			if (entries.size() > 0) {
				for (int i = 0; i < entries.size(); i++) {
					// Entries whose market_type contains "samsung" are kept only when
					// MarketHelper.isSamsung() is true; a null market_type throws, ending the loop
					// before removeDuplicates runs.
					if(!entries.get(i).getMarket_type().contains("samsung") || MarketHelper.isSamsung()){
						StickerSet set = new StickerSet();
						set.setTitle(entries.get(i).getTitle());
						set.setId(entries.get(i).getId());
						set.setThumbPath(entries.get(i).getThumbnail());
						set.setUrlDownload(entries.get(i).getUri());
						set.setDesc(entries.get(i).getDesc());
						set.setPreview(entries.get(i).getPreview());
						set.setMarket_type(entries.get(i).getMarket_type());
						set.setMarket_id(entries.get(i).getMarket_id());
						arrData.add(set);
					}
					
				}
				removeDuplicates(arrData);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "", e);
		}
	}
	
	
	public void removeDuplicates(List<StickerSet> list) {
	    // Sets are treated as equal when their titles match; the others keep the order in which
	    // their titles first appear in the list
	    final List<String> titles = new ArrayList<String>();
	    for (StickerSet set : list) titles.add(set.getTitle());
	    // Compares sets by where their titles first appear, so two sets with the same title
	    // compare as 0 and the TreeSet keeps only the first one added; for titles [A, B, A] the
	    // indexes are 0, 1, 0, giving [A, B].
	    Set<StickerSet> uniqueSets = new TreeSet<StickerSet>(new Comparator<StickerSet>() {
	        public int compare(StickerSet o1, StickerSet o2) {
	            return titles.indexOf(o1.getTitle()) - titles.indexOf(o2.getTitle());
	        }
	    });

	    uniqueSets.addAll(list);

	    // The result always replaces arrData, whatever list was passed in.
	    arrData.clear();
	    arrData.addAll(uniqueSets);
	    arrayAdapter.notifyDataSetChanged();
	}
	
}
