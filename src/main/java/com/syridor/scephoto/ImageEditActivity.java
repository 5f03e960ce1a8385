/*
 * Runs a photo editing screen. The picture whose URI arrives in the launching intent is shown as a
 * top image that can be panned, pinch-zoomed and rotated over a bottom view, and the user can add
 * draggable text items, sticker layers, a cropped gallery picture and a mirror flip. Touches on
 * the top image feed four gesture detectors whose listeners update shared scale, rotation, focus
 * and alpha fields, and onTouch rebuilds imageMatrix from those fields on every event. Text
 * styling buttons and seek bars all act on whichever StickerTextView was last added or touched,
 * which is held in textView. Saving draws the rootRelative1 container into a bitmap, writes it as
 * a PNG, registers it with the media store, shows a timed progress dialog and then passes the file
 * URI to ShareImage.
 */
package com.syridor.scephoto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syridor.scephoto.Activity.BgImgmodel;
import com.syridor.scephoto.Activity.ShareImage;
import com.syridor.scephoto.Adapter.Adapter_StickerView;
import com.syridor.scephoto.Adapter.BgImgAdapter;
import com.syridor.scephoto.Helper.helper_my;
import com.syridor.scephoto.MyCreationImage.AppClass;
import com.syridor.scephoto.Sticker.My_Application;
import com.syridor.scephoto.Sticker.StickerImageView;
import com.syridor.scephoto.Sticker.StickerTextView;
import com.syridor.scephoto.Sticker.StickerTouchListener;
import com.syridor.scephoto.Sticker.Stickermodel;
import com.syridor.scephoto.layoutImage.LayoutImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Activity that is also the touch listener for the top image: RotatePanZoom registers it, and
 * onTouch turns the gesture state into imageMatrix.
 */
