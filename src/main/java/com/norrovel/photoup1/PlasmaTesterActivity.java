/*
 * Test screen for in-app purchases through the Plasma library. Two buttons request the item
 * catalogue and the purchased-item list, and the results fill two ListViews through the adapters
 * defined here. Every request and purchase takes the next value of the shared __transactionId
 * counter. Plasma reports results to this activity's PlasmaListener callbacks, which rebuild the
 * matching adapter on status 0 and otherwise show an error dialog with the code. Tapping a
 * purchased row, or finishing a purchase, shows the purchase details in a dialog.
 */
package com.norrovel.photoup1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.photoup13.R;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;

public class PlasmaTesterActivity extends Activity implements
		PlasmaListener
{
	/**
	 * Keeps its own reference to the list handed to ArrayAdapter, which is the list that clear and
	 * add change, so getView always reads the current contents.
	 */
	private class ItemInformationListAdapter extends
			ArrayAdapter<ItemInformation>
	{
		private ArrayList<ItemInformation>	__itemInformationList	= null;
		
		public ItemInformationListAdapter(
				Context context, int textViewResourceId,
				ArrayList<ItemInformation> objects)
		{
			super(context, textViewResourceId, objects);
			
			__itemInformationList = objects;
		}
		
		@Override
		public View getView(
				final int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			
			// Reuses a recycled row and inflates market_row only when none is given.
			if (null == view) {
				view =
						getLayoutInflater().inflate(
								R.layout.market_row, null);
			}
			
			final ItemInformation item =
					__itemInformationList.get(position);
			
			if (null != item) {
				
				TextView txvItemName =
						(TextView) view
								.findViewById(R.id.txvItemName);
				// Shows "name : id", for example "Sticker : 7". A null name shows only "null",
				// with no id.
				txvItemName
						.setText(null != item.getItemName() ? item
								.getItemName() + " : " + item.getItemId()
								: __NULL_STRING);
				
				TextView txvItemPrice =
						(TextView) view
								.findViewById(R.id.txvItemPrice);
				txvItemPrice
						.setText(null != item.getItemPriceString() ? item
								.getItemPriceString()
								: __NULL_STRING);
				
				TextView txvItemDescription =
						(TextView) view
								.findViewById(R.id.txvItemDescription);
				txvItemDescription
						.setText(null != item.getItemDescription() ? item
								.getItemDescription()
								: __NULL_STRING);
				
				Button btnPurchaseItem =
						(Button) view
								.findViewById(R.id.btnPurchaseItem);
				// The listener is set again on every bind, so a recycled row always buys the item
				// it now shows.
				btnPurchaseItem.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Post-increment, so the first request uses transaction id 0 and each
						// later call gets the next number.
						__plasma.requestPurchaseItem(
								__transactionId++, item.getItemId());
					}
				});
			}
			
			return view;
		}
		
	}
	
	/**
	 * Uses the same row layout as the catalogue. The description field shows the payment ID, the
	 * date field is revealed and the purchase button is hidden.
	 */
	private class PurchasedItemInformationListAdapter extends
			ArrayAdapter<PurchasedItemInformation>
	{
		private ArrayList<PurchasedItemInformation>	__purchasedItemInformationList	= null;
		
		public PurchasedItemInformationListAdapter(
				Context context, int textViewResourceId,
				ArrayList<PurchasedItemInformation> objects)
		{
			super(context, textViewResourceId, objects);
			
			__purchasedItemInformationList = objects;
		}
		
		@Override
		public View getView(
				final int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			
			if (null == view) {
				view =
						getLayoutInflater().inflate(
								R.layout.market_row, null);
			}
			
			final PurchasedItemInformation item =
					__purchasedItemInformationList.get(position);
			
			if (null != item) {
				
				TextView txvItemName =
						(TextView) view
								.findViewById(R.id.txvItemName);
				txvItemName
						.setText(null != item.getItemName() ? item
								.getItemName()
								: __NULL_STRING);
				
				TextView txvItemPrice =
						(TextView) view
								.findViewById(R.id.txvItemPrice);
				txvItemPrice
						.setText(null != item.getItemPriceString() ? item
								.getItemPriceString()
								: __NULL_STRING);
				
				TextView txvItemDescription =
						(TextView) view
								.findViewById(R.id.txvItemDescription);
				txvItemDescription
						.setText(null != item.getPaymentId() ? item
								.getPaymentId()
								: __NULL_STRING);
				
				TextView txvPurchaseDate =
						(TextView) view
								.findViewById(R.id.txvPurchaseDate);
				txvPurchaseDate
						.setText(null != item.getPurchaseDate() ? item
								.getPurchaseDate().toString()
								: __NULL_STRING);
				// Visibility is set on every bind because the row layout is shared with the
				// catalogue adapter.
				txvPurchaseDate.setVisibility(View.VISIBLE);
				
				Button btnPurchaseItem =
						(Button) view
								.findViewById(R.id.btnPurchaseItem);
				btnPurchaseItem.setVisibility(View.GONE);
			}
			
			return view;
		}
		
	}
	
	/**
	 * Passed with 1 as the range arguments of both list requests.
	 */
	private static final int			__ITEM_LIST_REQUEST_COUNT	= 15;
	/**
	 * Item group passed to the Plasma constructor.
	 */
	private static final String			__ITEM_GROUP_ID				= "100000032807";
	
	private static final String			__CR_LF						= "\n";
	/**
	 * Placeholder text shown wherever a field is null.
	 */
	private static final String			__NULL_STRING				= "null";
	
	private ItemInformationListAdapter				__itemInformationListAdapter			= null;
	
	private PurchasedItemInformationListAdapter		__purchasedItemInformationListAdapter	= null;
	
	/**
	 * Shared counter for every request. The callbacks receive the id back, but none of them reads
	 * it.
	 */
	private int							__transactionId			= 0;
	private Plasma						__plasma				= null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_main);
		
		// Plasma is bound to the item group and this activity. Registering the listener sends its
		// results to the callback methods below.
		__plasma =
				new Plasma(
						PlasmaTesterActivity.__ITEM_GROUP_ID,
						PlasmaTesterActivity.this);
		__plasma.setPlasmaListener(PlasmaTesterActivity.this);
		__plasma
				.setDeveloperFlag(1);
		
		ArrayList<ItemInformation> itemInformationList =
				new ArrayList<ItemInformation>();
		__itemInformationListAdapter =
				new ItemInformationListAdapter(
						PlasmaTesterActivity.this, R.layout.market_row,
						itemInformationList);
		
		ArrayList<PurchasedItemInformation> purchasedItemInformationList =
				new ArrayList<PurchasedItemInformation>();
		__purchasedItemInformationListAdapter =
				new PurchasedItemInformationListAdapter(
						PlasmaTesterActivity.this,
						R.layout.market_row,
						purchasedItemInformationList);
		
		ListView lsvItemList =
				(ListView) findViewById(R.id.lsvItemList);
		lsvItemList
				.setAdapter(__itemInformationListAdapter);
		
		ListView lsvPurchasedItemList =
				(ListView) findViewById(R.id.lsvPurchasedItemList);
		lsvPurchasedItemList
				.setAdapter(__purchasedItemInformationListAdapter);
		
		// Tapping a purchased row opens its detail dialog.
		lsvPurchasedItemList
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					
					@Override
					public void onItemClick(
							AdapterView<?> adapterView, View view,
							int position, long id)
					{
						// Get the selected item from the ListView
						final PurchasedItemInformation purchasedItemInformation =
								(PurchasedItemInformation) ((Adapter) adapterView
										.getAdapter()).getItem(position);
						
						showPurchaseDialog(purchasedItemInformation);
					}
				});
		
		Button btnGetItemList =
				(Button) findViewById(R.id.btnGetItemList);
		btnGetItemList.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Empties the visible list at once. The success callback clears it again before
				// adding the new items.
				__itemInformationListAdapter.clear();
				__plasma
						.requestItemInformationList(
								__transactionId++,
								1,
								PlasmaTesterActivity.__ITEM_LIST_REQUEST_COUNT);
			}
		});
		
		Button btnGetPurchasedItemList =
				(Button) findViewById(R.id.btnGetPurchasedItemList);
		btnGetPurchasedItemList
				.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						__purchasedItemInformationListAdapter
								.clear();
						__plasma
								.requestPurchasedItemInformationList(
										__transactionId++,
										1,
										PlasmaTesterActivity.__ITEM_LIST_REQUEST_COUNT);
					}
				});
	}
	
	
	public void onItemInformationListReceived(
			int transactionId, int statusCode,
			ArrayList<ItemInformation> itemInformationList)
	{
		// Status 0 means success. Any other code, such as 5, shows "Failed to retrieve the item
		// list (5)".
		switch (statusCode) {
		case 0:
			__itemInformationListAdapter.clear();
			
			for (int i = 0; i < itemInformationList.size(); i++) {
				
				final ItemInformation itemInformation =
						itemInformationList.get(i);
				
				__itemInformationListAdapter
						.add(itemInformation);
			}
			
			__itemInformationListAdapter
					.notifyDataSetChanged();
			
			break;
		
		default:
			final String errorMessage =
					"Failed to retrieve the item list";
			
			showErrorDialog(statusCode, errorMessage);
			
			break;
		}
	}
	
	
	public void onPurchasedItemInformationListReceived(
			int transactionId,
			int statusCode,
			ArrayList<PurchasedItemInformation> purchasedItemInformationList)
	{
		switch (statusCode) {
		case 0:
			// Clears before adding so entries from an earlier request are not duplicated.
			__purchasedItemInformationListAdapter.clear();
			
			for (int i = 0; i < purchasedItemInformationList
					.size(); i++) {
				
				final PurchasedItemInformation purchasedItemInformation =
						purchasedItemInformationList.get(i);
				
				__purchasedItemInformationListAdapter
						.add(purchasedItemInformation);
			}
			
			__purchasedItemInformationListAdapter
					.notifyDataSetChanged();
			
			break;
		
		default:
			final String errorMessage =
					"Failed to retrieve the purchase list";
			
			showErrorDialog(statusCode, errorMessage);
			
			break;
		}
	}
	
	
	/**
	 * No action is taken when a purchase starts; only its completion is handled.
	 */
	public void onPurchaseItemInitialized(
			int transactionId, int statusCode,
			PurchaseTicket purchaseTicket)
	{
	}
	
	
	public void onPurchaseItemFinished(
			int transactionId, int statusCode,
			PurchasedItemInformation purchasedItemInformation)
	{
		// Status 0 shows the purchase details and 100 is ignored silently. Every other code shows
		// an error dialog.
		switch (statusCode) {
		case 0:
			
			showPurchaseDialog(purchasedItemInformation);
			
			break;
		
		case 100: // do nothing
			break;
		
		default:
			final String errorMessage =
					"Failed to purchase the item";
			
			showErrorDialog(statusCode, errorMessage);
			
			break;
		}
	}
	
	/**
	 * Builds five lines: name, ID, payment ID, date and price, with "null" in place of any missing
	 * value.
	 */
	private void showPurchaseDialog(
			PurchasedItemInformation purchasedItemInformation)
	{
		AlertDialog.Builder alertDialogBuilder =
				new AlertDialog.Builder(
						PlasmaTesterActivity.this);
		
		StringBuilder purchasedItemInformationStringBuilder =
				new StringBuilder();
		purchasedItemInformationStringBuilder
				.append("Item name: ")
				.append(null != purchasedItemInformation
						.getItemName() ? purchasedItemInformation
						.getItemName()
						: __NULL_STRING)
				.append(PlasmaTesterActivity.__CR_LF)
				.append("Item ID: ")
				.append(null != purchasedItemInformation
						.getItemId() ? purchasedItemInformation
						.getItemId()
						: __NULL_STRING)
				.append(PlasmaTesterActivity.__CR_LF)
				.append("Payment ID: ")
				.append(null != purchasedItemInformation
						.getPaymentId() ? purchasedItemInformation
						.getPaymentId()
						: __NULL_STRING)
				.append(PlasmaTesterActivity.__CR_LF)
				.append("Purchase date: ")
				.append(null != purchasedItemInformation
						.getPurchaseDate() ? purchasedItemInformation
						.getPurchaseDate().toString()
						: __NULL_STRING)
				.append(PlasmaTesterActivity.__CR_LF)
				.append("Price: ")
				.append(null != purchasedItemInformation
						.getItemPriceString() ? purchasedItemInformation
						.getItemPriceString()
						: __NULL_STRING);
		
		alertDialogBuilder
				.setTitle("Purchase information");
		alertDialogBuilder
				.setMessage(purchasedItemInformationStringBuilder
						.toString());
		alertDialogBuilder.show();
	}
	
	private void showErrorDialog(
			int errorCode, String errorMessage)
	{
		// Appends the code in parentheses, so code 3 gives "Failed to purchase the item (3)".
		String errorMessageWithCode =
				String.format("%s (%d)",
						errorMessage,
						errorCode);
		AlertDialog.Builder alertDialogBuilder =
				new AlertDialog.Builder(
						PlasmaTesterActivity.this);
		
		alertDialogBuilder.setTitle("Error");
		alertDialogBuilder
				.setMessage(errorMessageWithCode);
		alertDialogBuilder.show();
	}
}
