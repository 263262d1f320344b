/*
 * Shows one sticker set's shop page and downloads or buys it. When the extras carry "url", the
 * page shows the passed thumbnail, preview and description; otherwise it fills a grid from
 * SharedInfo.getStickerSet() and uses the first sticker as the thumbnail. On Samsung builds a
 * Plasma client looks up the price and runs the purchase, and a successful purchase starts the
 * same download that a plain button tap starts. async_progress_dialogbar downloads a zip, extracts
 * it under desPath, renames the result to "id-title" and reloads the shared sticker data. The
 * button shows as done when that folder exists or the set came from the installed list.
 */
package com.norrovel.photoup1.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.norrovel.photoup1.Adapter.StickerGridAdapter;
import com.norrovel.photoup1.AppPreferences;
import com.norrovel.photoup1.datamodels.Sticker;
import com.norrovel.photoup1.helper.MarketHelper;
import com.norrovel.photoup1.utils.BitmapCache;
import com.norrovel.photoup1.utils.FileSystemManager;
import com.norrovel.photoup1.utils.ListViewHelper;
import com.norrovel.photoup1.utils.SharedInfo;
import com.norrovel.photoup13.R;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.io.File;
import java.util.ArrayList;

public class StickerShop extends Activity implements View.OnClickListener, PlasmaListener {

	private AQuery aq;
	private Button btnDownload;
	private TextView txtPrice, txtDesc;
	private ImageView imageView, imgPreview;
	/**
	 * desPath is the extraction folder and desFileName the "id-title" folder name inside it that
	 * marks the set as downloaded.
	 */
	private String thumb, url, price, desFileName, desPath, title, desc, market_id;
	private int id;
	private Handler mHandler = new Handler();
	private GridView gridview;
	private ScrollView mainScrollView;
	private ArrayList<Sticker> arrData = new ArrayList<Sticker>();
	private BitmapCache cache;
	private StickerGridAdapter stickerGridAdapter;
	private DisplayMetrics displayMetrics;
	/**
	 * Starts as "" so the contains checks in onCreate do not throw in grid mode, where no extra
	 * sets it.
	 */
	private String market_type = "";
	
