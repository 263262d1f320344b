/*
 * Shows one page of a pager with up to four picker items, either frames or filters, where page p
 * covers the global item indices 4p to 4p+3. newInstance sets the image paths, page and type,
 * onSaveInstanceState writes them, and onCreate reads them back and builds a thumbnail cache.
 * onCreateView fills the item slots, and onResume highlights the current selection stored in
 * SharedInfo. onClick reports the clicked global index to the listener and writes it to
 * SharedInfo, so any page highlights it on its next onResume. Without a listener, clicks do
 * nothing.
 */
package com.norrovel.photoup1.subviews;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.photoup1.Listener.OnPagerItemClickedListener;
import com.norrovel.photoup1.utils.BitmapCache;
import com.norrovel.photoup1.utils.SharedInfo;
import com.norrovel.photoup13.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Fragment class for each item page.
 */
public class ItemPickerFragment extends Fragment implements View.OnClickListener {

    private BitmapCache   cache;
    private ArrayList<String> imagePaths;
    private int           page;
    private int           type;
    private String        name;
    /**
     * Bundle keys under which onSaveInstanceState stores the paths, page and type for onCreate to
     * restore.
     */
    private static final String KEY_CONTENT = "ItemPicker:Content";
    private static final String KEY_PAGE    = "ItemPicker:Page";
    private static final String KEY_TYPE    = "ItemPicker:Type";
    private OnPagerItemClickedListener listener;

    //This is to show highlight round the selected frame/filter
    private ImageView iv_item_0_selector;
    private ImageView iv_item_1_selector;
    private ImageView iv_item_2_selector;
    private ImageView iv_item_3_selector;

    //Factory method for this fragment class. Constructs a new fragment for the given page number.
    public static ItemPickerFragment newInstance(ArrayList<String> imagePaths, int page, int type) {
        ItemPickerFragment fragment = new ItemPickerFragment();
        // The values are set directly on the fields, not passed as fragment arguments, so after
        // the fragment is recreated they come back only through onSaveInstanceState.
        fragment.imagePaths = imagePaths;
        fragment.page       = page;
        fragment.type       = type;
        return fragment;
    }

    public ItemPickerFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cache = new BitmapCache();
        // Thumbnails are scaled to the picker_item_size dimension.
        cache.setScaleSize(getActivity().getResources().getDimensionPixelSize(R.dimen.picker_item_size));

        // Saved state is read only when it holds the paths key; otherwise the values from
        // newInstance stay.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            imagePaths = savedInstanceState.getStringArrayList(KEY_CONTENT);
            page = savedInstanceState.getInt(KEY_PAGE);
            type = savedInstanceState.getInt(KEY_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout parameters are not
        // resolved against the container.
        View           view      = inflater.inflate(R.layout.pager_item, null);
        ImageView      ivItem_0  = (ImageView)view.findViewById(R.id.iv_item_0);
        ImageView      ivItem_1  = (ImageView)view.findViewById(R.id.iv_item_1);
        ImageView      ivItem_2  = (ImageView)view.findViewById(R.id.iv_item_2);
        ImageView      ivItem_3  = (ImageView)view.findViewById(R.id.iv_item_3);
        iv_item_0_selector = (ImageView)view.findViewById(R.id.iv_item_0_selector);
        iv_item_1_selector = (ImageView)view.findViewById(R.id.iv_item_1_selector);
        iv_item_2_selector = (ImageView)view.findViewById(R.id.iv_item_2_selector);
        iv_item_3_selector = (ImageView)view.findViewById(R.id.iv_item_3_selector);
        TextView       txt_item_0  = (TextView)view.findViewById(R.id.txt_item_0);
        TextView       txt_item_1  = (TextView)view.findViewById(R.id.txt_item_1);
        TextView       txt_item_2  = (TextView)view.findViewById(R.id.txt_item_2);
        TextView       txt_item_3  = (TextView)view.findViewById(R.id.txt_item_3);

        // Image slots read imagePaths at local indices 0 to 3, while name slots read
        // SharedInfo.filterName at global indices. On page 2, for example, the images come from
        // imagePaths 0 to 3 and the names from filterName 8 to 11.
        int noOfImagePaths  = imagePaths.size();
        int startItem  = 4 * page;

        // Slots beyond the list size keep their layout defaults and get no click listener.
        if (noOfImagePaths > 0) {
            setupTextView(txt_item_0, startItem);
            setupImageView(ivItem_0, 0);
        }
        if (noOfImagePaths > 1) {
            setupImageView(ivItem_1, 1);
            setupTextView(txt_item_1, startItem + 1);
        }
        if (noOfImagePaths > 2) {
            setupImageView(ivItem_2, 2);
            setupTextView(txt_item_2, startItem + 2);
        }
        if (noOfImagePaths > 3) {
            setupImageView(ivItem_3, 3);
            setupTextView(txt_item_3, startItem + 3);
        }
        return view;
    }

