/*
 * Designer profile screen that lists sticker sets and shows the designer's details and banners.
 * onCreate fills the list first with the bundled sets from SharedInfo.stickerSets, then appends
 * the sets read from sticker_set.json, drops repeated titles, and reads designer.json for the
 * profile text and banner images. Tapping a list row or a banner opens StickerShop and passes
 * either an id for a bundled set or the full download and market details for an added one. When
 * MarketHelper.isSamsung() is true, a Plasma client sends an item-list request, and its callback
 * copies prices into the matching rows on the UI thread.
 */
package com.norrovel.photoup1.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.norrovel.photoup1.Adapter.StickerSetAdapter;
import com.norrovel.photoup1.datamodels.DesignerItem;
import com.norrovel.photoup1.datamodels.StickerEntry;
import com.norrovel.photoup1.datamodels.StickerItem;
import com.norrovel.photoup1.datamodels.StickerSet;
import com.norrovel.photoup1.helper.MarketHelper;
import com.norrovel.photoup1.utils.ListViewHelper;
import com.norrovel.photoup1.utils.SharedInfo;
import com.norrovel.photoup13.R;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

public class AboutDesigner extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PlasmaListener {

	private AQuery aq;
	Handler mHandler = new Handler();
	Button btnGallery;
	ListView listview;
	private ScrollView mainScrollView;
	private StickerSetAdapter stickerSetAdapter;
	/**
	 * Bundled sets occupy the indices below SharedInfo.stickerSets.size() and the JSON sets follow
	 * them; onItemClick relies on this order, and removeDuplicates keeps it because it keeps the
	 * first occurrence of each title.
	 */
	private ArrayList<StickerSet> arrData = new ArrayList<StickerSet>();

	// Banner and views
	private TextView txtName;
	private TextView txtWebsite;
	private TextView txtEmail;
	private TextView txtProfile;
	private TextView txtQuip;
	private LinearLayout zoneBanner;
	