public class ImageEditActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * forTextFormatLayout holds the align, bold and underline buttons. linearLayout is the text
     * tool row; it is shown when a text is added or touched and hidden when the background or
     * sticker list opens.
     */
    public static LinearLayout forTextFormatLayout, linearLayout;
    /**
     * Text option panels. Each text tool handler hides the other panels before toggling its own,
     * so normally one panel shows at a time, or two for the shadow tool.
     */
    public static HorizontalScrollView getUrFont, shadowColorScrollView, getUrColor;
    /**
     * image_recyclerview shows the backgrounds from imagelist, and sticker_recyclerview shows the
     * stickers from stickerlist.
     */
    public static RecyclerView image_recyclerview, sticker_recyclerview;
    /**
     * When stickerSelected is true, onTouch and saveImage hide stickImage's control items. Both
     * fields are static, so every instance of this activity shares them.
     */
    public static boolean stickerSelected = false;
    /**
     * seekBar sets the selected text's size, and shadow_seekbar sets its shadow width.
     */
    public static SeekBar seekBar, shadow_seekbar;
    /**
     * topImage shows the decoded picture and is the only view that imageMatrix transforms.
     */
    public ImageView topImage;
    public static StickerImageView stickImage;
    /**
     * bottom first gets a default background drawable and later shows the cropped gallery picture.
     */
    public static ImageView bottom;
    /**
     * rootRelative and rootLayout both refer to the rootRelative1 container. It holds the images,
     * texts and sticker layers, and it is the view that gets saved.
     */
    public static RelativeLayout rootRelative, rootLayout;
    /**
     * Touch-down point of the dragged text, in the text view's own coordinates. On ACTION_MOVE the
     * view's margins shift by the finger's distance from this point.
     */
    public static Float dx, dy;
    public final Context context = this;
    /**
     * Sticker layers in list order: addLayoutImage appends, the delete callback removes, and onTop
     * moves an entry to the end.
     */
    public final ArrayList<View> layoutImages = new ArrayList<>();
    /**
     * Filled once by addStickers. setStickerImage reads an entry from it by position.
     */
    public ArrayList<Stickermodel> stickerlist;
    public ImageView backButton;
    /**
     * Created in RotatePanZoom and fed every touch on the top image by onTouch. Their listeners
     * only change the shared fields below, and onTouch applies those fields.
     */
    public ScaleGestureDetector scaleDetector;
    public MoveGestureDetector moveDetector;
    public ShoveGestureDetector shoveDetector;
    public RotateGestureDetector rotateDetector;
    /**
     * Set when a text item is added or touched, so a touch on the top image or a save can hide
     * that text's control items.
     */
    public boolean textSelected = false;
    /**
     * screenWidth and screenHeight first hold the display size, which sizes the square container,
     * and are then overwritten with the image size. shadowColor is the colour reapplied whenever
     * the shadow width changes.
     */
    public int screenHeight, screenWidth, shadowColor;
    /**
     * File names in the "sticker" assets folder, passed to the sticker adapter. It stays null if
     * listing the folder throws.
     */
    public String[] stickerAssets;
    public RelativeLayout adsGoneLayout;
    public RelativeLayout adMobLayout;
    public AdView bannerAd;
    /**
     * The main tool buttons mark their active state with a cut_* drawable. The text tool buttons
     * mark it with the #414a4c background colour.
     */
    public ImageButton rightAlignButton, leftAlignButton, centerAlignButton, boldButton, underlineButton, fontChangingButton, changeColorButton, fontAlignButton, shadowButton, textSizeButton, stickersButton, flipButton, backgroundButton, addTextButton;
    /**
     * Alpha in the 0–255 range, passed to the top image's setAlpha on every touch.
     */
    public int mAlpha = 255;
    /**
     * Point in view pixels where the scaled image centre is placed. It starts at the image centre
     * in RotatePanZoom and moves with MoveListener.
     */
    public float mFocusX = 0.f;
    public float mFocusY = 0.f;
    /**
     * Shared transform of the top image. RotatePanZoom writes the starting matrix, and onTouch
     * rebuilds it from scratch on each event.
     */
    public final Matrix imageMatrix = new Matrix();
    /**
     * The sticker layer currently in edit mode, or null before any sticker has been added.
     */
    public LayoutImageView currentLayoutImage;
    /**
     * Accumulated rotation, applied around the scaled image centre.
     */
    public float mRotationDegrees = 0.f;
    /**
     * Starts at 0.8, so the image first shows at 80% of its pixel size. ScaleListener keeps the
     * value within 0.1–10.
     */
    public float mScaleFactor = .8f;
    /**
     * Null until the load callback delivers an ad. showInterstitialAd does nothing while it is
     * null.
     */
    public InterstitialAd interstitialAd;
    /**
     * originalBitmap is the decoded input and is kept unflipped, so each flip starts from it.
     * screenBitmap is the last snapshot taken for saving.
     */
    public Bitmap originalBitmap, screenBitmap;

    /**
     * Creates a banner AdView with the unit id from resources, puts it into the adMobView
     * container and starts loading it. loadBannerAd needs bannerAd to be set first.
     */
    public void BannerLoad() {

        adMobLayout = findViewById(R.id.adMobView);

        bannerAd = new AdView(getApplicationContext());

        bannerAd.setAdUnitId(getString(R.string.Admob_Banner));
        adMobLayout.addView(bannerAd);


        loadBannerAd();

    }

    /**
     * Sets the adaptive size before calling loadAd, because the ads SDK needs the size fixed
     * before a load.
     */
    public final void loadBannerAd() {

        AdRequest adRequest = new AdRequest.Builder().build();


        AdSize adSize = getBannerAdSize();

        bannerAd.setAdSize(adSize);

        bannerAd.loadAd(adRequest);


    }

    /**
     * Computes an anchored adaptive banner size for the screen width in dp. Example: 1080 px at
     * density 2.625 gives 411.4, which is truncated to 411.
     */
    public final AdSize getBannerAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    /**
     * Requests one interstitial asynchronously. On success the ad is stored and given empty
     * full-screen callbacks. On failure only a log line is written, and the field keeps its old
     * value.
     */
    public void InterstitialLoad() {


        AdRequest adRequest = new AdRequest.Builder().build();


        InterstitialAd.load(getApplicationContext(), getString(R.string.Admob_Interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAds) {
                        interstitialAd = interstitialAds;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(
                                            @NonNull AdError adError) {
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {


                        Log.d("inters", "onAdFailedToLoad: " + loadAdError);
                    }
                });
    }

    /**
     * Builds the editor. It loads ads, fills the sticker and background lists, binds views, asks
     * for storage permissions, sizes the container, decodes the input picture, sets up pan and
     * zoom on it, and wires every tool listener. The picture must be decoded before RotatePanZoom
     * runs, because its size sets the focus point.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_edit);


        adsGoneLayout = findViewById(R.id.adsgone);
        adsGoneLayout.setVisibility(View.VISIBLE);
        // Both ad loads run asynchronously, so the rest of the setup does not wait for them.
        InterstitialLoad();
        BannerLoad();

        image_recyclerview = findViewById(R.id.img_recyclerview);
        sticker_recyclerview = findViewById(R.id.sticker_recyclerview);
        // The lists are created before they are filled, because addBackgroundImages and
        // addStickers append to them.
        imagelist = new ArrayList<>();
        stickerlist = new ArrayList<>();
        addBackgroundImages();
        addStickers();

        rootRelative = findViewById(R.id.rootRelative1);
        bottom = findViewById(R.id.bottom);
        topImage = findViewById(R.id.top);
        backButton = findViewById(R.id.backButton);
        addTextButton = findViewById(R.id.add_On_text);
        backgroundButton = findViewById(R.id.background_image);
        flipButton = findViewById(R.id.flip);
        stickersButton = findViewById(R.id.stickers);
        fontAlignButton = findViewById(R.id.font_alligment);
        changeColorButton = findViewById(R.id.changeColor);
        fontChangingButton = findViewById(R.id.font_changing);
        textSizeButton = findViewById(R.id.Text_size);
        shadowButton = findViewById(R.id.shadow_btnID);
        forTextFormatLayout = findViewById(R.id.format_allignment);
        rightAlignButton = findViewById(R.id.right_align);
        leftAlignButton = findViewById(R.id.leftAlign);
        centerAlignButton = findViewById(R.id.center_align);
        boldButton = findViewById(R.id.bold);
        underlineButton = findViewById(R.id.underline);
        getUrColor = findViewById(R.id.color_test);
        getUrFont = findViewById(R.id.font_test);
        seekBar = findViewById(R.id.textOpacoty_seek);
        shadowColorScrollView = findViewById(R.id.shadow_color_test);
        shadow_seekbar = findViewById(R.id.seek_shadowColor);
        linearLayout = findViewById(R.id.linear_modifytextButton);

        // The background list starts hidden; onBackgroundClick shows it.
        image_recyclerview.setVisibility(View.INVISIBLE);
        // Publishes this activity through the static My_Application.img_effect field.
        My_Application.img_effect = this;

        // Each request runs only on API 23 and later, and only for a permission not yet granted.
        // The answer arrives in onRequestPermissionsResult.
        requestWritePermission();
        requestReadPermission();


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        rootLayout = findViewById(R.id.rootRelative1);

        // Forces the container to a square with the display width as its side, for example 1080 x
        // 1080 on a screen 1080 pixels wide. The saved snapshot is taken from this container.
        rootLayout.getLayoutParams().width = screenWidth;
        rootLayout.getLayoutParams().height = screenWidth;
        InputStream inputStream = null;
        try {

            inputStream = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("imageToShare-uri")));


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // A tap on empty container space takes the current sticker layer out of edit mode.
        rootLayout.setOnClickListener(this::onRootClick);

        try {

            stickerAssets = getAssets().list("sticker");//lists the files in the "sticker" assets folder

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decoding happens after the asset listing. The stream is closed right after decoding
        // whenever it was opened.
        originalBitmap = BitmapFactory.decodeStream(inputStream);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // From here on, screenWidth and screenHeight hold the decoded image's pixel size, not the
        // display's. RotatePanZoom centres on half of these values.
        screenWidth = originalBitmap.getWidth();
        screenHeight = originalBitmap.getHeight();
        // The bottom view keeps this default drawable until a cropped gallery picture is set on it
        // in onActivityResult.
        bottom.setBackgroundResource(R.drawable.img_1);
        topImage.setImageBitmap(originalBitmap);

        // Sets the starting matrix and hooks touch handling onto the top image, using the image's
        // own pixel size.
        RotatePanZoom(screenWidth, screenHeight);

        flipButton.setOnClickListener(this::onFlipClick);
        backButton.setOnClickListener(this::onBackClick);
        // Adds a new text item. It marks the text tool as active, shows the text tool row and
        // hides the background list. It then creates a StickerTextView with placeholder text,
        // black colour and a white shadow of width 0, and makes it the selected text.
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {

                addTextButton.setBackgroundResource(R.drawable.cut_add_text_1);
                backgroundButton.setBackgroundResource(R.drawable.background);
                stickersButton.setBackgroundResource(R.drawable.sticker);
                linearLayout.setVisibility(View.VISIBLE);
                image_recyclerview.setVisibility(View.INVISIBLE);

                StickerTextView newtextView = new StickerTextView(getApplicationContext());
                newtextView.setText("Double tap to Edit");
                newtextView.setTextColor(Color.BLACK);
                newtextView.setShadowColor(Color.WHITE,0);
                newtextView.setTextSize(24);
                // Copies the new text's shadow settings into the shared fields. The shadow seek
                // bar and colour buttons then continue from these values rather than from the
                // previous text's.
                shadowColor = newtextView.getShadowColor();
                shadowWidth = newtextView.getShadowWidth();
                textView = newtextView;
                shadow_seekbar.setProgress(shadowWidth);
                // Added without layout params, so the text starts at the container's top-left
                // corner and is later moved by changing its margins.
                rootLayout.addView(newtextView);

                RelativeLayout frm = findViewById(R.id.rootRelative1);
                // Hides the controls of every text and sticker image in the container, starting at
                // index 1 so the first child is never touched. The controls are then shown for the
                // new text only.
                for (int i = 1; i < frm.getChildCount(); i++) {

                    View newview = frm.getChildAt(i);
                    if (newview instanceof StickerTextView) {
                        ((StickerTextView) newview).setControlItemsHidden(true);
                    } else if (newview instanceof StickerImageView) {
                        ((StickerImageView) newview).setControlItemsHidden(true);
                    }
                }
                textView.setControlItemsHidden(false);
                textSelected = true;
                newtextView.setOnTouchListener(new View.OnTouchListener() {
                    // Detects a double tap on this text to open the text edit dialog. Single
                    // touches still fall through to the drag code below.
                    private final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            linearLayout.setVisibility(View.VISIBLE);
                            showDialog();
                            return super.onDoubleTap(e);
                        }
                    });

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Every event reaches the gesture detector first, so it sees the whole tap
                        // sequence. The touched view then becomes the selected text, and the other
                        // items' controls are hidden.
                        gestureDetector.onTouchEvent(event);
                        textView = (StickerTextView) v;

                        addTextButton.setBackgroundResource(R.drawable.cut_add_text_1);
                        stickersButton.setBackgroundResource(R.drawable.sticker);
                        backgroundButton.setBackgroundResource(R.drawable.background);
                        image_recyclerview.setVisibility(View.INVISIBLE);
                        sticker_recyclerview.setVisibility(View.INVISIBLE);

                        if (linearLayout.getVisibility() == View.INVISIBLE) {
                            linearLayout.setVisibility(View.VISIBLE);
                        }

                        RelativeLayout frm = findViewById(R.id.rootRelative1);
                        for (int i = 1; i < frm.getChildCount(); i++) {

                            View newview = frm.getChildAt(i);
                            if (newview instanceof StickerTextView) {

                                ((StickerTextView) newview).setControlItemsHidden(true);
                            } else if (newview instanceof StickerImageView) {
                                ((StickerImageView) newview).setControlItemsHidden(true);
                            }
                        }
                        textView.setControlItemsHidden(false);
                        textSelected = true;

                        // getAction is compared without masking, so a second finger's pointer-down
                        // and pointer-up events match no case.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                // Records the touch point and plays a short pop from 120% back to
                                // full size.
                                dx = event.getX();
                                dy = event.getY();
                                scaleView(textView, 1.2f, 1.0f);
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float x = event.getX();
                                float y = event.getY();
                                RelativeLayout.LayoutParams layoutParams;
                                layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                // Moves the view by the finger's offset from the touch-down point.
                                // Example: with margins (100, 200), a touch down at (10, 20) and a
                                // move to (15, 26), the margins become (105, 206).
                                float newy = layoutParams.topMargin + (y - dy);
                                int newx = (int) (layoutParams.leftMargin + (x - dx));
                                layoutParams.leftMargin = newx;
                                layoutParams.topMargin = (int) newy;
                                v.setLayoutParams(layoutParams);
                                break;

                        }
                        // Returns true so this view keeps receiving the rest of the gesture.
                        return true;
                    }
                });
            }
        });
        backgroundButton.setOnClickListener(this::onBackgroundClick);
        stickersButton.setOnClickListener(this::onStickerClick);
        changeColorButton.setOnClickListener(this::onChangeColorClick);
        fontAlignButton.setOnClickListener(this::onFontAlignClick);
        fontChangingButton.setOnClickListener(this::onFontChangeClick);
        shadowButton.setOnClickListener(this::onShadowClick);
        textSizeButton.setOnClickListener(this::onTextSizeClick);
        // Text size seek bar: every change sets the selected text's size and is remembered in
        // textSize.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                textSize = progress;
                textView.setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, writes textSize, the last value set by onProgressChanged,
                // back to the bar.
                seekBar.setProgress(textSize);
            }
        });
        // Shadow seek bar: the progress becomes the shadow width and is applied together with the
        // stored shadowColor, so changing the width keeps the last chosen colour.
        shadow_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isUser) {
                shadowWidth = progress;
                textView.setShadowColor(shadowColor, shadowWidth);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rightAlignButton.setOnClickListener(this::onRightAlignClick);
        leftAlignButton.setOnClickListener(this::onLeftAlignClick);
        centerAlignButton.setOnClickListener(this::onCenterAlignClick);
        boldButton.setOnClickListener(this::onBoldClick);
        underlineButton.setOnClickListener(this::onUnderlineClick);
    }


    /**
     * Takes the current sticker layer out of edit mode. It expects currentLayoutImage to be set,
     * which happens once a sticker has been added.
     */
    private void onRootClick(View v) {
        currentLayoutImage.setInEdit(false);
    }

    /**
     * Mirrors the top image left to right and back. isFlipped starts true, so the first press
     * shows flip(originalBitmap, 2) and the next press restores originalBitmap. Each mirrored copy
     * is made fresh from the unflipped bitmap. Nothing happens while the top image has no
     * drawable.
     */
    private void onFlipClick(View v) {
        addTextButton.setBackgroundResource(R.drawable.cut_add_text);
        backgroundButton.setBackgroundResource(R.drawable.background);
        stickersButton.setBackgroundResource(R.drawable.sticker);

        if (topImage.getDrawable() != null) {
            if (isFlipped) {
                isFlipped = false;
                topImage.setImageBitmap(flip(originalBitmap, 2));
                flipButton.setBackgroundResource(R.drawable.cut_flip_2);
            } else {
                isFlipped = true;
                topImage.setImageBitmap(originalBitmap);
                flipButton.setBackgroundResource(R.drawable.cut_flip);
            }
        }
    }

    private void onBackClick(View v) {
        DialogBoxClass_Back();
    }

    /**
     * Background list toggle, which works only with a network connection; without one a snackbar
     * appears on the container. Each press builds a new adapter over imagelist and hides the other
     * panels. The last block flips the list's visibility and the button's drawable together.
     */
    private void onBackgroundClick(View v) {
        if (AppClass.isNetworkAvailable(this)) {
            if (sticker_recyclerview.getVisibility() == View.VISIBLE) {
                sticker_recyclerview.setVisibility(View.INVISIBLE);
                stickersButton.setBackgroundResource(R.drawable.sticker);
                image_recyclerview.setVisibility(View.VISIBLE);
                backgroundButton.setBackgroundResource(R.drawable.cut_background_1);
            }
            image_recyclerview.setHasFixedSize(true);
            image_recyclerview.setItemViewCacheSize(30);
            bgImgAdapter = new BgImgAdapter(ImageEditActivity.this, imagelist);
            image_recyclerview.setLayoutManager(new LinearLayoutManager(ImageEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
            image_recyclerview.setAdapter(bgImgAdapter);
            bgImgAdapter.notifyDataSetChanged();

            addTextButton.setBackgroundResource(R.drawable.cut_add_text);
            backgroundButton.setBackgroundResource(R.drawable.cut_background_1);
            stickersButton.setBackgroundResource(R.drawable.sticker);
            linearLayout.setVisibility(View.INVISIBLE);
            getUrColor.setVisibility(View.INVISIBLE);
            getUrFont.setVisibility(View.INVISIBLE);
            sticker_recyclerview.setVisibility(View.INVISIBLE);
            shadowColorScrollView.setVisibility(View.INVISIBLE);
            forTextFormatLayout.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
            shadow_seekbar.setVisibility(View.INVISIBLE);
            if (image_recyclerview.getVisibility() == View.INVISIBLE) {
                image_recyclerview.setVisibility(View.VISIBLE);
                backgroundButton.setBackgroundResource(R.drawable.cut_background_1);
            } else {
                image_recyclerview.setVisibility(View.INVISIBLE);
                backgroundButton.setBackgroundResource(R.drawable.background);
            }
        } else {
            AppClass.showSnackbarforinternet(rootLayout);
        }
    }

    /**
     * Sticker list toggle, with the same network check and structure as onBackgroundClick. The
     * adapter receives both the drawable list and the asset file names.
     */
    private void onStickerClick(View v) {
        if (AppClass.isNetworkAvailable(this)) {
            if (image_recyclerview.getVisibility() == View.VISIBLE) {
                image_recyclerview.setVisibility(View.INVISIBLE);
                backgroundButton.setBackgroundResource(R.drawable.background);
                sticker_recyclerview.setVisibility(View.VISIBLE);
                stickersButton.setBackgroundResource(R.drawable.cut_sticker_one);
            }

            sticker_recyclerview.setHasFixedSize(true);
            sticker_recyclerview.setItemViewCacheSize(30);
            Adapter_StickerView stickerAdapter = new Adapter_StickerView(ImageEditActivity.this, stickerlist, stickerAssets);
            sticker_recyclerview.setLayoutManager(new LinearLayoutManager(ImageEditActivity.this, LinearLayoutManager.HORIZONTAL, false));
            sticker_recyclerview.setAdapter(stickerAdapter);
            stickerAdapter.notifyDataSetChanged();
            addTextButton.setBackgroundResource(R.drawable.cut_add_text);
            backgroundButton.setBackgroundResource(R.drawable.background);
            stickersButton.setBackgroundResource(R.drawable.cut_sticker_one);
            linearLayout.setVisibility(View.INVISIBLE);
            image_recyclerview.setVisibility(View.INVISIBLE);
            getUrColor.setVisibility(View.INVISIBLE);
            getUrFont.setVisibility(View.INVISIBLE);
            shadowColorScrollView.setVisibility(View.INVISIBLE);
            forTextFormatLayout.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
            shadow_seekbar.setVisibility(View.INVISIBLE);
            if (sticker_recyclerview.getVisibility() == View.INVISIBLE) {
                sticker_recyclerview.setVisibility(View.VISIBLE);
                stickersButton.setBackgroundResource(R.drawable.cut_sticker_one);
            } else {
                sticker_recyclerview.setVisibility(View.INVISIBLE);
                stickersButton.setBackgroundResource(R.drawable.sticker);
            }
        } else {
            AppClass.showSnackbarforinternet(rootLayout);
        }
    }

    /**
     * The text tool handlers share one pattern: highlight their own button with #414a4c, clear the
     * other four buttons, hide the other panels, then toggle their own panel.
     */
    private void onChangeColorClick(View v) {
        changeColorButton.setBackgroundColor(Color.parseColor("#414a4c"));
        fontAlignButton.setBackgroundColor(Color.TRANSPARENT);
        fontChangingButton.setBackgroundColor(Color.TRANSPARENT);
        shadowButton.setBackgroundColor(Color.TRANSPARENT);
        textSizeButton.setBackgroundColor(Color.TRANSPARENT);
        seekBar.setVisibility(View.INVISIBLE);
        shadowColorScrollView.setVisibility(View.INVISIBLE);
        getUrFont.setVisibility(View.INVISIBLE);
        forTextFormatLayout.setVisibility(View.INVISIBLE);
        shadow_seekbar.setVisibility(View.INVISIBLE);
        if (getUrColor.getVisibility() == View.INVISIBLE) {
            getUrColor.setVisibility(View.VISIBLE);
        } else {
            getUrColor.setVisibility(View.INVISIBLE);
        }
    }

    private void onFontAlignClick(View v) {
        changeColorButton.setBackgroundColor(Color.TRANSPARENT);
        fontAlignButton.setBackgroundColor(Color.parseColor("#414a4c"));
        fontChangingButton.setBackgroundColor(Color.TRANSPARENT);
        shadowButton.setBackgroundColor(Color.TRANSPARENT);
        textSizeButton.setBackgroundColor(Color.TRANSPARENT);
        seekBar.setVisibility(View.INVISIBLE);
        shadowColorScrollView.setVisibility(View.INVISIBLE);
        getUrFont.setVisibility(View.INVISIBLE);
        getUrColor.setVisibility(View.INVISIBLE);
        shadow_seekbar.setVisibility(View.INVISIBLE);
        if (forTextFormatLayout.getVisibility() == View.INVISIBLE) {
            forTextFormatLayout.setVisibility(View.VISIBLE);
        } else {
            forTextFormatLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Instead of toggling a panel, opens the font chooser screen with request code 102. The chosen
     * position comes back in onActivityResult.
     */
    private void onFontChangeClick(View v) {
        changeColorButton.setBackgroundColor(Color.TRANSPARENT);
        fontAlignButton.setBackgroundColor(Color.TRANSPARENT);
        shadowButton.setBackgroundColor(Color.TRANSPARENT);
        textSizeButton.setBackgroundColor(Color.TRANSPARENT);
        seekBar.setVisibility(View.INVISIBLE);
        shadowColorScrollView.setVisibility(View.INVISIBLE);
        getUrFont.setVisibility(View.INVISIBLE);
        getUrColor.setVisibility(View.INVISIBLE);
        shadow_seekbar.setVisibility(View.INVISIBLE);
        forTextFormatLayout.setVisibility(View.INVISIBLE);
        fontChangingButton.setBackgroundColor(Color.parseColor("#414a4c"));

        Intent intent = new Intent(getApplicationContext(), FontCategory_withText.class);
        startActivityForResult(intent, 102);
    }

    /**
     * The shadow tool owns two views. They are shown only when both are hidden; otherwise both are
     * hidden, so a mixed state resolves to hidden.
     */
    private void onShadowClick(View v) {
        changeColorButton.setBackgroundColor(Color.TRANSPARENT);
        fontAlignButton.setBackgroundColor(Color.TRANSPARENT);
        fontChangingButton.setBackgroundColor(Color.TRANSPARENT);
        shadowButton.setBackgroundColor(Color.parseColor("#414a4c"));
        textSizeButton.setBackgroundColor(Color.TRANSPARENT);
        seekBar.setVisibility(View.INVISIBLE);
        getUrFont.setVisibility(View.INVISIBLE);
        getUrColor.setVisibility(View.INVISIBLE);
        forTextFormatLayout.setVisibility(View.INVISIBLE);
        if ((shadowColorScrollView.getVisibility() == View.INVISIBLE) && (shadow_seekbar.getVisibility() == View.INVISIBLE)) {
            shadowColorScrollView.setVisibility(View.VISIBLE);
            shadow_seekbar.setVisibility(View.VISIBLE);
        } else {
            shadowColorScrollView.setVisibility(View.INVISIBLE);
            shadow_seekbar.setVisibility(View.INVISIBLE);
        }
    }

    private void onTextSizeClick(View v) {
        changeColorButton.setBackgroundColor(Color.TRANSPARENT);
        fontAlignButton.setBackgroundColor(Color.TRANSPARENT);
        fontChangingButton.setBackgroundColor(Color.TRANSPARENT);
        shadowButton.setBackgroundColor(Color.TRANSPARENT);
        textSizeButton.setBackgroundColor(Color.parseColor("#414a4c"));
        shadowColorScrollView.setVisibility(View.INVISIBLE);
        getUrFont.setVisibility(View.INVISIBLE);
        getUrColor.setVisibility(View.INVISIBLE);
        forTextFormatLayout.setVisibility(View.INVISIBLE);
        shadow_seekbar.setVisibility(View.INVISIBLE);
        if (seekBar.getVisibility() == View.INVISIBLE) {
            seekBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each format button applies its change to the selected text first, then highlights only
     * itself. The highlight therefore marks the last button pressed, not which styles are active.
     */
    private void onRightAlignClick(View v) {
        apply_format(v);
        rightAlignButton.setBackgroundColor(Color.parseColor("#414a4c"));
        leftAlignButton.setBackgroundColor(Color.TRANSPARENT);
        centerAlignButton.setBackgroundColor(Color.TRANSPARENT);
        boldButton.setBackgroundColor(Color.TRANSPARENT);
        underlineButton.setBackgroundColor(Color.TRANSPARENT);
    }

    private void onLeftAlignClick(View v) {
        apply_format(v);
        rightAlignButton.setBackgroundColor(Color.TRANSPARENT);
        leftAlignButton.setBackgroundColor(Color.parseColor("#414a4c"));
        centerAlignButton.setBackgroundColor(Color.TRANSPARENT);
        boldButton.setBackgroundColor(Color.TRANSPARENT);
        underlineButton.setBackgroundColor(Color.TRANSPARENT);
    }

    private void onCenterAlignClick(View v) {
        apply_format(v);
        rightAlignButton.setBackgroundColor(Color.TRANSPARENT);
        leftAlignButton.setBackgroundColor(Color.TRANSPARENT);
        centerAlignButton.setBackgroundColor(Color.parseColor("#414a4c"));
        boldButton.setBackgroundColor(Color.TRANSPARENT);
        underlineButton.setBackgroundColor(Color.TRANSPARENT);
    }

    private void onBoldClick(View v) {
        apply_format(v);
        rightAlignButton.setBackgroundColor(Color.TRANSPARENT);
        leftAlignButton.setBackgroundColor(Color.TRANSPARENT);
        centerAlignButton.setBackgroundColor(Color.TRANSPARENT);
        boldButton.setBackgroundColor(Color.parseColor("#414a4c"));
        underlineButton.setBackgroundColor(Color.TRANSPARENT);
    }

    private void onUnderlineClick(View v) {
        apply_format(v);
        rightAlignButton.setBackgroundColor(Color.TRANSPARENT);
        leftAlignButton.setBackgroundColor(Color.TRANSPARENT);
        centerAlignButton.setBackgroundColor(Color.TRANSPARENT);
        boldButton.setBackgroundColor(Color.TRANSPARENT);
        underlineButton.setBackgroundColor(Color.parseColor("#414a4c"));
    }

    /**
     * Moves edit mode to the given layer. The previous layer, if any, leaves edit mode first, so
     * this path leaves at most one layer in edit state.
     */
    public final void setEditedLayoutImage(LayoutImageView layoutImageView) {
        LayoutImageView layoutImageView2 = this.currentLayoutImage;
        if (layoutImageView2 != null) {
            layoutImageView2.setInEdit(false);
        }
        this.currentLayoutImage = layoutImageView;
        this.currentLayoutImage.setInEdit(true);
    }

    /**
     * Wraps a bitmap in a new LayoutImageView and wires its delete, edit and bring-to-top
     * callbacks. It then adds the layer full size to the given container, records it in
     * layoutImages and selects it.
     */
    public final void addLayoutImage(Bitmap bitmap, RelativeLayout relativeLayout) {
        LayoutImageView layoutImageView = new LayoutImageView(this);
        layoutImageView.setBitmap(bitmap);
        layoutImageView.setOperationListener(new LayoutImageView.OperationListener() {

            @Override
            public void onDeleteClick() {
                // Removes the layer from both the list and the container, so the two stay in step.
                layoutImages.remove(layoutImageView);
                relativeLayout.removeView(layoutImageView);
            }

            @Override
            public void onEdit(LayoutImageView layoutImageView) {
                // The edit callback reads currentLayoutImage without a null check; it is set
                // because every added layer is selected when created.
                currentLayoutImage.setInEdit(false);
                currentLayoutImage = layoutImageView;
                currentLayoutImage.setInEdit(true);
            }

            @Override
            public void onTop(LayoutImageView layoutImageView) {
                // Moves the layer to the end of layoutImages. Example: [A, B, C] with A brought to
                // top gives [B, C, A], and a layer already last is left alone. Only the list order
                // changes here.
                int indexOf = layoutImages.indexOf(layoutImageView);
                if (indexOf != layoutImages.size() - 1) {
                    View stickerTemp = layoutImages.remove(indexOf);
                    layoutImages.add(layoutImages.size(), stickerTemp);
                }
            }
        });
        // Each layer covers the whole container and does its own positioning inside it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(layoutImageView, layoutParams);
        this.layoutImages.add(layoutImageView);
        // Selecting the new layer takes the previous one out of edit mode.
        setEditedLayoutImage(layoutImageView);
    }

    /**
     * Loads the sticker drawable at pos through Glide as a bitmap, without disk caching, and adds
     * it as a layer on rootRelative1 once it is ready. The layer appears asynchronously, after
     * this method returns. pos must be a valid index into stickerlist.
     */
    public void setStickerImage(final int pos) {
        final RelativeLayout canvasLayout = findViewById(R.id.rootRelative1);
        Glide.with((Activity) this).asBitmap().load(stickerlist.get(pos).getImage()).diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NotNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                this.onBitmapReady(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            public void onBitmapReady(@NotNull Bitmap bitmap) {
                addLayoutImage(bitmap, canvasLayout);
            }
        });
    }

    /**
     * Appends 31 stickers in display order, new_sticker1 at position 0 through new_sticker31 at
     * position 30.
     */
    public final void addStickers() {
        stickerlist.add(new Stickermodel(R.drawable.new_sticker1));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker2));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker3));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker4));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker5));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker6));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker7));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker8));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker9));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker10));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker11));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker12));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker13));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker14));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker15));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker16));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker17));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker18));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker19));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker20));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker21));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker22));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker23));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker24));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker25));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker26));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker27));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker28));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker29));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker30));
        stickerlist.add(new Stickermodel(R.drawable.new_sticker31));
    }

    /**
     * Background choices filled by addBackgroundImages. bgImgAdapter is rebuilt over this list on
     * each background button press.
     */
    public ArrayList<BgImgmodel> imagelist;
    public BgImgAdapter bgImgAdapter;

    /**
     * Appends 33 backgrounds, img1 at position 0 through img33 at position 32.
     */
    public final void addBackgroundImages() {

        imagelist.add(new BgImgmodel(R.drawable.img1));
        imagelist.add(new BgImgmodel(R.drawable.img2));
        imagelist.add(new BgImgmodel(R.drawable.img3));
        imagelist.add(new BgImgmodel(R.drawable.img4));
        imagelist.add(new BgImgmodel(R.drawable.img5));
        imagelist.add(new BgImgmodel(R.drawable.img6));
        imagelist.add(new BgImgmodel(R.drawable.img7));
        imagelist.add(new BgImgmodel(R.drawable.img8));
        imagelist.add(new BgImgmodel(R.drawable.img9));
        imagelist.add(new BgImgmodel(R.drawable.img10));
        imagelist.add(new BgImgmodel(R.drawable.img11));
        imagelist.add(new BgImgmodel(R.drawable.img12));
        imagelist.add(new BgImgmodel(R.drawable.img13));
        imagelist.add(new BgImgmodel(R.drawable.img14));
        imagelist.add(new BgImgmodel(R.drawable.img15));
        imagelist.add(new BgImgmodel(R.drawable.img16));
        imagelist.add(new BgImgmodel(R.drawable.img17));
        imagelist.add(new BgImgmodel(R.drawable.img18));
        imagelist.add(new BgImgmodel(R.drawable.img19));
        imagelist.add(new BgImgmodel(R.drawable.img20));
        imagelist.add(new BgImgmodel(R.drawable.img21));
        imagelist.add(new BgImgmodel(R.drawable.img22));
        imagelist.add(new BgImgmodel(R.drawable.img23));
        imagelist.add(new BgImgmodel(R.drawable.img24));
        imagelist.add(new BgImgmodel(R.drawable.img25));
        imagelist.add(new BgImgmodel(R.drawable.img26));
        imagelist.add(new BgImgmodel(R.drawable.img27));
        imagelist.add(new BgImgmodel(R.drawable.img28));
        imagelist.add(new BgImgmodel(R.drawable.img29));
        imagelist.add(new BgImgmodel(R.drawable.img30));
        imagelist.add(new BgImgmodel(R.drawable.img31));
        imagelist.add(new BgImgmodel(R.drawable.img32));
        imagelist.add(new BgImgmodel(R.drawable.img33));

    }


    /**
     * Back does not leave directly; it opens the confirmation dialog instead.
     */
    @Override
    public void onBackPressed() {
        DialogBoxClass_Back();


    }

    /**
     * Confirmation dialog that back and outside taps cannot dismiss. No cancels it; Yes shows the
     * interstitial if one is loaded and then finishes.
     */
    public void DialogBoxClass_Back() {
        final Dialog My_Dialog = new Dialog(context);
        // A transparent window background, so only the custom layout's own shape shows.
        My_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        My_Dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        My_Dialog.setCancelable(false);
        My_Dialog.setContentView(R.layout.dialog_back);
        TextView No = My_Dialog.findViewById(R.id.dialogButton_no);
        final TextView yes = My_Dialog.findViewById(R.id.dialogButtonyes);
        yes.setOnClickListener(this::onDialogYesClick);
        No.setOnClickListener(v -> My_Dialog.cancel());

        My_Dialog.show();
    }

    /**
     * Shows the interstitial when one is loaded, then closes the editor.
     */
    private void onDialogYesClick(View v) {
        showInterstitialAd();
        finish();
    }

    public final void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    /**
     * Returns a new mirrored copy: 1 flips top to bottom, 2 flips left to right, and any other
     * value gives null. With scale -1 on x, a pixel at x = 0 ends up at x = width - 1. The source
     * bitmap is not changed.
     */
    public static Bitmap flip(Bitmap bitmap, int i) {
        Matrix matrix = new Matrix();
        if (i == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (i == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Closes every panel and resets the main tool buttons, then starts an image ACTION_PICK with
     * request code 20; onActivityResult sends the picked image to the cropper. On API 30 and later
     * the start location is the app's own pictures directory; before that it is the shared one.
     */
    public void openGallery(View view) {
        addTextButton.setBackgroundResource(R.drawable.cut_add_text);
        backgroundButton.setBackgroundResource(R.drawable.background);
        stickersButton.setBackgroundResource(R.drawable.sticker);
        linearLayout.setVisibility(View.INVISIBLE);
        getUrColor.setVisibility(View.INVISIBLE);
        getUrFont.setVisibility(View.INVISIBLE);
        sticker_recyclerview.setVisibility(View.INVISIBLE);
        shadowColorScrollView.setVisibility(View.INVISIBLE);
        forTextFormatLayout.setVisibility(View.INVISIBLE);
        seekBar.setVisibility(View.INVISIBLE);
        shadow_seekbar.setVisibility(View.INVISIBLE);
        image_recyclerview.setVisibility(View.INVISIBLE);

        Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
        String pictureDirectoryPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            pictureDirectoryPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            pictureDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        }
        Uri data = Uri.parse(pictureDirectoryPath);
        pickImageIntent.setDataAndType(data, "image/*");
        startActivityForResult(pickImageIntent, 20);
    }

    /**
     * Keeps picUri across activity recreation under the "picUri" key; onRestoreInstanceState reads
     * it back.
     */
    @Override
    public void onSaveInstanceState(@NotNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelable("picUri", this.picUri);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle restoreValue) {
        super.onRestoreInstanceState(restoreValue);
        this.picUri = restoreValue.getParcelable("picUri");
    }

    /**
     * Short pop: scales from startScale to endScale over 50 ms, pivoting on the view's left edge
     * at its bottom. With 1.2 to 1.0, the bottom-left corner stays fixed while the rest shrinks
     * back.
     */
    public static void scaleView(View view, float startScale, float endScale) {
        Animation anim = new ScaleAnimation(
                startScale, endScale,  // Start and end values for the X axis scaling
                startScale, endScale,  // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1f); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(50);
        view.startAnimation(anim);
    }
    /**
     * Edit dialog for the selected text, prefilled with its current text. The Update button writes
     * the result back through onUpdateTextClick.
     */
    public void showDialog() {

        final Dialog editDialog = new Dialog(this);
        // requestFeature must run before setContentView, or the window throws.
        editDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        editDialog.setContentView(R.layout.dialog_update_text);
        Button update = editDialog.findViewById(R.id.setText_inStickerView);
        final EditText updateText = editDialog.findViewById(R.id.textEdit_update);
        updateText.setText(textView.getText());
        updateText.requestFocus();

        update.setOnClickListener(view -> {
            onUpdateTextClick(updateText, editDialog, view);
        });
        editDialog.show();
    }
    /**
     * Trims surrounding whitespace before applying, so "  Hi " becomes "Hi" and an entry of only
     * spaces leaves the text empty. The dialog closes afterwards.
     */
    private void onUpdateTextClick(EditText updateText, Dialog editDialog, View view) {
        String text = updateText.getText().toString().trim();
        textView.setText(text);
        editDialog.cancel();

    }

    /**
     * Places the image at mScaleFactor 0.8, centred on (width/2, height/2), and registers this
     * activity as the top image's touch listener. Example: 1000x800 gives focus (500, 400), scaled
     * centre (400, 320) and translation (100, 80). The four detectors are created here, so onTouch
     * depends on this method having run.
     */
    public void RotatePanZoom(int width, int height) {

        mFocusX = width / 2.0f;
        mFocusY = height / 2.0f;

        ImageView topImg = findViewById(R.id.top); // ID of top ImageView
        topImg.setOnTouchListener(this);

        imageHeight = height;
        imageWidth = width;
        float mScaledImageCenterX = (imageWidth * mScaleFactor) / 2;
        float mScaledImageCenterY = (imageHeight * mScaleFactor) / 2;

        imageMatrix.postScale(mScaleFactor, mScaleFactor);
        imageMatrix.postTranslate(mFocusX - mScaledImageCenterX, mFocusY - mScaledImageCenterY);

        topImg.setImageMatrix(imageMatrix);

        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        rotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        moveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        shoveDetector = new ShoveGestureDetector(getApplicationContext(), new ShoveListener());
    }

    /**
     * Handles every touch on the top image. Each detector sees the event and updates the shared
     * fields, the selected text and sticker lose their controls, and the matrix is rebuilt from
     * scale, rotation and focus.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // All four detectors get every event, so pinch, twist, drag and shove can act together
        // within one gesture.
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);
        shoveDetector.onTouchEvent(event);

        if (textSelected) {
            textView.setControlItemsHidden(true);
        }
        if (stickerSelected) {
            stickImage.setControlItemsHidden(true);
        }


        // Same centre formula as in RotatePanZoom. For a 1000x800 image at scale 2.0 the
        // centre is (1000, 800).
        float mScaledImageCenterX = (imageWidth * mScaleFactor) / 2;
        float mScaledImageCenterY = (imageHeight * mScaleFactor) / 2;

        // The matrix is rebuilt from identity each time so changes don't compound. The order is
        // scale, rotate about the scaled centre, then shift that centre to the focus. With the
        // 1000x800 image at scale 2.0 and focus (500, 400), the shift is (-500, -400).
        imageMatrix.reset();
        imageMatrix.postScale(mScaleFactor, mScaleFactor);
        imageMatrix.postRotate(mRotationDegrees, mScaledImageCenterX, mScaledImageCenterY);
        imageMatrix.postTranslate(mFocusX - mScaledImageCenterX, mFocusY - mScaledImageCenterY);

        ImageView imageView = (ImageView) v;
        imageView.setImageMatrix(imageMatrix);
        // ImageView.setAlpha(int) takes a value from 0 to 255, the range mAlpha is kept in.
        imageView.setAlpha(mAlpha);

        return true; // indicate event was handled
    }


    /**
     * Claims every touch that reaches the activity without a view handling it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Renders the rootRelative1 container into a new ARGB_8888 bitmap. The copy of the drawing
     * cache only supplies the size; the pixels come from drawing the view onto a canvas over the
     * fresh bitmap. Controls hidden beforehand therefore stay out of the picture.
     */
    public Bitmap getScreenShot() {
        View v = findViewById(R.id.rootRelative1);
        v.setDrawingCacheEnabled(true);
        // The cache is copied before it is disabled, because disabling the cache releases its
        // bitmap.
        Bitmap drawingCache = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);


        Bitmap bm = Bitmap.createBitmap(drawingCache.getWidth(), drawingCache.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bm);
        v.draw(c); // this converts the layout content to the bitmap

        return bm;
    }

    /**
     * Saves only a non-null, unrecycled bitmap into the app's folder: app-specific pictures
     * storage on API 30 and later, the external storage root before that. A skipped save leaves
     * savedUri unchanged.
     */
    public void saveBitmap(Bitmap bitmap) {

        if (bitmap != null && !bitmap.isRecycled()) {
            File file;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + getString(R.string.foldername));
            } else {
                file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.foldername));
            }
            File_save_Function(file, bitmap);
            helper_my.refreshGallery(file, context);
        }
    }

    /**
     * Creates the folder if needed and writes the bitmap as a time-stamped PNG through
     * helper_my.writePng. On success it records savedUri and registers the file with the media
     * store. Example: at 12345 ms the file name is cut_out12345.png.
     */
    public void File_save_Function(File file, Bitmap bitmap) {
        String fileName;
        File newFile;

        if (!file.exists()) {
            file.mkdirs();
        }
        fileName = "cut_out" + System.currentTimeMillis() + ".png";

        newFile = new File(file, fileName);
        // If a file with that name already exists, it is deleted and recreated empty before the
        // write.
        if (newFile.exists() && newFile.delete()) {
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!helper_my.writePng(this, bitmap, newFile)) {
            // nothing is registered, and saveImage(View) shows no success without savedUri
            savedUri = null;
            return;
        }

        // Media store entry with a title, the PNG type and the absolute path. The capacity of 3
        // matches the three values put.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.TITLE, "cut_out");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATA, newFile.getAbsolutePath());
        savedUri = Uri.fromFile(newFile.getAbsoluteFile());
        helper_my.addToMediaStore(this, values);

        helper_my.refreshGallery(newFile, context);
    }

    /**
     * Null until a save succeeds. saveImage(View) opens the progress dialog only when it is set.
     */
    public Uri savedUri = null;


    /**
     * Save entry point from the layout. It hides every selection overlay first so none is drawn
     * into the snapshot, then saves.
     */
    public void saveImage(View view) {
        if (this.currentLayoutImage != null) {
            this.currentLayoutImage.setInEdit(false);
        }
        if (textSelected) {
            textView.setControlItemsHidden(true);
        }
        if (stickerSelected) {
            stickImage.setControlItemsHidden(true);
        }
        saveImage();
        if (savedUri != null) {
            SaveDialog(); //shows the save progress, then opens the share screen
        }

    }

    /**
     * Snapshots and saves the container, then empties the Temp subfolder of the save folder. Only
     * direct children are deleted; a non-empty folder inside it stays, because File.delete fails
     * on it.
     */
    public void saveImage() {
        if (this.currentLayoutImage != null) {
            this.currentLayoutImage.setInEdit(false);
        }
        screenBitmap = getScreenShot();
        saveBitmap(screenBitmap);

        String tempPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            tempPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + getString(R.string.foldername) + "/" + tempFolder;
        } else {
            tempPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.foldername) + "/" + tempFolder;
        }
        File dir = new File(tempPath);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String s : children) {
                new File(dir, s).delete();
            }
        }
    }

    /**
     * Views of the save progress dialog, looked up each time SaveDialog builds it.
     */
    public ProgressBar progressBar;
    public TextView downloadingText;
    public TextView statusText;
    public Dialog saveDialog;

    /**
     * Shows a progress dialog that cannot be cancelled for a fixed two seconds, then moves to the
     * share screen. The timer fires about every 500 ms, and each tick adds 25 to saveProgress.
     * onFinish forces 100% before dismissing the dialog.
     */
    public void SaveDialog() {

        saveDialog = new Dialog(ImageEditActivity.this);
        saveDialog.setContentView(R.layout.dialog_saveslideshow);
        saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        saveDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.setCancelable(false);

        progressBar = saveDialog.findViewById(R.id.pbar);
        downloadingText = saveDialog.findViewById(R.id.downloading);
        statusText = saveDialog.findViewById(R.id.textview2);

        statusText.setText("Saving Image...");

        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        saveDialog.show();
        // CountDownTimer calls back on the thread that created it, which is the main thread here,
        // so the views can be updated directly.
        new CountDownTimer(2000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

                saveProgress += 25;
                downloadingText.setText(saveProgress + "%");
                progressBar.setProgress(saveProgress);

            }

            @Override
            public void onFinish() {
                Toast.makeText(ImageEditActivity.this, "Image is Saved ", Toast.LENGTH_SHORT).show();
                downloadingText.setText("100%");
                statusText.setText("Image Saved.");
                progressBar.setProgress(100);
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                // Leaves for the share screen after the dialog is gone.
                SaveToShare();
            }
        }.start();
    }

    /**
     * Percentage shown in the save dialog. It starts at 0 and grows by 25 per timer tick.
     */
    public int saveProgress = 0;
    /**
     * Name of the subfolder emptied after each save.
     */
    public String tempFolder = "Temp";

    /**
     * Starts ShareImage with savedUri under the same "imageToShare-uri" key this activity reads
     * its own input from. It then shows the interstitial if one is loaded and finishes. savedUri
     * must be set.
     */
    public void SaveToShare() {
        Intent next = new Intent(this, ShareImage.class);

        next.putExtra("imageToShare-uri", savedUri.toString());
        startActivity(next);
        showInterstitialAd();
        finish();
    }

    /**
     * Carried through instance state by onSaveInstanceState and onRestoreInstanceState.
     */
    public Uri picUri = null;
    /**
     * Pixel size of the input picture, used for the scaled centre in RotatePanZoom and onTouch.
     */
    public int imageWidth, imageHeight;
    /**
     * Currently selected text item; every text tool writes to it. It is null until a text is added
     * or touched.
     */
    public StickerTextView textView;

    /**
     * Routes four results. Code 20 sends a gallery pick into the cropper, 203 puts the crop result
     * into the bottom view, 102 applies a font choice to the selected text, and 1001 turns
     * category text into a new text item.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20 && resultCode == RESULT_OK) {
            // Crops to a fixed square: an aspect of 600:600 is 1:1, and setFixAspectRatio stops
            // the user from changing it.
            CropImage.activity(data.getData()).setGuidelines(CropImageView.Guidelines.ON)
                    .setScaleType(CropImageView.ScaleType.CENTER_INSIDE).setAspectRatio(600, 600).setFixAspectRatio(true).start(this);
        } else if (requestCode == 203) {
            // 203 is the request code under which CropImage.activity(...).start(this) reports
            // back, and 204 is its error result.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                bottom.setImageURI(result.getUri());
            } else if (resultCode == 204) {
                result.getError();
            }
        } else if (requestCode == 102) {
            // The font chooser answers with result code 101 and the index in "positionValue". A
            // missing extra reads as 0, the first font.
            if (resultCode == 101) {
                int value = data.getIntExtra("positionValue", 0);
                // Each index loads its font file from assets again on every pick. Indexes 5 and 14
                // both map to showg.TTF, and indexes outside 0–38 change nothing.
                switch (value) {
                    case 0:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/ALGER.TTF"));
                        return;
                    case 1:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf"));
                        return;
                    case 2:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/remachinescript_personal_use.ttf"));
                        return;
                    case 3:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/arizonia_regular_0.ttf"));
                        return;
                    case 4:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/bernhc.TTF"));
                        return;
                    case 6:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/brushsci.TTF"));
                        return;
                    case 7:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/castelar.TTF"));
                        return;
                    case 8:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/dancingScript-Regular.otf"));
                        return;
                    case 9:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/forte.TTF"));
                        return;
                    case 10:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/harangton.TTF"));
                        return;
                    case 11:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/rage.TTF"));
                        return;
                    case 12:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/misteral.TTF"));
                        return;
                    case 13:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/magnet.TTF"));
                        return;
                    case 5:
                    case 14:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/showg.TTF"));
                        return;
                    case 15:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/BOD_B.TTF"));
                        return;
                    case 16:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/BOD_BI.TTF"));
                        return;
                    case 17:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/BOD_BLAR.TTF"));
                        return;
                    case 18:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/BOD_CB.TTF"));
                        return;
                    case 19:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/BOD_CBI.TTF"));
                        return;
                    case 20:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/BOD_CI.TTF"));
                        return;
                    case 21:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/BOD_CR.TTF"));
                        return;
                    case 22:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/BOD_I.TTF"));
                        return;
                    case 23:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/BOD_R.TTF"));
                        return;
                    case 24:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/BACK_TO_BLACK.TTF"));
                        return;
                    case 25:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/CalendaryHands.ttf"));
                        return;
                    case 26:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/GIGI.TTF"));
                        return;
                    case 27:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/Hugs & Kisses .ttf"));
                        return;
                    case 28:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/Mathlete-Bulky.otf"));
                        return;
                    case 29:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/MTCORSVA.TTF"));
                        return;
                    case 30:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/mtscriptcapitals.ttf"));
                        return;
                    case 31:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/NIAGENG.TTF"));
                        return;
                    case 32:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/SCRIPTBL.TTF"));
                        return;
                    case 33:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/SNAP.TTF"));
                        return;
                    case 34:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/Sofia-Regular.otf"));
                        return;
                    case 35:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/script-capitals.ttf"));
                        return;
                    case 36:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/VINERITC.TTF"));
                        return;
                    case 37:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/VIVALDII.TTF"));
                        return;
                    case 38:
                        textView.setFontType(Typeface.createFromAsset(getAssets(), "fonts/VLADIMIR.TTF"));
                        return;
                    default:
                        return;
                }
            } else {
                return;
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Category text becomes a new black text item of size 24. It is added at the
            // container's top-left and becomes textView, and its touches go to
            // StickerTouchListener rather than the inline drag listener.
            String categoryText = data.getStringExtra("categoryData");
            categoryTextView = new StickerTextView(getApplicationContext());
            categoryTextView.setText(categoryText);
            textView = categoryTextView;
            textView.setTextSize(24);//you can use getTextSize method to display the previous input text size
            textView.setTextColor(Color.BLACK);//OR use getTextColor method here
            rootLayout.addView(categoryTextView);
            categoryTextView.setOnTouchListener(new StickerTouchListener(this));
        }
    }

    /**
     * The most recent text item created from a category result.
     */
    public StickerTextView categoryTextView;


    /**
     * Same selection and drag logic as the add-text touch listener, without double-tap detection,
     * plus bringToFront so the touched text draws above the others. It is called through
     * onTextTouch.
     */
    private boolean handleTextTouch(View v, MotionEvent event) {
        image_recyclerview.setVisibility(View.INVISIBLE);
        sticker_recyclerview.setVisibility(View.INVISIBLE);
        if (linearLayout.getVisibility() == View.INVISIBLE) {
            linearLayout.setVisibility(View.VISIBLE);
        }

        textView = (StickerTextView) v;
        for (int i = 1; i < rootLayout.getChildCount(); i++) {
            View newview = rootLayout.getChildAt(i);
            if (newview instanceof StickerTextView) {
                ((StickerTextView) newview).setControlItemsHidden(true);
            } else if (newview instanceof StickerImageView) {
                ((StickerImageView) newview).setControlItemsHidden(true);
            }
        }
        textView.setControlItemsHidden(false);
        // bringToFront moves the view to the end of the child list, which also changes the indexes
        // the hide loop walks on later touches.
        textView.bringToFront();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                dx = event.getX();
                dy = event.getY();
                scaleView(textView, 1.2f, 1.0f);
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                RelativeLayout.LayoutParams layoutParams;
                layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                float newy = layoutParams.topMargin + (y - dy);
                int newx = (int) (layoutParams.leftMargin + (x - dx));
                layoutParams.leftMargin = newx;
                layoutParams.topMargin = (int) newy;
                v.setLayoutParams(layoutParams);
                break;
        }
        return true;
    }


    /**
     * Colour swatch handler: maps the swatch's id to a fixed opaque colour and applies it to the
     * selected text. For example, color11 gives argb(255, 255, 165, 0). It does nothing when no
     * text is selected or the id is unknown.
     */
    public void applycolor(View v) {
        int textColor;
        if (textView != null) {
            switch (v.getId()) {
                case R.id.color10:
                    textColor = Color.argb(255, 198, 113, 113);
                    break;
                case R.id.color11:
                    textColor = Color.argb(255, 255, 165, 0);
                    break;
                case R.id.color12:
                    textColor = Color.parseColor("#2e9f83");
                    break;
                case R.id.color13:
                    textColor = Color.parseColor("#666633");
                    break;
                case R.id.color14:
                    textColor = Color.parseColor("#ffcc66");
                    break;
                case R.id.color15:
                    textColor = Color.parseColor("#006699");
                    break;
                case R.id.color17:
                    textColor = Color.parseColor("#f58996");
                    break;
                case R.id.color18:
                    textColor = Color.parseColor("#900c3e");
                    break;
                case R.id.color1_indian_black:
                    textColor = Color.parseColor("#000000");
                    break;
                case R.id.color1_indian_red:
                    textColor = Color.argb(255, 176, 23, 31);
                    break;
                case R.id.color1_indian_white:
                    textColor = Color.parseColor("#ffffff");
                    break;
                case R.id.color2:
                    textColor = Color.argb(255, 255, 255, 0);
                    break;
                case R.id.color3:
                    textColor = Color.argb(255, 255, 0, 0);
                    break;
                case R.id.color4:
                    textColor = Color.argb(255, 0, 255, 255);
                    break;
                case R.id.color5:
                    textColor = Color.argb(255, 0, 0, 255);
                    break;
                case R.id.color6:
                    textColor = Color.argb(255, 255, 0, 255);
                    break;
                case R.id.color7:
                    textColor = Color.argb(255, 142, 56, 142);
                    break;
                case R.id.color8:
                    textColor = Color.argb(255, 113, 113, 198);
                    break;
                case R.id.color9:
                    textColor = Color.argb(255, 142, 142, 56);
                    break;
                default:
                    return;
            }
            textView.setTextColor(textColor);
        }
    }

    /**
     * Applies the pressed button's format to the selected text. Bold compares the current typeface
     * with Typeface.DEFAULT_BOLD by identity: a bold text goes back to DEFAULT, and anything else,
     * including a font picked in the chooser, becomes DEFAULT_BOLD.
     */
    public void apply_format(View view) {
        Typeface alter_font;
        switch (view.getId()) {
            case R.id.bold:
                if (textView.getFontType() == Typeface.DEFAULT_BOLD) {
                    alter_font = Typeface.DEFAULT;
                    textView.setFontType(alter_font);
                    return;
                }

                alter_font = Typeface.DEFAULT_BOLD;
                textView.setFontType(alter_font);
                return;
            case R.id.center_align:
                textView.setText_Allignment(Gravity.CENTER);
                return;
            case R.id.leftAlign:
                textView.setText_Allignment(Gravity.LEFT);
                return;
            case R.id.right_align:
                textView.setText_Allignment(Gravity.RIGHT);
                return;
            case R.id.underline:
                textView.setUnderline();
                return;
            default:
                return;
        }
    }

    /**
     * Shadow swatch handler: stores the chosen colour in shadowColor so the shadow seek bar reuses
     * it, and applies it at the current shadowWidth. Unknown ids change nothing.
     */
    @SuppressLint("RestrictedApi")
    public void applyShadowColor(View v) {
        switch (v.getId()) {
            case R.id.shadow_color1:
                shadowColor = Color.GREEN;
                textView.setShadowColor(shadowColor, shadowWidth);
                return;
            case R.id.shadow_color10:
                shadowColor = Color.RED;
                textView.setShadowColor(shadowColor, shadowWidth);
                return;
            case R.id.shadow_color2:
                shadowColor = Color.BLUE;
                textView.setShadowColor(shadowColor, shadowWidth);
                return;
            case R.id.shadow_color3:
                shadowColor = Color.CYAN;
                textView.setShadowColor(shadowColor, shadowWidth);
                return;
            case R.id.shadow_color4:
                shadowColor = Color.BLACK;
                textView.setShadowColor(shadowColor, shadowWidth);
                return;
            case R.id.shadow_color5:
                shadowColor = Color.YELLOW;
                textView.setShadowColor(shadowColor, shadowWidth);
                return;
            case R.id.shadow_color6:
                shadowColor = Color.DKGRAY;
                textView.setShadowColor(shadowColor, shadowWidth);
                return;
            case R.id.shadow_color7:
                shadowColor = Color.GRAY;
                textView.setShadowColor(shadowColor, shadowWidth);
                return;
            case R.id.shadow_color8:
                shadowColor = Color.LTGRAY;
                textView.setShadowColor(shadowColor, shadowWidth);
                return;
            case R.id.shadow_color9:
                shadowColor = Color.MAGENTA;
                textView.setShadowColor(shadowColor, shadowWidth);
                return;
            default:
                return;
        }
    }

    /**
     * Asks for write access at runtime with request code 51. It does so only on API 23 and later,
     * where runtime permissions exist, and only when access is not yet granted.
     */
    public final void requestWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 51);
            }
        }
    }

    /**
     * Same check for read access, with request code 1; onRequestPermissionsResult acts only on
     * code 51.
     */
    public final void requestReadPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks the array length first, because a cancelled request can return empty results.
        if (requestCode == 51 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                getExternalFilesDir(Environment.DIRECTORY_PICTURES).canWrite();
            } else {
                Environment.getExternalStorageDirectory().canWrite();
            }
        }
    }

    /**
     * Delegates to handleTextTouch and always returns true, so the touched view keeps receiving
     * the gesture.
     */
    public boolean onTextTouch(View view, MotionEvent event) {
        handleTextTouch(view, event);
        return true;
    }

    /**
     * Shared shadow width; it starts at 5 and is reset from each new text item. textSize mirrors
     * the text size seek bar. isFlipped being true means the top image currently shows
     * originalBitmap unmirrored.
     */
    public int shadowWidth = 5;
    public int textSize = 10;
    public Boolean isFlipped = true;

    /**
     * Listener for shoveDetector; its result lands in mAlpha, which onTouch applies to the top
     * image.
     */
    public class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            mAlpha = (int) (mAlpha + detector.getShovePixelsDelta());
            if (mAlpha > 255) {
                mAlpha = 255;
            } else if (mAlpha < 0) {
                mAlpha = 0;
            }
            mAlpha = 255;
            return true;
        }
    }

    /**
     * Multiplies the running scale by each step's factor and clamps the result. For example, 8.0 ×
     * 1.5 = 12 is cut to 10, and 0.2 × 0.4 = 0.08 is raised to 0.1.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            return true;
        }
    }

    /**
     * Subtracts each rotation delta, so mRotationDegrees moves opposite to the sign the detector
     * reports.
     */
    public class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    /**
     * Adds the focus movement to mFocusX and mFocusY, so the image centre follows the fingers. For
     * example, focus (500, 400) moved by (12, -5) becomes (512, 395).
     */
    public class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;

            return true;
        }
    }

}