    //When the page shown, this will un-hightlight all item and highlight the selected item.
    @Override
    public void onResume() {
        super.onResume();
        clearSelector();
        int startItem  = 4 * page;
        if(type == SharedInfo.TYPE_FILTER){
            // For example, a selected filter of 6 on page 1 (items 4 to 7) highlights slot 2, and
            // page 0 shows no highlight.
            if(SharedInfo.currentFilterSelect >= startItem && SharedInfo.currentFilterSelect <= startItem+3){
                higntSelection(SharedInfo.currentFilterSelect - startItem);
            }
        }else if(type == SharedInfo.TYPE_FRAME){
            if(SharedInfo.currentFrameSelect >= startItem && SharedInfo.currentFrameSelect <= startItem+3){
                higntSelection(SharedInfo.currentFrameSelect - startItem);
            }
        }
    }

    //This will hightlight the item at the given index
    private void higntSelection(int i) {
        // Indices outside 0 to 3 are ignored, so nothing is highlighted.
        switch(i){
            case 0:
                iv_item_0_selector.setVisibility(View.VISIBLE);
                break;
            case 1:
                iv_item_1_selector.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_item_2_selector.setVisibility(View.VISIBLE);
                break;
            case 3:
                iv_item_3_selector.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(KEY_CONTENT, imagePaths);
        outState.putInt(KEY_PAGE, page);
        outState.putInt(KEY_TYPE, type);
    }


    //Handle the click action of each item
    @Override
    public void onClick(View v) {
        if(listener!=null){

            clearSelector();
            int startItem  = 4 * page;
            // Maps the clicked view's id to a global item index; other ids leave -1.
            int selectItem = -1;
            switch (v.getId()) {
                case R.id.iv_item_0:
                    selectItem = startItem + 0;
                    break;
                case R.id.iv_item_1:
                    selectItem = startItem + 1;
                    break;
                case R.id.iv_item_2:
                    selectItem = startItem + 2;
                    break;
                case R.id.iv_item_3:
                    selectItem = startItem + 3;
                    break;
            }

            if(startItem!=-1){
                // The listener is called before SharedInfo is updated, so during the call
                // SharedInfo still holds the previous selection. The clicked slot is not
                // highlighted here; highlights come back in onResume.
                listener.onPagerItemClicked(type,selectItem);
                if (type == SharedInfo.TYPE_FILTER) {
                    SharedInfo.currentFilterSelect = selectItem;
                }else if (type == SharedInfo.TYPE_FRAME) {
                    SharedInfo.currentFrameSelect = selectItem;
                }
            }

        }
    }

    //This will setup the image view of the given index.
    private void setupImageView(ImageView iv, int i) {
        // Empty paths stay blank and get no click listener, so those slots cannot be selected. A
        // file that is missing or cannot be scaled leaves the slot without a picture.
        if (!imagePaths.get(i).equals("")){
            // A missing cache entry and a cleared soft reference both leave the slot with a null
            // image, but the slot can still be clicked.
            SoftReference<Bitmap> bitmap = cache.get(imagePaths.get(i));
            iv.setImageBitmap(bitmap == null ? null : bitmap.get());
            iv.setOnClickListener(this);
        }
    }

    //This will setup the textview at the given index. It will only be applied in filter type.
    private void setupTextView(TextView tv, int i){
        // For non-filter types the text view is left untouched. Any exception, such as an index
        // beyond filterName, is swallowed, and the text keeps its layout state.
        try{
            if(type == SharedInfo.TYPE_FILTER) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(SharedInfo.filterName.get(i));
            }
        }catch(Exception e){}
    }

    public void setListener(OnPagerItemClickedListener listener) {
        this.listener = listener;
    }

    //this will make all selector to be invisble
    public void clearSelector(){
        // Before onCreateView the selector fields are null; the exception that follows is logged
        // and not thrown.
        try{
            iv_item_0_selector.setVisibility(View.INVISIBLE);
            iv_item_1_selector.setVisibility(View.INVISIBLE);
            iv_item_2_selector.setVisibility(View.INVISIBLE);
            iv_item_3_selector.setVisibility(View.INVISIBLE);
        }catch(Exception e){
            Log.e("", "", e);
        }
    }
    
    /**
     * Returns the page number this fragment was created with or restored to.
     */
    public int getPageIndex(){
    	return page;
    }
}
