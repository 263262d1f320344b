/*
 * Runs the photo editor: it loads one image, then lets the user apply a filter, a frame, stickers
 * and quarter turns, and saves the result. onCreate takes the image path from either a shared
 * stream or an "image_path" extra, sizes the editing view to a 1:1 or 4:3 box, and starts
 * InitViewTask. That task decodes and scales the image into the static originalBitmap on a worker
 * thread, then builds the three picker pagers. Pager taps come back through onPagerItemClicked: a
 * filter builds filteredBitmap from originalBitmap, and RotateBitmapTask turns both bitmaps.
 * SaveEditedPhotoTask renders the view to a JPEG and hands the path on, and leaving goes through
 * showConfirmDialog and onConfirmDialogResult.
 */
package com.norrovel.photoup1.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.norrovel.photoup1.Adapter.FilterPickerFragmentAdapter;
import com.norrovel.photoup1.Adapter.FramePickerFragmentAdapter;
import com.norrovel.photoup1.Adapter.StickerPickerFragmentAdapter;
import com.norrovel.photoup1.AppPreferences;
import com.norrovel.photoup1.Listener.OnPagerItemClickedListener;
import com.norrovel.photoup1.datamodels.Filter;
import com.norrovel.photoup1.datamodels.Sticker;
import com.norrovel.photoup1.helper.FilterProcess;
import com.norrovel.photoup1.subviews.ImageEditingSurface;
import com.norrovel.photoup1.subviews.ImageEditingView;
import com.norrovel.photoup1.utils.BitmapHelper;
import com.norrovel.photoup1.utils.FileSystemManager;
import com.norrovel.photoup1.utils.ImageFlipRotateState;
import com.norrovel.photoup1.utils.ImageProcessor;
import com.norrovel.photoup1.utils.SavingMedia;
import com.norrovel.photoup1.utils.SharedInfo;
import com.norrovel.photoup13.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Acts as the click listener for the ten toolbar buttons wired in initValue and as the
 * OnPagerItemClickedListener for picker taps.
 */
public class PhotoProcess extends FragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnPagerItemClickedListener {
    private ImageButton btClose;

    private Button btFilter;
    private Button btSticker;
    private Button btFrame;
    private Button btSaveShare;
    private Button bt_about;

    private ImageButton btSubRotate;
    private ImageButton bt_sub_category_striker;
    private ImageButton bt_sub_clear_striker;
    private ImageButton bt_sub_delete_striker;

    private Intent intentExtras;

    private RelativeLayout rlStickersPager;
    private ViewPager stickersPager;
    private StickerPickerFragmentAdapter stickerAdapter;
    private RelativeLayout rlFramesPager;
    private ViewPager framesPager;
    private FramePickerFragmentAdapter frameAdapter;

    private RelativeLayout rlFilterPager;
    private ViewPager filterPager;
    private FilterPickerFragmentAdapter filterAdapter;

    /**
     * Each of these panel flags is set by its show method and cleared by its hide method; only
     * isShowingStickers is read, by the sticker button.
     */
    private boolean isShowingStickers;
    private boolean isShowingFrames;
    /**
     * Set true only after a successful save, and reset to false when the filter, frame or sticker
     * tab is opened; leaveEditPage asks for confirmation while it is false.
     */
    private boolean isSaved;
    private boolean isShowingFilters;
    private ImageEditingView imageEditView;
    private AppPreferences appPreferences;
    /**
     * False until the first onResume, so the surface is restarted only on later resumes that
     * follow a pause.
     */
    private boolean isCreated;

    /**
     * True from RotateBitmapTask.onPreExecute until its onPostExecute, and the rotate button is
     * ignored meanwhile, so a second turn cannot start until the first finishes.
     */
    private boolean isRotating;

    /**
     * Static, so it outlives this instance; it holds the scaled, unfiltered photo that every
     * filter is computed from.
     */
    private static Bitmap originalBitmap;
    /**
     * Output of the current filter, or null when no filter is applied; RotateBitmapTask turns it
     * together with originalBitmap.
     */
    private static Bitmap filteredBitmap;
    /**
     * Built from originalBitmap once loading ends, and given each rotated original afterwards.
     */
    private ImageProcessor imageProcessor;

    /**
     * Frame pager position last chosen, where 0 means no frame; if it is still 0 when loading
     * ends, the "frame_index" intent extra is used instead.
     */
    private int frame_index;
    /**
     * Spacer view whose height is set to the top margin of the image box on one device model,
     * matched by Build.MODEL.
     */
    View focusMarginTop;

    /**
     * Request code for the sticker category picker, matched in onActivityResult.
     */
    public final int REQ_STICKERSET = 123;
    /**
     * Created when the activity is constructed on the main thread, so the runnables it posts run
     * on the UI thread.
     */
    Handler mHandler = new Handler();