	/**
	 * Created only when MarketHelper.isSamsung() is true, and every call on it in this class sits
	 * behind that same check.
	 */
	private Plasma plasma = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_shop);

		if(MarketHelper.isSamsung()){
			plasma = new Plasma("YOUR_ITEM_GROUP_ID", this);
			plasma.setPlasmaListener(this);
			plasma.setDeveloperFlag(1);
		}
		
		cache = new BitmapCache();
		cache.setScaleSize(getResources().getDimensionPixelSize(
				R.dimen.picker_item_size));
		aq = new AQuery(StickerShop.this);
		initViewControls();

		Bundle extras = getIntent().getExtras();
		desPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/CamCheese/stickers/";
		if (extras != null && extras.containsKey("title")) {
			title = extras.getString("title");
			aq.id(R.id.txtTitle).getTextView().setText(title);
			aq.id(R.id.txtStickerName).getTextView().setText(title);
		} 
		
		if (extras != null && extras.containsKey("id")) {
			id = extras.getInt("id");
		}

		if (extras != null && extras.containsKey("url")) {
			thumb = extras.getString("thumb");
			url = extras.getString("url");
			price = extras.getString("price");
			desc = extras.getString("desc");
			String preview = extras.getString("preview");
			txtDesc.setText(desc);
			txtDesc.setVisibility(View.VISIBLE);
			aq.id(imageView).image(thumb);
			aq.id(imgPreview).image(preview);
			
			try {
				market_type = extras.getString("market_type");
				market_id = extras.getString("market_id");
				if(market_type.contains("samsung") && MarketHelper.isSamsung()){
					btnDownload.setText("Purchase");
					// Takes the next value of the shared transaction counter; the reply arrives in
					// onItemInformationListReceived, which fills in the price.
					plasma.requestItemInformationList(MarketHelper.__transactionId++, 1, 15);
				}
			} catch (Exception e) {
				Log.e("", "", e);
			}
			gridview.setVisibility(View.GONE);
		} else {
			displayMetrics = getResources().getDisplayMetrics();
			arrData.addAll(SharedInfo.getStickerSet());
			stickerGridAdapter = new StickerGridAdapter(StickerShop.this,
					arrData);
			// Tile width for five columns after removing 16 px; for a 1080 px screen, (1080 - 16)
			// / 5 = 212.
			stickerGridAdapter.setSize((displayMetrics.widthPixels - 16) / 5);
			gridview.setAdapter(stickerGridAdapter);

			// Runs 200 ms later, after the grid has its adapter, passing a fifth of the screen
			// width (216 for 1080 px).
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ListViewHelper.getListViewSize(
							gridview,
							Math.round(displayMetrics.widthPixels / 5.0F));
				}
			}, 200);

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mainScrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			}, 200);

			// Grid mode needs at least one sticker in the set; an empty set throws here.
			thumb = arrData.get(0).getImagePath();
			imageView.setImageBitmap(cache.get(thumb).get());
			
		}
		if(id == 0){
			// Without an id, the number is taken from the title, so "set12" gives 12; the title
			// must be present here.
			id = Integer.valueOf(title.replace("set", ""));
		}
		// For example, id 12 and title "set12" give "12-set12".
		desFileName = id + "-" + title;
		try {
			Log.d("", "File Check : " + desPath + desFileName);
			File file = new File(desPath + desFileName);
			// A set opened from the installed list counts as downloaded even when the folder is
			// absent.
			if (file.exists() || SharedInfo.currentStickerSet != -1) {
				btnDownload.setEnabled(false);
				if(market_type.contains("samsung") && MarketHelper.isSamsung()){
					btnDownload.setText("Purchased");
				}else{
					btnDownload.setText("Downloaded");
				}
				btnDownload.setBackgroundResource(R.drawable.gray_button_gradient);
			}
		} catch (Exception e) {
			// Any failure in the check falls back to showing the button as done.
			try {
				btnDownload.setEnabled(false);
				if(market_type.contains("samsung") && MarketHelper.isSamsung()){
					btnDownload.setText("Purchased");
				}else{
					btnDownload.setText("Downloaded");
				}
				btnDownload.setBackgroundResource(R.drawable.gray_button_gradient);
			} catch (Exception e2) {
				Log.e("", "", e2);
				btnDownload.setText("Downloaded");
			}
		}
		
		if(desc == null){
			txtDesc.setVisibility(View.GONE);
		}
	}

	private void initViewControls() {
		btnDownload = (Button) findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(this);
		txtPrice = (TextView) findViewById(R.id.txtPrice);
		txtDesc = (TextView) findViewById(R.id.txtDesc);
		imageView = (ImageView) findViewById(R.id.imageView);
		imgPreview = (ImageView) findViewById(R.id.imgPreview);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
			
		});
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		Typeface type = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
		txtTitle.setTypeface(type);
		
		gridview = (GridView) findViewById(R.id.gridview);
		mainScrollView = (ScrollView) findViewById(R.id.scrollView);		
	}

	@Override
	public void onClick(View v) {
		if (v == btnDownload) {
			// The purchase flow runs only with a non-empty market_id on a Samsung build; any other
			// tap downloads directly.
			if(market_id != null && market_id.length()>0 && MarketHelper.isSamsung()){
				Log.d("market_id", "market_id : " + market_id);
				plasma.requestPurchaseItem(MarketHelper.__transactionId++,market_id);
			}else{
				async_progress_dialogbar();
			}
		}
	}

	public void async_progress_dialogbar() {
		ProgressDialog progressBar = new ProgressDialog(StickerShop.this);
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setIndeterminate(false);
		progressBar.setCancelable(false);
		progressBar.setInverseBackgroundForced(false);
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.setTitle("Loading...");

		File extDir = Environment.getExternalStorageDirectory();
		// The zip is saved under Android/data/<package> on external storage, apart from the
		// desPath folder it is extracted into.
		File file = new File(extDir, "Android/data/"
				+ getPackageName() + "/" + id + "-" + title);
		// Keeps repeated taps from starting a second download while one is running.
		btnDownload.setEnabled(false);
		aq.progress(progressBar).download(url, file, new AjaxCallback<File>() {
			@Override
			public void callback(String url, File file, AjaxStatus status) {
				// A failed download hands no file; the button is enabled again for another try.
				if (file == null) {
					btnDownload.setEnabled(true);
					return;
				}
				String path = FileSystemManager.extractZipFile(
						file.getPath(), desPath, true);
				// Renaming to "id-title" makes the extracted folder match desFileName, so the
				// existence check below and in later onCreate calls finds it.
				String to = desPath + id + "-" + title;
				FileSystemManager.renameFile(path, to);
				try {
					File file2 = new File(desPath + desFileName);
					if (file2.exists()) {
						btnDownload.setEnabled(false);
						btnDownload.setText("Purchased");
						btnDownload.setBackgroundResource(R.drawable.gray_button_gradient);
						
					}
				} catch (Exception e) {
					Log.e("", "", e);
				}
				
				try {
					// A finished download turns ads off; any failure here is ignored.
					new AppPreferences(StickerShop.this).setShowAds(false);
				} catch (Exception e) {
				}
				
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Rebuilds the shared sticker data 200 ms later so other screens can see
						// the new set.
						SharedInfo.initStickers();
					}
				}, 200);
			}
		});
	}
	
	@Override
	public void onItemInformationListReceived(int transactionId, int statusCode,
			ArrayList<ItemInformation> itemInformationList) {
		switch (statusCode) {
		// Status 0 shows the price of the item whose id matches market_id; any other status shows
		// a toast.
		case 0:
			for (int x = 0;x<itemInformationList.size();x++) {
				if(itemInformationList.get(x).getItemId().equals(market_id)){
					txtPrice.setText(itemInformationList.get(x).getItemPriceString());
					break;
				}
			}
			break;
		default:
			String errorMessage = "Failed to retrieve the item list";
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
			break;
		}
		
	}

	/**
	 * Left empty; the PlasmaListener interface requires it.
	 */
	@Override
	public void onPurchasedItemInformationListReceived(int transactionId,
			int statusCode,
			ArrayList<PurchasedItemInformation> purchasedItemInformations) {
		
	}

	@Override
	public void onPurchaseItemInitialized(int transactionId, int statusCode,
			PurchaseTicket purchaseTicket) {
	}

	@Override
	public void onPurchaseItemFinished(int transactionId, int statusCode,
			PurchasedItemInformation purchasedItemInformation) {
		switch (statusCode) {
		// Status 0 starts the download, status 100 is ignored, and any other status shows an error
		// toast.
		case 0:
			async_progress_dialogbar();
			break;
        case 100:
                break;

		default:
			String errorMessage = "Failed to purchase the item";
			Toast.makeText(this, "Purchase Item Error :  " +errorMessage, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