	// Samsung Plasma
	private Plasma __plasma = null;
	private List<Integer> mMarketIdList = new ArrayList<Integer>();

		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		aq = new AQuery(this);
		// The Plasma client exists only in this branch, and getJsonStickerSet sends its request
		// only under the same check.
		if (MarketHelper.isSamsung()) {
			this.__plasma = new Plasma("100000032807", this);
			this.__plasma.setPlasmaListener(this);
			this.__plasma.setDeveloperFlag(1);
		}
		// Set close event
		findViewById(R.id.btnClose).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});

		

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		Typeface type = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
		txtTitle.setTypeface(type);
		
		btnGallery = (Button) findViewById(R.id.btnGallery);
		btnGallery.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.listview);
		arrData.addAll(SharedInfo.stickerSets);
		stickerSetAdapter = new StickerSetAdapter(this, arrData);
		stickerSetAdapter.setDesignerPage(true);
		listview.setAdapter(stickerSetAdapter);
		listview.setOnItemClickListener(this);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ListViewHelper.getListViewSize(listview);
			}
		}, 200);

		TextView txtTotal = (TextView) findViewById(R.id.txtTotal);
		// Counts only the bundled sets, not those added later from JSON.
		txtTotal.setText(String.valueOf(SharedInfo.stickerSets.size()));

		mainScrollView = (ScrollView) findViewById(R.id.scrollView);

		// Returns the outer ScrollView to the top after 500 ms, which is later than the 200 ms
		// list sizing posted above.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mainScrollView.fullScroll(View.FOCUS_UP);
			}
		}, 500);

		// Load sticker sets from assets
		getJsonStickerSet();

		// Must run before getJsonDesigner, which writes into these TextViews and into zoneBanner.
		initViewControls();

		getJsonDesigner();

	}

	private void initViewControls() {
		txtName = (TextView) findViewById(R.id.txtName);
		txtWebsite = (TextView) findViewById(R.id.txtWebsite);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtQuip = (TextView) findViewById(R.id.txtQuip);
		txtProfile = (TextView) findViewById(R.id.txtProfile);
		
		zoneBanner = (LinearLayout) findViewById(R.id.zoneBanner);
	}

	@Override
	public void onClick(View v) {
		if (v == btnGallery) {
			Intent intent = new Intent(this, GalleryGrid.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long id) {
		// Rows at or past the bundled count are JSON sets: currentStickerSet becomes -1 and every
		// shop detail travels as an extra. Bundled rows pass an id parsed from the title, so
		// "Stamp 3" gives 3.
		Intent intent = new Intent(this, StickerShop.class);
		SharedInfo.currentStickerSet = position;
		if (position >= SharedInfo.stickerSets.size()) {
			SharedInfo.currentStickerSet = -1;
			intent.putExtra("id", arrData.get(position).getId());
			intent.putExtra("thumb", arrData.get(position).getThumbPath());
			intent.putExtra("url", arrData.get(position).getUrlDownload());
			intent.putExtra("price", "FREE");
			intent.putExtra("desc", arrData.get(position).getDesc());
			intent.putExtra("preview", arrData.get(position).getPreview());
			intent.putExtra("market_type", arrData.get(position).getMarket_type());
			intent.putExtra("market_id", arrData.get(position).getMarket_id());
		} else {
			int stickerId = Integer.valueOf(arrData.get(position).getTitle()
					.replace("Stamp ", ""));
			intent.putExtra("id", stickerId);
		}
		intent.putExtra("title", arrData.get(position).getTitle());
		startActivity(intent);

	}

	public void oncLickInfo(View view) {
		Intent intent = new Intent(this, AboutActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	private void initBanner(StickerEntry item) {
		View view = getLayoutInflater().inflate(R.layout.banner_layout, null);
		ImageView imgBanner = (ImageView) view.findViewById(R.id.imgBanner);
		aq.id(imgBanner).image(item.getBanner_url());
		zoneBanner.addView(view);
		imgBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AboutDesigner.this, StickerShop.class);
				// Ids at or past the bundled count carry the full shop extras and clear
				// currentStickerSet; lower ids select the bundled set at id - 1, so id 2 sets
				// currentStickerSet to 1.
				if (item.getId() >= SharedInfo.stickerSets.size()) {
					intent.putExtra("thumb", item.getThumbnail());
					intent.putExtra("url", item.getUri());
					intent.putExtra("price", "FREE");
					intent.putExtra("desc", item.getDesc());
					intent.putExtra("preview", item.getPreview());
					intent.putExtra("market_type", item.getMarket_type());
					intent.putExtra("market_id", item.getMarket_id());
					SharedInfo.currentStickerSet = -1;
				} else {
					SharedInfo.currentStickerSet = item.getId() - 1;
				}
				intent.putExtra("id", item.getId());
				intent.putExtra("title", item.getTitle());
				startActivity(intent);
			}
		});
	}

	/**
	 * If designer.json cannot be opened or parsed, r stays null and the first setText throws; the
	 * outer catch logs this, leaving the profile fields and the banners empty.
	 */
	public void getJsonDesigner() {
		try {
			ObjectMapper om = new ObjectMapper();
			DesignerItem r = null;
			try {
				InputStream is = getAssets().open("designer.json");
				r = om.readValue(is, DesignerItem.class);
			} catch (IOException e) {
				Log.e("", "", e);
			} catch (Exception e) {
				Log.e("", "", e);
			}
			
			txtName.setText(r.getName());
			txtWebsite.setText(r.getWebsite());
			txtEmail.setText(r.getEmail());
			txtProfile.setText(r.getProfile());
			txtQuip.setText(r.getQuip());
			
			List<StickerEntry> item = r.getBanner();
			
			// One banner view is inflated and appended to zoneBanner for each entry, in JSON
			// order.
			for (int i = 0; i < item.size(); i++) {

				initBanner(item.get(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "", e);
		}
		

	}

	/**
	 * Appends the JSON sets after the bundled ones. An entry whose market_type contains "samsung"
	 * is kept only when MarketHelper.isSamsung() is true.
	 */
	public void getJsonStickerSet() {
		try {
			ObjectMapper om = new ObjectMapper();
			StickerItem r = null;
			try {
				InputStream is = getAssets().open("sticker_set.json");
				r = om.readValue(is, StickerItem.class);
			} catch (IOException e) {
				Log.e("", "", e);
			} catch (Exception e) {
				Log.e("", "", e);
			}

			List<StickerEntry> item = r.getStickers();
			if (item.size() > 0) {

				for (int i = 0; i < item.size(); i++) {
					if (!item.get(i).getMarket_type().contains("samsung")
							|| MarketHelper.isSamsung()) {
						StickerSet tmp = new StickerSet();
						tmp.setTitle(item.get(i).getTitle());
						tmp.setId(item.get(i).getId());
						tmp.setThumbPath(item.get(i).getThumbnail());
						tmp.setUrlDownload(item.get(i).getUri());
						tmp.setDesc(item.get(i).getDesc());
						tmp.setPreview(item.get(i).getPreview());
						tmp.setMarket_type(item.get(i).getMarket_type());
						tmp.setMarket_id(item.get(i).getMarket_id());
						arrData.add(tmp);
					}
				}
				// Remove duplicate titles
				removeDuplicates(arrData);

				// Uses and then increments the shared MarketHelper.__transactionId. The request is
				// sent only when the JSON held at least one entry.
				if (MarketHelper.isSamsung())
					__plasma.requestItemInformationList(
							MarketHelper.__transactionId++, 1, 15);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "", e);
		}
	}

	/**
	 * Builds the filtered list before clearing arrData, because the caller passes arrData as l and
	 * clearing first would empty the source. For the titles A, B, A the result is A, B. The
	 * adapter is then notified and the list sizing is scheduled again.
	 */
	public void removeDuplicates(List<StickerSet> l) {
        // Keep the first set of each title, in list order
        Set<String> titles = new HashSet<String>();
        List<StickerSet> s = new ArrayList<StickerSet>();
        for (StickerSet set : l) {
                if (titles.add(set.getTitle())) {
                        s.add(set);
                }
        }
        arrData.clear();
        arrData.addAll(s);
        				stickerSetAdapter.notifyDataSetChanged();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ListViewHelper.getListViewSize(listview);
							}
				}, 200);
		
    }
	  /**
	   * Receives the result of requestItemInformationList. Status 0 takes the price-update path,
	   * and any other status shows a failure toast.
	   */
	  public void onItemInformationListReceived(final int transactionId, final int statusCode,
			  final ArrayList<ItemInformation> itemInformationList)
	  {
	    switch (statusCode)
	    {
	      case 0:
	        // Runs on the Handler's thread, which also owns arrData and the adapter. Each server
	        // item is matched by equal market_id against the rows whose market_type contains
	        // "samsung", and the adapter is notified on each match.
	        mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					for (int i = 0; i < itemInformationList.size(); i++) {
						String tmpServerId = itemInformationList.get(i).getItemId();
						for (int j = 0; j < arrData.size(); j++) {
							if (arrData.get(j).getMarket_type() != null &&
							arrData.get(j).getMarket_type().contains("samsung")) {
								String tmpLocalId = arrData.get(j).getMarket_id();
								
								if (tmpServerId.equals(tmpLocalId)) {
									arrData.get(j).setPrice(itemInformationList.get(i).getItemPriceString());
									
									stickerSetAdapter.notifyDataSetChanged();
								}
							}
						}
						
					}
						
				}
			});
	        
	        break;
	      default:
	        String errorMessage = "Failed to retrieve the item list";
	        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
	        break;
	    }
	  }

	  /**
	   * Required by PlasmaListener; this screen only reads item prices, so the purchase callbacks
	   * do nothing.
	   */
	  public void onPurchasedItemInformationListReceived(final int transactionId, final int statusCode, final ArrayList<PurchasedItemInformation> purchasedItemInformations)
	  {
	  }

	  public void onPurchaseItemInitialized(int transactionId, int statusCode, PurchaseTicket purchaseTicket)
	  {
	  }

	  public void onPurchaseItemFinished(int transactionId, int statusCode, PurchasedItemInformation purchasedItemInformation)
	  {
	  }
}