    /**
     * Makes the first tap on the sticker tab open the category picker.
     */
    boolean isFirst = true;
    private String TAG = "photoup";
    /**
     * Aspect code: 11 gives a square editing box and any other value gives 4:3; 0 means it has not
     * been read yet.
     */
    private int ratio = 0;
    /**
     * Vertical pixels kept for the toolbars and status bar; SCREEN_HEIGHT minus this is the room
     * left for a 4:3 box.
     */
    private int spaceHRatio43 = 0;
    private boolean isPort = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_edit);
        appPreferences = new AppPreferences(PhotoProcess.this);

        // The screen size goes into SharedInfo statics, which every box-size calculation below
        // reads.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        SharedInfo.SCREEN_WIDTH = dm.widthPixels;
        SharedInfo.SCREEN_HEIGHT = dm.heightPixels;

        SharedInfo.SCREEN_DENSITY = PhotoProcess.this.getResources()
                .getDisplayMetrics().density;

        // 178 dp of toolbars plus the status bar, e.g. density 2.0 and a 48 px status bar give 356
        // + 48 = 404 px. It must be set before initLayout, which sizes the view from it.
        spaceHRatio43 = (int) (178 * SharedInfo.SCREEN_DENSITY)
                + getStatusBarHeight();

        intentExtras = getIntent();

        // Both upright portrait orientations count as portrait; any other value of
        // SCREEN_ORIENTATION takes the landscape layout paths.
        isPort = (SharedInfo.SCREEN_ORIENTATION == SharedInfo.ORIENT_PORT_UPSIDE_DOWN || SharedInfo.SCREEN_ORIENTATION == SharedInfo.ORIENT_PORT_UP);

        // Must run after spaceHRatio43 and isPort are set, and before initValue, which uses the
        // buttons it looks up.
        initLayout();
        String filePath = null;
        if (intentExtras.getAction() != null
                && intentExtras.getAction().equals(Intent.ACTION_SEND)) {
            if (intentExtras.getExtras().containsKey(Intent.EXTRA_STREAM)) {
                try {
                    Uri uri = intentExtras.getExtras().getParcelable(
                            Intent.EXTRA_STREAM);
                    filePath = this.getRealPathFromURI(uri);
                    // These are written back into the same Intent, so a shared image is treated as
                    // square and not yet cropped when InitViewTask reads "isCropped". initLayout
                    // has already run, and it falls back to 11 by itself when there is no ratio
                    // extra.
                    intentExtras.putExtra("ratio", 11);
                    intentExtras.putExtra("isCropped", false);
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), e.toString());
                }
            }
        } else {
            // A normal launch passes the file path directly.
            filePath = intentExtras.getStringExtra("image_path");
        }
        // A shared image whose file cannot be found gives nothing to edit.
        if (filePath == null) {
            finish();
            return;
        }

        spaceHRatio43 = (int) (178 * SharedInfo.SCREEN_DENSITY)
                + getStatusBarHeight();

        // Decoding runs off the main thread; initValue runs right after execute, so the button
        // listeners are attached before the image has finished loading.
        new InitViewTask().execute(filePath);

        initValue();

        Log.d(TAG + ".SIZE", "onCreate \n\n SCREEN_WIDTH, SCREEN_HEIGHT Size : "
                + SharedInfo.SCREEN_WIDTH + "x" + SharedInfo.SCREEN_HEIGHT
                + "\n\n SCREEN_DENSITY : " + SharedInfo.SCREEN_DENSITY
                + "\n\n spaceHRatio43 : " + spaceHRatio43
                + "\n\n Work space : " + (SharedInfo.SCREEN_HEIGHT - spaceHRatio43));

    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when the resource
     * is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected void initLayout() {
        focusMarginTop = findViewById(R.id.focusMarginTop);
        imageEditView = (ImageEditingView) findViewById(R.id.image_edit_view);
        // A missing "ratio" extra means square.
        if (intentExtras.getExtras().containsKey("ratio")) {
            ratio = intentExtras.getIntExtra("ratio", 11);
        } else {
            ratio = 11;
        }
        imageEditView.setSpaceHRatio43(spaceHRatio43);
        imageEditView.setRatio(ratio);
        // A square box is screen width on both sides, e.g. 1080 x 1080.
        if (ratio == 11) {
            imageEditView.setLayoutParams(new FrameLayout.LayoutParams(
                    SharedInfo.SCREEN_WIDTH, SharedInfo.SCREEN_WIDTH));
        } else {
            // A 4:3 box is normally full width and 4/3 as tall. In portrait, when that does not
            // fit it is sized by the free height instead: width 1080 wants 1440, but with height
            // 1776 and 404 px reserved only h = 1372 fits, so the box is 1029 x 1372.
            if ((4 * SharedInfo.SCREEN_WIDTH / 3 > SharedInfo.SCREEN_HEIGHT
                    - spaceHRatio43)
                    && isPort) {
                int h = SharedInfo.SCREEN_HEIGHT - spaceHRatio43;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        (3 * h) / 4, h);
                imageEditView.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        SharedInfo.SCREEN_WIDTH, 4 * SharedInfo.SCREEN_WIDTH / 3);
                // In landscape the box is pushed down by half of (4w/3 - w), e.g. (1440 - 1080) /
                // 2 = 180 px for w = 1080; InitViewTask later resets landscape 4:3 to w x 3w/4.
                if (!isPort) {
                    int marginTop = ((4 * SharedInfo.SCREEN_WIDTH / 3) - SharedInfo.SCREEN_WIDTH) / 2;
                    params.setMargins(0, marginTop, 0, 0);
                    // This device model also gets a spacer of the same height.
                    if (android.os.Build.MODEL.toLowerCase().contains("gt-i9100")) {
                        focusMarginTop.setLayoutParams(new LinearLayout.LayoutParams(1, marginTop));
                    }
                }
                imageEditView.setLayoutParams(params);
            }

        }

        Log.d(TAG + ".SIZE",
                "initLayout imageEditView Size : " + imageEditView.getWidth()
                        + "x" + imageEditView.getHeight());

        btClose = (ImageButton) findViewById(R.id.bt_close);

        btFilter = (Button) findViewById(R.id.bt_filters);
        btSticker = (Button) findViewById(R.id.bt_stickers);
        btFrame = (Button) findViewById(R.id.bt_frames);
        btSaveShare = (Button) findViewById(R.id.bt_save);
        bt_about = (Button) findViewById(R.id.bt_about);

        btSubRotate = (ImageButton) findViewById(R.id.bt_sub_rotate);
        bt_sub_category_striker = (ImageButton) findViewById(R.id.bt_sub_category_striker);
        bt_sub_clear_striker = (ImageButton) findViewById(R.id.bt_sub_clear_striker);
        bt_sub_delete_striker = (ImageButton) findViewById(R.id.bt_sub_delete_striker);

        rlStickersPager = (RelativeLayout) findViewById(R.id.rl_pager_stickers);
        rlFramesPager = (RelativeLayout) findViewById(R.id.rl_pager_frames);
        rlFilterPager = (RelativeLayout) findViewById(R.id.rl_pager_filter);

        stickersPager = (ViewPager) findViewById(R.id.pager_stickers);
        framesPager = (ViewPager) findViewById(R.id.pager_frames);
        filterPager = (ViewPager) findViewById(R.id.pager_filter);
    }

    /**
     * Needs initLayout to have run first, because it uses the button fields that initLayout fills.
     */
    protected void initValue() {
        btFilter.setOnClickListener(this);
        btSticker.setOnClickListener(this);
        btFrame.setOnClickListener(this);
        btSaveShare.setOnClickListener(this);
        bt_about.setOnClickListener(this);
        btClose.setOnClickListener(this);

        btSubRotate.setOnClickListener(this);
        bt_sub_category_striker.setOnClickListener(this);
        bt_sub_clear_striker.setOnClickListener(this);
        bt_sub_delete_striker.setOnClickListener(this);

    }

    /**
     * Hides the rotate button and disables it, so it cannot be tapped while it is gone.
     */
    public void disableRotatebt() {
        btSubRotate.setVisibility(View.GONE);
        btSubRotate.setEnabled(false);
    }

    public void enableRotatebt() {
        btSubRotate.setVisibility(View.VISIBLE);
        btSubRotate.setEnabled(true);
    }

    /**
     * init adapter for sticker,frame,filter panel
     */
    public void initAdapters() {
        stickerAdapter = new StickerPickerFragmentAdapter(
                getSupportFragmentManager(), PhotoProcess.this);
        stickersPager.setAdapter(stickerAdapter);
        frameAdapter = new FramePickerFragmentAdapter(
                getSupportFragmentManager(), PhotoProcess.this);
        framesPager.setAdapter(frameAdapter);

        filterAdapter = new FilterPickerFragmentAdapter(
                getSupportFragmentManager(), PhotoProcess.this);

        filterPager.setAdapter(filterAdapter);

        showFilter();
    }

    /**
     * Position 0 removes the frame; any other position indexes SharedInfo.frameItems11 directly,
     * so pager positions line up with that list and its entry 0 is never read.
     */
    public void setFrameToView(int position) {
        if (position == 0) {
            imageEditView.removeFrame();
        } else {
            imageEditView
                    .setFrame(SharedInfo.frameItems11.get(position));
        }
    }

    public void setFilterToView(int position) {
        // Position 0 of the filter pager means "no filter". It drops the filtered copy, so a later
        // rotation turns originalBitmap alone.
        if (position == 0) {
            imageEditView.removeFilter();

            filteredBitmap = null;

            imageEditView.setBackgroundBitmap(originalBitmap);
        } else {
            // The Filter entry at the same position is tagged with that position as its mode. The
            // bitmap is always computed from originalBitmap and not from the previous
            // filteredBitmap.
            Filter tmpFilter = SharedInfo.filterItems
                    .get(position);
            tmpFilter.setFilterMode(position);
            imageEditView.setFilter(tmpFilter);
            filteredBitmap = initFilter(originalBitmap, position);

            imageEditView.setBackgroundBitmap(filteredBitmap);
        }
    }

    /**
     * Only the save button is toggled.
     */
    public void enableButtons(boolean bool) {
        btSaveShare.setEnabled(bool);
    }

    /**
     * show frames panel
     *
     */
    public void showFrames() {
        // clearTab runs first, so only one panel is visible and only one tab is highlighted at a
        // time.
        clearTab();
        isShowingFrames = true;
        rlFramesPager.setVisibility(View.VISIBLE);
        btFrame.setBackgroundResource(R.drawable.decor_tab2_on);
    }

    /**
     * hide frames when clik other button
     *
     */
    public void hideFrames() {
        isShowingFrames = false;
        rlFramesPager.setVisibility(View.GONE);
        btFrame.setBackgroundResource(R.drawable.decor_tab2_off);
    }

    /**
     * show filter panel
     *
     */
    public void showFilter() {
        clearTab();
        isShowingFilters = true;
        rlFilterPager.setVisibility(View.VISIBLE);
        btFilter.setBackgroundResource(R.drawable.decor_tab1_on);
    }

    /**
     * hide filters when clik other button
     *
     */
    public void hideFilter() {
        isShowingFilters = false;
        rlFilterPager.setVisibility(View.GONE);
        btFilter.setBackgroundResource(R.drawable.decor_tab1_off);
    }

    /**
     * Resets the save tab's image, hides the three sticker sub-buttons, and hides all three
     * panels; every show method calls it first.
     */
    public void clearTab() {
        btSaveShare.setBackgroundResource(R.drawable.decor_tab4_off);
        bt_sub_category_striker.setVisibility(View.INVISIBLE);
        bt_sub_delete_striker.setVisibility(View.INVISIBLE);
        bt_sub_clear_striker.setVisibility(View.INVISIBLE);
        hideFilter();
        hideFrames();

        hideStickers();
    }

    public void showStickers() {
        clearTab();

        // The sticker sub-buttons are visible only while the sticker tab is open.
        bt_sub_category_striker.setVisibility(View.VISIBLE);
        bt_sub_delete_striker.setVisibility(View.VISIBLE);
        bt_sub_clear_striker.setVisibility(View.VISIBLE);

        isShowingStickers = true;
        rlStickersPager.setVisibility(View.VISIBLE);

        btSticker.setBackgroundResource(R.drawable.decor_tab3_on);
    }

    /**
     * hide sticker category and stickers list when click other toolbar button
     *
     */
    public void hideStickers() {
        isShowingStickers = false;
        rlStickersPager.setVisibility(View.GONE);
        btSticker.setBackgroundResource(R.drawable.decor_tab3_off);
    }

    /**
     * add sticker to view
     *
     * @param position index of the sticker in the current sticker set
     */
    public void addStickerToView(int position) {

        // Each tap wraps the chosen SharedInfo entry in a new Sticker object before adding it to
        // the view.
        imageEditView.addSticker(new Sticker(SharedInfo
                .getSticker(position)));
    }

    /**
     * clear strikers
     *
     */
    public void clearStriker() {
        imageEditView.clearStickers();
    }

    public void leaveEditPage() {
        // Unsaved work asks first. "Yes" is passed as the neutral button, which
        // onConfirmDialogResult treats as leaving without saving, while "No" only closes the
        // dialog.
        if (!isSaved) {
            showConfirmDialog(getString(R.string.alert_leaving_edit), null,
                    "No", "Yes", SharedInfo.REQUEST_CODE_LEAVE_EDIT);
        } else {
            // After a save, the surface is paused and cleaned before CheckSystemActivity starts;
            // this activity is not finished here.
            imageEditView.pauseSurface();
            imageEditView.cleanSurface();

            startActivity(new Intent(PhotoProcess.this,
                    CheckSystemActivity.class));
        }
    }

    /**
     * start to save edited photo
     *
     */
    public void saveEditedPhoto() {
        new SaveEditedPhotoTask().execute("");
    }

    /**
     * The three refresh methods each reload one SharedInfo list off the main thread while a
     * loading dialog is shown.
     */
    public void refreshStickers() {
        new RefreshItems().execute(SharedInfo.TYPE_STICKER);
    }

    public void refreshFrames() {
        new RefreshItems().execute(SharedInfo.TYPE_FRAME);
    }

    public void refreshFilter() {
        new RefreshItems().execute(SharedInfo.TYPE_FILTER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume follows onCreate and only marks creation. Later resumes restart the
        // surface and turn Save back on, because a save turns it off.
        if (isCreated) {
            imageEditView.restartSurface();

            enableButtons(true);
        } else {
            isCreated = true;
        }
        // When the preference turns ads off, the ad area is hidden and the ad view stops loading.
        if (!appPreferences.isShowAds()) {
            findViewById(R.id.adsZone).setVisibility(View.GONE);
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.stopLoading();
        } else {
            findViewById(R.id.adsZone).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            imageEditView.pauseSurface();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onBackPressed() {
        leaveEditPage();
    }

    /**
     * A positive result saves and a neutral one leaves without saving; a negative result, or any
     * other request code, does nothing.
     */
    protected void onConfirmDialogResult(int requestCode, int resultCode) {
        if (requestCode == SharedInfo.REQUEST_CODE_LEAVE_EDIT) {
            if (resultCode == SharedInfo.DIALOG_POSITIVE_CODE) {
                saveEditedPhoto();
            } else if (resultCode == SharedInfo.DIALOG_NEUTRAL_CODE) {
                imageEditView.pauseSurface();
                imageEditView.cleanSurface();

                startActivity(new Intent(PhotoProcess.this,
                        CheckSystemActivity.class));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The category picker returns the chosen sticker index in "item", and 0 is used when the
        // extra is missing.
        if (requestCode == REQ_STICKERSET) {
            try {
                final int item = data.getIntExtra("item", 0);
                // The sticker adapter is rebuilt so the pager shows the chosen set.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        stickerAdapter = new StickerPickerFragmentAdapter(
                                getSupportFragmentManager(), PhotoProcess.this);
                        stickersPager.setAdapter(stickerAdapter);
                    }
                });
                // Posted after the rebuild with a 100 ms delay, so it runs after the adapter has
                // been replaced.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        addStickerToView(item);
                    }
                }, 100);
            } catch (Exception e) {
                Log.e("CAM", "on showStickerSetDialog: ", e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // A 32-bit window format with dithering reduces colour banding in gradients.
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        final Drawable d = window.getDecorView().getBackground();
        d.setDither(true);
    }

    protected ProgressDialog progressDialog;

    public void showProgressDialog(final String title, final String message,
                                   final boolean cancelable) {
        // Dismissal and creation both go through runOnUiThread, queued in order, so the old dialog
        // is closed before the new one is shown, even when called from a worker thread.
        dismissProgressDialog();
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    progressDialog = ProgressDialog.show(PhotoProcess.this,
                            title, message, true, cancelable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * False when no dialog has been created or it has been cleared.
     */
    public boolean isProgressDialogShowing() {
        return (progressDialog != null && progressDialog.isShowing());
    }

    public void dismissProgressDialog() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (isProgressDialogShowing()) {
                        progressDialog.dismiss();
                        // Cleared so that later checks see no dialog.
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showConfirmDialog(final String msg, final String positive,
                                  final String negative, final String neutral, final int requestCode) {

        // The dialog cannot be cancelled with Back, so it closes only through one of its buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(msg).setCancelable(false);

        // Each button whose label is null is left out; each button present reports requestCode and
        // its own result code to onConfirmDialogResult before closing.
        if (positive != null) {
            builder.setPositiveButton(positive,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onConfirmDialogResult(requestCode, SharedInfo.DIALOG_POSITIVE_CODE);
                            dialog.cancel();
                        }
                    });
        }

        if (negative != null) {
            builder.setNegativeButton(negative,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onConfirmDialogResult(requestCode, SharedInfo.DIALOG_NEGATIVE_CODE);
                            dialog.cancel();
                        }
                    });
        }

        if (neutral != null) {
            builder.setNeutralButton(neutral,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onConfirmDialogResult(requestCode, SharedInfo.DIALOG_NEUTRAL_CODE);
                            dialog.cancel();
                        }
                    });
        }

        AlertDialog alert = builder.create();
        alert.show();

    }

    class InitViewTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The loading dialog cannot be cancelled, so it stays up until onPostExecute
                // dismisses it.
                showProgressDialog("", getResources().getString(
                        R.string.loading), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String imagePath = params[0];
            // If ratio is still 0, it falls back to the "ratio" extra, with 11 as the default.
            if (ratio == 0) {
                ratio = getIntent().getExtras().getInt("ratio", 11);
            }
            imageEditView.setRatio(ratio);
            Bitmap tmpBitmap;

            // An uncropped image is cropped and scaled by BitmapHelper to the target width. For
            // square the width is the screen width; for 4:3 it is 3h/4 when a full-width 4:3 box
            // does not fit the free height, and the screen width otherwise. Unlike initLayout,
            // this check does not depend on isPort.
            if (!intentExtras.getBooleanExtra("isCropped", false)) {
                if (ratio == 11) {
                    Log.e(TAG, "isCropped " + 11);
                    tmpBitmap = BitmapHelper.cropScaleBitmapTo1x1(imagePath,
                            SharedInfo.SCREEN_WIDTH);
                } else {
                    Log.e(TAG, "isCropped " + 43);
                    int h = SharedInfo.SCREEN_HEIGHT - spaceHRatio43;
                    if ((4 * SharedInfo.SCREEN_WIDTH / 3 > SharedInfo.SCREEN_HEIGHT
                            - spaceHRatio43)) {
                        tmpBitmap = BitmapHelper.cropScaleBitmapTo4x3(imagePath,
                                (3 * h) / 4);
                    } else {
                        tmpBitmap = BitmapHelper.cropScaleBitmapTo4x3(imagePath,
                                SharedInfo.SCREEN_WIDTH);
                    }

                }
            } else {
                Log.e(TAG, "is not Cropped");
                // An image marked as already cropped is decoded as it is.
                tmpBitmap = BitmapFactory.decodeFile(imagePath);
            }
            // The result is then scaled to exactly the box size: square gives w x w, portrait 4:3
            // matches initLayout, and landscape 4:3 gives w x 3w/4, e.g. 1920 x 1440 for w = 1920.
            if (ratio == 11) {
                Log.e(TAG, "isCropped " + 11);
                originalBitmap = Bitmap.createScaledBitmap(tmpBitmap,
                        SharedInfo.SCREEN_WIDTH,
                        SharedInfo.SCREEN_WIDTH, false);
            } else {
                Log.e(TAG, "isCropped " + 43);
                if (isPort) {

                    Log.d(TAG + ".SIZE", "-- \n\n ORIENT_PORT : ");
                    if ((4 * SharedInfo.SCREEN_WIDTH / 3 > SharedInfo.SCREEN_HEIGHT
                            - spaceHRatio43)) {
                        int h = SharedInfo.SCREEN_HEIGHT - spaceHRatio43;
                        originalBitmap = Bitmap.createScaledBitmap(tmpBitmap,
                                (3 * h) / 4, h, false);
                    } else {
                        originalBitmap = Bitmap.createScaledBitmap(tmpBitmap,
                                SharedInfo.SCREEN_WIDTH,
                                4 * SharedInfo.SCREEN_WIDTH / 3, false);
                    }

                } else {
                    Log.d(TAG + ".SIZE", "-- \n\n ORIENT_LAND : ");
                    originalBitmap = Bitmap.createScaledBitmap(tmpBitmap,
                            SharedInfo.SCREEN_WIDTH,
                            3 * SharedInfo.SCREEN_WIDTH / 4, false);
                }
            }

            tmpBitmap.recycle();
            // A JPEG copy at quality 90 goes to a temp file; a write failure is only logged, and
            // loading continues.
            File photo = FileSystemManager.getTempFile();
            final String photoPath = photo.getPath();
            try {
                FileOutputStream fos = new FileOutputStream(photoPath);
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception in photoCallback", e);
            }

            Log.d(TAG + ".SIZE", "-- \n\n OriginalBitmap Size : "
                    + originalBitmap.getWidth() + "x"
                    + originalBitmap.getHeight() + ","
                    + " \n\nimageEditView Size : " + imageEditView.getWidth()
                    + "x" + imageEditView.getHeight());

            // A list is loaded only while it is still null, so lists loaded earlier are reused.
            // Errors are logged, and the task reports success whenever it reaches the end.
            try {
                if (SharedInfo.getStickerSet() == null) {
                    SharedInfo.initStickers();
                }
                if (SharedInfo.frameItems == null) {
                    SharedInfo.initFrames();
                }
                if (SharedInfo.filterItems == null) {
                    SharedInfo.initFilter();
                }
            } catch (Exception e) {
                Log.d(TAG, "");
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result) {

                // A newly loaded photo starts with no filter.
                filteredBitmap = null;
                imageProcessor = new ImageProcessor(originalBitmap);
                imageEditView.setBackgroundBitmap(originalBitmap);

                // A landscape 4:3 photo gets a w x 3w/4 box, and the view's rotate count is raised
                // once; RotateBitmapTask reads the parity of that count to choose a layout.
                if (!isPort && ratio != 11) {
                    FrameLayout.LayoutParams paramsLayout = new FrameLayout.LayoutParams(
                            SharedInfo.SCREEN_WIDTH, 3 * SharedInfo.SCREEN_WIDTH / 4);
                    imageEditView.setLayoutParams(paramsLayout);
                    imageEditView.rotateCountIncrement();
                }

                // The adapters are built only now, after the SharedInfo lists exist.
                initAdapters();
                if (frame_index == 0) {
                    frame_index = getIntent().getIntExtra("frame_index",
                            frame_index);
                }
                setFrameToView(frame_index);
            }
        }
    }

    class RefreshItems extends AsyncTask<Integer, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("", getString(R.string.loading), false);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Each type code reloads its own list; an unknown code reloads nothing and returns
            // false. The result is used only to close the dialog.
            int type = params[0];
            if (type == SharedInfo.TYPE_STICKER) {
                SharedInfo.initStickers();
                return true;
            } else if (type == SharedInfo.TYPE_FRAME) {
                SharedInfo.initFrames();
                return true;
            } else if (type == SharedInfo.TYPE_FILTER) {
                SharedInfo.initFilter();
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissProgressDialog();
        }
    }

    /**
     * Rotate task implementation
     */
    class RotateBitmapTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread inside execute, before the background work begins, so the
            // rotate button is blocked at once.
            isRotating = true;
            showProgressDialog("", getString(R.string.processing), false);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap tempOriginal;
            // When a filter is active, its output is turned as well, so the shown image keeps the
            // filter. It is copied as a mutable ARGB_8888 bitmap, turned, and then the copy is
            // recycled.
            if (filteredBitmap != null) {
                tempOriginal = filteredBitmap.copy(Bitmap.Config.ARGB_8888, true);
                filteredBitmap = BitmapHelper.rotateBitmap(tempOriginal);
                Log.d(TAG, "filteredBitmap Size : " + filteredBitmap.getWidth()
                        + "x" + filteredBitmap.getHeight());
                tempOriginal.recycle();
            }
            // The original turns too, so every later filter choice is built from the turned photo.
            tempOriginal = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

            originalBitmap = BitmapHelper.rotateBitmap(tempOriginal);
            tempOriginal.recycle();

            // The image processor is kept pointing at the current original.
            imageProcessor.setBitmapSrc(originalBitmap);

            // The filtered image is shown when there is one, and the plain original otherwise.
            return filteredBitmap != null ? filteredBitmap : originalBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // The turn is recorded in ImageFlipRotateState once the background work is done.
            ImageFlipRotateState.rotate();
            isRotating = false;
            if (result != null) {
                if (android.os.Build.MODEL.toLowerCase().contains("gt-i9100")) {
                    // On this device model the spacer is reset to 1 px; below, it is raised again
                    // only when the box needs a top margin.
                    focusMarginTop.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
                }
                imageEditView.rotateCountIncrement();

                // The box is chosen from the rotate count's parity. For 4:3 with an even count,
                // when a full-width box does not fit, it gets the height-limited portrait box.
                // Otherwise it is full width and 4w/3 tall, and with an odd count it is pushed
                // down by (4w/3 - w) / 2, e.g. 180 px for w = 1080.
                if (ratio == 11) {
                    imageEditView.setLayoutParams(new FrameLayout.LayoutParams(
                            SharedInfo.SCREEN_WIDTH, SharedInfo.SCREEN_WIDTH));
                } else {
                    if ((4 * SharedInfo.SCREEN_WIDTH / 3 > SharedInfo.SCREEN_HEIGHT
                            - spaceHRatio43)
                            && (imageEditView.getRotateCount() % 2 == 0)) {
                        int h = SharedInfo.SCREEN_HEIGHT - spaceHRatio43;
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                (3 * h) / 4, h);
                        imageEditView.setLayoutParams(params);
                    } else {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                SharedInfo.SCREEN_WIDTH, 4 * SharedInfo.SCREEN_WIDTH / 3);
                        if (imageEditView.getRotateCount() % 2 != 0) {

                            int marginTop = ((4 * SharedInfo.SCREEN_WIDTH / 3) - SharedInfo.SCREEN_WIDTH) / 2;
                            params.setMargins(0, marginTop, 0, 0);
                            if (android.os.Build.MODEL.toLowerCase().contains("gt-i9100")) {
                                focusMarginTop.setLayoutParams(new LinearLayout.LayoutParams(1, marginTop));
                            }
                        }
                        imageEditView.setLayoutParams(params);
                    }
                }

                imageEditView.setBackgroundBitmap(result);
            }
        }
    }

    /**
     * Renders the edited image, writes it as a JPEG, asks the media scanner to index it, then
     * opens ShareActivity with its path. For another app's capture request it also writes the
     * picture to the caller's EXTRA_OUTPUT, when given, and finishes with RESULT_OK instead.
     */
    class SaveEditedPhotoTask extends AsyncTask<String, String, String> {
        /**
         * Read when the task is created on the main thread. Capture mode is flagged by an "action"
         * string extra, not by the Intent's own action.
         */
        final boolean isCapture = MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getStringExtra("action"));
        final Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("", getString(R.string.loading), false);
        }

        @Override
        protected String doInBackground(String... data) {
            // The view renders the final image with its filter, frame and stickers.
            Bitmap bitmap = imageEditView.saveImage();
            File photo = SavingMedia.getOutputTempFile();
            final String photoPath = photo.getPath();
            try {
                FileOutputStream fos = new FileOutputStream(photoPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
                // For a capture request with a target URI, the same bitmap is also written to the
                // caller's stream.
                if (isCapture && output != null) {
                    OutputStream out = getContentResolver().openOutputStream(output);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                }
            } catch (IOException e) {
                Log.e("PictureDemo", "Exception in photoCallback", e);
                // Nothing usable was written: no path is handed on.
                bitmap.recycle();
                return null;
            }
            // Scanning makes the new file show up in the media store; no completion callback is
            // used.
            MediaScannerConnection.scanFile(PhotoProcess.this, new String[]{photo.getPath()}, null, null);
            bitmap.recycle();

            return photoPath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // A failed write leaves the work unsaved, and Save on for another try.
            if (result == null) {
                enableButtons(true);
                return;
            }

            // RESULT_OK is set before the branch, so both the capture flow and the share flow
            // report success.
            setResult(Activity.RESULT_OK);

            isSaved = true;
            // A capture request returns straight to its caller; otherwise ShareActivity gets the
            // path as "imgPath", and this activity stays open.
            if (isCapture) {
                finish();
                return;
            }

            Intent intent = new Intent(PhotoProcess.this, ShareActivity.class);
            intent.putExtra("imgPath", result);

            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bt_close:
                leaveEditPage();
                break;

            case R.id.bt_sub_category_striker:
                showStickerSetDialog();

                break;

            case R.id.bt_sub_delete_striker:
                imageEditView.removeSticker();
                break;
            case R.id.bt_sub_clear_striker:
                // Clearing every sticker needs confirmation; Cancel only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        PhotoProcess.this);
                builder.setPositiveButton("Clear All",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int id) {
                                clearStriker();
                            }
                        });
                builder.setNegativeButton("Cancel", null);
                builder.show();

                break;

            case R.id.bt_sub_rotate:
                // A tap during a turn is ignored.
                if (!isRotating) {
                    new RotateBitmapTask().execute("");
                }

                break;

            case R.id.bt_filters:
                showFilter();
                // Opening the filter tab shows the rotate button, marks the work unsaved, and
                // switches the surface to filter mode.
                btSubRotate.setVisibility(View.VISIBLE);
                isSaved = false;
                imageEditView.setMode(ImageEditingSurface.MODE_FILTER);
                break;

            case R.id.bt_frames:
                // The frame list is picked by the box ratio before the frame panel is shown.
                if (ratio == 11) {
                    setFramePickerType(SharedInfo.TYPE_FRAME11);
                } else {
                    setFramePickerType(SharedInfo.TYPE_FRAME43);
                }
                showFrames();
                btSubRotate.setVisibility(View.VISIBLE);
                isSaved = false;
                break;

            case R.id.bt_stickers:
                // isShowingStickers is read before showStickers sets it, so the category picker
                // opens on the first sticker tap and on a tap while the sticker tab is already
                // open.
                if (isFirst || isShowingStickers) {
                    showStickerSetDialog();
                    isFirst = false;
                }
                showStickers();
                // Rotation is hidden while stickers are being placed.
                btSubRotate.setVisibility(View.GONE);
                isSaved = false;
                imageEditView.setMode(ImageEditingSurface.MODE_STICKER);
                break;

            case R.id.bt_save:
                // Save is turned off until the save finishes; a failed save turns it back on, and
                // so does onResume after returning from ShareActivity.
                enableButtons(false);
                saveEditedPhoto();
                break;
            case R.id.bt_about:
                intent = new Intent(PhotoProcess.this, AboutDesigner.class);
                // The About page starts with FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    /**
     * set type of frame picker
     *
     * @param type 3 for 1:1 ratio, 4 for 4:3 ratio
     */
    public void setFramePickerType(int type) {
        switch (type) {
            case SharedInfo.TYPE_FRAME11: {
                SharedInfo.frameItems = SharedInfo.frameItems11;
            }
            break;
            case SharedInfo.TYPE_FRAME43: {
                SharedInfo.frameItems = SharedInfo.frameItems11;
            }
            break;
            default:
                SharedInfo.frameItems = SharedInfo.frameItems11;
                break;
        }
    }

    @Override
    public void onPagerItemClicked(int type, final int position) {
        switch (type) {
            case SharedInfo.TYPE_STICKER:
                // Stickers are added at once.
                addStickerToView(position);
                break;
            case SharedInfo.TYPE_FRAME:
                // Frame and filter changes are posted to run on the main thread after this tap is
                // handled, while LoadingActivity is started on top. The frame position is
                // remembered in frame_index.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setFrameToView(position);
                        frame_index = position;
                    }
                });
                Intent intent = new Intent(PhotoProcess.this,
                        LoadingActivity.class);
                startActivity(intent);

                break;
            case SharedInfo.TYPE_FILTER:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "setFilterToView : " + position);
                        setFilterToView(position);
                    }
                });
                Intent intent1 = new Intent(PhotoProcess.this,
                        LoadingActivity.class);
                startActivity(intent1);

                break;
        }
    }

    /**
     * Positions 1 to 13 each map to a FilterProcess builder, which receives this activity and the
     * source bitmap; any other position returns img unchanged.
     */
    private Bitmap initFilter(Bitmap img, int position) {

        switch (position) {
            case 1:
                img = FilterProcess.createFilter1(this, img);
                break;
            case 2:
                img = FilterProcess.createFilter2(this, img);
                break;
            case 3:
                img = FilterProcess.createFilter3(this, img);
                break;
            case 4:
                img = FilterProcess.createFilter4(this, img);
                break;
            case 5:
                img = FilterProcess.createFilter5(this, img);
                break;
            case 6:
                img = FilterProcess.createFilter6(this, img);
                break;
            case 7:
                img = FilterProcess.createFilter7(this, img);
                break;
            case 8:
                img = FilterProcess.createFilter8(this, img);
                break;
            case 9:
                img = FilterProcess.createFilter9(this, img);
                break;
            case 10:
                img = FilterProcess.createFilter10(this, img);
                break;
            case 11:
                img = FilterProcess.createFilter11(this, img);
                break;
            case 12:
                img = FilterProcess.createFilter12(this, img);
                break;

            case 13:
                img = FilterProcess.createFilter14(this, img);
                break;

            default:
                break;
        }

        return img;
    }

    /**
     * open sticker category picker
     *
     */
    public void showStickerSetDialog() {
        Intent intent = new Intent(PhotoProcess.this,
                StickerCategoriesActivity.class);
        // The result comes back in onActivityResult under REQ_STICKERSET.
        startActivityForResult(intent, REQ_STICKERSET);
    }

    /**
     * Reads the file path from the MediaStore DATA column. The query must return a cursor with at
     * least one row; onCreate catches any error and leaves filePath null. The cursor is closed
     * either way.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = PhotoProcess.this.getContentResolver().query(contentUri,
                proj, null, null, null);
        try {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            return path;
        } finally {
            cursor.close();
        }
    }
}
