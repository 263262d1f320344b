/*
 * Lets the user send an edited image to a chosen target. onCreate copies the image named by the
 * "imgPath" extra to a new output path, and every target works on that copy: the gallery, mail, a
 * fixed app package, the Facebook and Twitter share screens, or extra apps listed in the
 * share.json asset. onItemClick picks the action by the row's title. onDestroy deletes the copy
 * unless the gallery option was chosen, which leaves the file in place for the media scanner.
 */
package com.norrovel.photoup1.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovel.photoup1.Adapter.EntryAdapter;
import com.norrovel.photoup1.Social.FB.FacebookShareActivity;
import com.norrovel.photoup1.Social.tw.TwitterActivity;
import com.norrovel.photoup1.datamodels.EntryItem;
import com.norrovel.photoup1.datamodels.Item;
import com.norrovel.photoup1.datamodels.SectionItem;
import com.norrovel.photoup1.datamodels.ShareEntry;
import com.norrovel.photoup1.datamodels.ShareItem;
import com.norrovel.photoup1.utils.FileSystemManager;
import com.norrovel.photoup1.utils.SavingMedia;
import com.norrovel.photoup13.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class ShareActivity extends Activity implements AdapterView.OnItemClickListener {

	private EntryAdapter adapter;
	private ListView listView;

	/**
	 * Rows for the list: five built-in EntryItems, then an optional SectionItem followed by the
	 * share.json entries.
	 */
	ArrayList<Item> items = new ArrayList<Item>();

	String pkIG = "com.instagram.android";
	String packageName = null;

	Handler mHandler = new Handler();

	/**
	 * While true, onDestroy deletes the copied image; sendToGallery clears it so the saved file
	 * survives.
	 */
	private boolean isShouldRemoveVisibleFlie = true;

	/**
	 * Path of the copy made in onCreate; every send action and the delete in onDestroy use it
	 * rather than the caller's original file.
	 */
	private String newImgPath = null;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		try {
			// Rows are matched by title, so a share.json entry titled like a built-in row takes
			// the built-in action; the section header is not an EntryItem, so a click on it fails
			// the cast and the catch drops it.
			EntryItem item = (EntryItem) items.get(position);

			if (item.title.equals("Gallery")) {
				sendToGallery();
			} else if (item.title.equals("Mail")) {
				sendToMail();
			} else if (item.title.equals("Instagram")) {
				sendToIG();
			} else if (item.title.equals("Facebook")) {
				Intent it = new Intent(ShareActivity.this, FacebookShareActivity.class);
				it.putExtra("imgPath", newImgPath);
				startActivity(it);
			} else if (item.title.equals("Twitter")) {
				Intent it = new Intent(ShareActivity.this, TwitterActivity.class);
				it.putExtra("imgPath", newImgPath);
				startActivity(it);
			} else {
				// The remaining rows come from share.json and are sent only when they carry a
				// package name.
				if (item.packagename != null) {
					sendToPackage(item.title, item.packagename);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);

		isShouldRemoveVisibleFlie = true;

		Bundle b = getIntent().getExtras();

		if (b != null && b.containsKey("imgPath")) {
			String imgPath = b.getString("imgPath");
			// Working on a copy leaves the caller's file untouched, whatever happens to the copy
			// here.
			this.newImgPath = SavingMedia.getOutputMediaPath();

			FileSystemManager.copyfile(imgPath, newImgPath);

			packageName = b.getString("packageName");
		} else {
			finish();
		}

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

		Typeface type = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
		txtTitle.setTypeface(type);

		listView = (ListView) findViewById(R.id.listShare);

		items.add(new EntryItem("Gallery", "file:///android_asset/share_icon/gallerry_icon.png"));
		items.add(new EntryItem("Mail", "file:///android_asset/share_icon/mail_icon.png"));
		items.add(new EntryItem("Instagram", "file:///android_asset/share_icon/instagram_icon.png"));
		items.add(new EntryItem("Facebook", "file:///android_asset/share_icon/facebook_icon.png"));
		items.add(new EntryItem("Twitter", "file:///android_asset/share_icon/twitter_icon.png"));

		adapter = new EntryAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getJsonShareInfo();
	}

	public void getJsonShareInfo() {
		try {
			ObjectMapper mapper = new ObjectMapper();
			ShareItem requests = null;
			try {
				InputStream is = getAssets().open("share.json");
				requests = mapper.readValue(is, ShareItem.class);
			} catch (IOException e) {
				Log.e("", "", e);
			} catch (Exception e) {
				Log.e("", "", e);
			}

			// If reading or parsing share.json failed, requests is null here and the outer catch
			// ends the method without adding rows.
			List<ShareEntry> item = requests.getShare();
			// The section header and its entries are added only for a non-empty list, and then the
			// adapter is told to redraw.
			if (item.size() > 0) {
				items.add(new SectionItem("Send to PhotoUp"));
				for (int i = 0; i < item.size(); i++) {
					items.add(new EntryItem(item.get(i).getTitle(), item.get(i).getThumb_path(), item.get(i).getPackageName()));
				}
				adapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (isShouldRemoveVisibleFlie) {
				new File(newImgPath).delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void sendToGallery() {
		// The media scan is posted to the handler, while the flag and the toast take effect at
		// once.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				MediaScannerConnection.scanFile(ShareActivity.this, new String[] { newImgPath }, null, null);
			}
		});
		isShouldRemoveVisibleFlie = false;
		Toast.makeText(ShareActivity.this, "Saved!", Toast.LENGTH_SHORT).show();
	}

	private void sendToMail() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("application/image");
		// An empty recipient list leaves the address for the user to fill in within the chosen
		// mail app.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.email_header));
		emailIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.email_desc));
		// The image is attached as a file Uri of the copy.
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(newImgPath)));
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	private void sendToIG() {
		sendToPackage("Instagram", pkIG);
	}

	private void sendToPackage(String title, final String pk) {
		// An installed package gets a share intent aimed directly at it; otherwise the user is
		// offered a store search for that package name.
		if (verificaPackage(pk)) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(newImgPath)));
			share.setPackage(pk);
			startActivity(share);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("App Not Found");
			builder.setMessage("Download '" + title + "' latest version on the Google Play Store?");
			builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Opens a market search URI for the missing package name.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + pk));
					startActivity(intent);
				}
			});
			builder.setNegativeButton("Cancel", null);
			builder.show();
		}
	}

	private boolean verificaPackage(String pk) {
		boolean installed = false;
		try {
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// and that exception is the only signal used.
			getPackageManager().getApplicationInfo(pk, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * The same installed check that sendToIG relies on, for the fixed package in pkIG.
	 */
	private boolean verificaInstagram() {
		return verificaPackage(pkIG);
	}
}
