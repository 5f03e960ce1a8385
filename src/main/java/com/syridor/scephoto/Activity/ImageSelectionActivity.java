/*
 * Screen that cuts a subject out of a picture and lets the user refine the cut before saving it.
 * With the "manual_crop" extra set to 1 it decodes the picture at the "image_Uri" extra into a
 * ScaleImageView, where the zoom, erase, brush and auto-erase controls send their mode and slider
 * values. With "Auto_crop" set to 0 it instead runs Activity_ImageCutter over
 * Activity_Util.CropBit on a background task, masks the crop with the result and shows that in a
 * fresh ScaleImageView. The mode flags are static, so the last chosen tool carries over to the
 * next instance. Saving goes saveImage, then saveAndOpenEditor, saveBitmap and File_Save_Function,
 * which sets savedUri, and finally opens ImageEditActivity; banner and interstitial ads load on
 * create, and the interstitial shows when leaving.
 */
package com.syridor.scephoto.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.syridor.scephoto.Helper.helper_my;
import com.syridor.scephoto.ImageEditActivity;
import com.syridor.scephoto.R;
import com.syridor.scephoto.ScaleImageView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class ImageSelectionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Mode flags shared by every instance: onClick, SLider_Show and ThresholdVisible each leave
     * exactly one of the three true, and onCreate reads them to choose the tool icons. The
     * starting state has both flag_erase and flag_zoom true, and onCreate checks flag_zoom first,
     * so a first launch shows zoom as active.
     */
    public static boolean Auto_Erase = false;
    public static Bitmap redBitmap;
    public static boolean flag_erase = true;
    public static boolean flag_zoom = true;
    public static Bitmap RedCutBit;
    /**
     * Width and height used to build a fresh RedCutBit in onPostExecute; they are not assigned
     * anywhere in this class.
     */
    public static int bitheight, bitwidth;
    /**
     * Points whose pixels are set to 0 in a rebuilt RedCutBit; startCutting clears the list before
     * each auto cut.
     */
    public static ArrayList<PointF> allredpath = new ArrayList<>();
    public final Context context = this;
    public InterstitialAd interstitialAd;
    public ImageView brushButton;
    public RelativeLayout bottomOverlayLayout, thresholdLayout, adMobLayout, adsGoneLayout;
    public ImageView autoEraseButton, eraseButton, zoomButton;
    public ProgressDialog progressDialog;
    public SeekBar brushSizeSeekBar, distanceSeekBar, thresholdSeekBar;
    /**
     * Last values sent to imageview by the three seek bars; offsetDistance already includes the
     * +50 shift.
     */
    public int brushSize, offsetDistance, thresholdValue;
    public RelativeLayout seekbarLayout;
    public AdView bannerAdView;
    public Activity_CustomBrush customBrush;
    public Activity_ImageCutter imageCutter;
    public LinearLayout progressLayout, upperToolLayout, bottomToolLayout;
    public ScaleImageView imageview;
    public Bitmap originalBitmap, cropBitmap, maskCopy, processedBitmap, resultBitmap;
    /**
     * imageUri comes from the intent, and savedUri is set by File_Save_Function only after a
     * successful write. saveAndOpenEditor opens the editor only while savedUri is non-null.
     */
    public Uri imageUri = null, savedUri;

    /**
     * The AdView is built in code and added to adMobView, and its unit id is set before
     * loadBannerAd requests an ad.
     */
    public void BannerLoad() {
        adMobLayout = findViewById(R.id.adMobView);
        bannerAdView = new AdView(getApplicationContext());
        bannerAdView.setAdUnitId(getString(R.string.Admob_Banner));
        adMobLayout.addView(bannerAdView);
        loadBannerAd();
    }

    public final void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdaptiveBannerSize();
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive banner, for example
     * 1080 px at density 2.75 gives 392.7, which the cast truncates to 392 dp.
     */
    public final AdSize getAdaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * A loaded ad is kept in interstitialAd for showInterstitialAd. If loading fails the failure
     * is only logged, the field stays null, and nothing is shown on exit.
     */
    public void InterstitialLoad() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getApplicationContext(), getString(R.string.Admob_Interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                ImageSelectionActivity.this.interstitialAd = interstitialAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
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
     * Does nothing when no interstitial has loaded, so exiting never waits for an ad.
     */
    public final void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);
        adsGoneLayout = findViewById(R.id.adsgone);
        adsGoneLayout.setVisibility(View.VISIBLE);
        BannerLoad();
        InterstitialLoad();

        brushButton = findViewById(R.id.brush);
        brushSizeSeekBar = findViewById(R.id.seek);
        distanceSeekBar = findViewById(R.id.seek_distance);
        thresholdSeekBar = findViewById(R.id.seek_thresold);
        thresholdLayout = findViewById(R.id.Threshold_layout);
        thresholdLayout.setVisibility(View.INVISIBLE);
        zoomButton = findViewById(R.id.draw);
        eraseButton = findViewById(R.id.zoom);
        autoEraseButton = findViewById(R.id.auto_eraseic);
        seekbarLayout = findViewById(R.id.seekbar_layout);
        seekbarLayout.setVisibility(View.INVISIBLE);
        ImageButton undo = findViewById(R.id.undo);
        ImageButton back = findViewById(R.id.back);
        ImageButton redo = findViewById(R.id.redo);
        this.progressLayout = findViewById(R.id.layprogres);
        this.customBrush = findViewById(R.id.id_brusview);
        this.upperToolLayout = findViewById(R.id.id_linear_upperTool);
        this.bottomToolLayout = findViewById(R.id.id_bottomTool);
        bottomOverlayLayout = findViewById(R.id.id_relativexxxx);
        undo.setOnClickListener(this::onUndoClick);

        redo.setOnClickListener(this::onRedoClick);

        // Back button
        back.setOnClickListener(this::onBackClick);
        progressLayout.setOnClickListener(null);
        zoomButton.setOnClickListener(this);
        this.eraseButton.setOnClickListener(this);
        zoomButton.setImageResource(R.drawable.cut_zoom_two);
        // Both extras default to 2, so the auto path runs only for an explicit Auto_crop of 0 and
        // the manual path only for manual_crop of 1. With neither set, no bitmap is decoded and
        // the screen finishes further down.
        int manual_crop_int = getIntent().getIntExtra("manual_crop", 2);
        int Auto_crop_int = getIntent().getIntExtra("Auto_crop", 2);

        if (Auto_crop_int == 0) {
            // Posting to customBrush defers startCutting until the message queue reaches it, after
            // this onCreate has returned.
            customBrush.post(this::startCutting);
        } else {
            if (manual_crop_int == 1) {
                if (getIntent().getStringExtra("image_Uri") != null) {
                    imageUri = Uri.parse(getIntent().getStringExtra("image_Uri"));
                } else {
                    Toast.makeText(context, "selected image is null", Toast.LENGTH_SHORT).show();
                }
                if (imageUri == null) {
                    Toast.makeText(context, "selected image is null", Toast.LENGTH_SHORT).show();
                }
                try {
                    if (imageUri != null) {
                        // The try-with-resources closes the stream whether or not decoding
                        // succeeds; decodeStream returns null for data it cannot read, which the
                        // toast below reports.
                        try (InputStream in = this.getContentResolver().openInputStream(imageUri)) {
                            originalBitmap = BitmapFactory.decodeStream(in);
                        }
                        if (originalBitmap == null) {
                            Toast.makeText(context, "selected image is null", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (FileNotFoundException e) {
                    Toast.makeText(this, "file not found imageselecytion", Toast.LENGTH_SHORT).show();
                    // Picasso loads asynchronously, so onBitmapLoaded assigns originalBitmap on a
                    // later callback rather than before this method continues.
                    Picasso.get().load(imageUri).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap pBitmap, Picasso.LoadedFrom from) {
                            Toast.makeText(ImageSelectionActivity.this, "onbitmaploaded image selection", Toast.LENGTH_SHORT).show();
                            originalBitmap = pBitmap;
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            Toast.makeText(ImageSelectionActivity.this, "failed picasso imn image selection", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });

                    Log.v(":::error", e.getMessage());
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        final RelativeLayout paintlayout = findViewById(R.id.paintlayout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int D_width = metrics.widthPixels;
        // The paint area is the full width and the screen height minus 120 dp, for example 2340 px
        // at density 3 gives 2340 − 360 = 1980 px.
        int D_height = metrics.heightPixels - (int) (this.getResources().getDisplayMetrics().density * 120);
        ViewTreeObserver vto = paintlayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new OnPreDrawListener() {
            public boolean onPreDraw() {
                // The listener removes itself first, so the requestLayout below does not run it
                // again; the size is applied once, just before the first draw.
                paintlayout.getViewTreeObserver().removeOnPreDrawListener(this);
                paintlayout.getLayoutParams().width = D_width;
                paintlayout.getLayoutParams().height = D_height;
                paintlayout.requestLayout();
                return true;
            }
        });
        // The layout is cleared first, so the ScaleImageView is its only child at index 0.
        // saveAndOpenEditor reads getChildAt(0) when getBitmap returns null.
        paintlayout.removeAllViews();
        if (originalBitmap != null) {
            this.imageview = new ScaleImageView(this, originalBitmap);
            paintlayout.addView(imageview, 0);
            // Areas erased from the bitmap show the layout behind.
            imageview.setBackgroundColor(Color.TRANSPARENT);
        } else if (Auto_crop_int != 0) {
            // Without a picture there is nothing to cut, and every tool needs imageview: the
            // screen closes after its toast.
            finish();
        }

        // The progress is set before the listener is attached, so the starting 30 is not sent to
        // imageview; brushSize stays 0 and the view keeps its own brush size until the bar moves.
        this.brushSizeSeekBar.setMax(100);
        this.brushSizeSeekBar.setProgress(30);
        this.brushSizeSeekBar.setVisibility(View.VISIBLE);
        brushSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushSize = progress;
                imageview.setBrushSize(progress);
            }
        });
        this.distanceSeekBar.setMax(200);
        this.distanceSeekBar.setProgress(100);
        this.distanceSeekBar.setVisibility(View.VISIBLE);
        distanceSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the bar's 0..200 onto an offset of 50..250, so the starting progress of 100
                // corresponds to 150.
                offsetDistance = progress + 50;
                imageview.setOffsetDistanceSize(offsetDistance);
            }
        });
        // Threshold range is 0..50, starting at 20; as with the other bars, the starting value is
        // not sent to imageview.
        this.thresholdSeekBar.setMax(50);
        this.thresholdSeekBar.setProgress(20);
        this.thresholdSeekBar.setVisibility(View.VISIBLE);
        thresholdSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                thresholdValue = progress;
                imageview.sethresoldSize(progress);
            }
        });
        // The static flags may still hold the mode chosen in an earlier instance, so the icons
        // follow that mode rather than a fixed default.
        if (flag_zoom) {
            this.zoomButton.setImageResource(R.drawable.cut_zoom_two);
            this.eraseButton.setImageResource(R.drawable.cut_eraser);
            this.autoEraseButton.setBackgroundResource(R.drawable.cut_auto_erase);
        } else if (flag_erase) {
            this.zoomButton.setImageResource(R.drawable.cut_zoom);
            this.eraseButton.setImageResource(R.drawable.cut_eraser_2);
            this.autoEraseButton.setBackgroundResource(R.drawable.cut_auto_erase);
        } else if (Auto_Erase) {
            this.zoomButton.setImageResource(R.drawable.cut_zoom);
            this.eraseButton.setImageResource(R.drawable.cut_eraser);
            this.autoEraseButton.setBackgroundResource(R.drawable.cut_auto_erase_1);
        }
        System.gc();
    }

    private void onUndoClick(View view) {
        this.imageview.reDrawUndo();
    }

    private void onRedoClick(View view) {
        this.imageview.reDrawRedo();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Auto-cut entry point. It copies the shared crop bitmap, runs a first cut with an empty point
     * set, and registers onDrawFinished so that each finished brush stroke runs the cut again.
     */
    private void startCutting() {
        allredpath.clear();
        this.cropBitmap = Bitmap.createBitmap(Activity_Util.CropBit);
        this.imageCutter = new Activity_ImageCutter();
        customBrush.setDrawFinishedHadler(this::onDrawFinished);
        if (cropBitmap == null) {
            Toast.makeText(context, "Image problem", Toast.LENGTH_SHORT).show();
        } else {
            customBrush.setImageBitmap(cropBitmap);
            startProcessingAsyncBlur(cropBitmap, new HashSet<PointF>());
            customBrush.setGravity(4);
        }
    }

    /**
     * Every rerun starts from cropBitmap with the drawn point set, not from the previous cut
     * result.
     */
    private void onDrawFinished(Set set) {
        startProcessingAsyncBlur(cropBitmap, set);
    }

    /**
     * Hides the tool bars and shows the progress layout while the cut runs; onPostExecute makes
     * them visible again when the task finishes.
     */
    public void startProcessingAsyncBlur(final Bitmap bitmap, final Set<PointF> set) {
        this.progressLayout.setVisibility(View.VISIBLE);
        this.upperToolLayout.setVisibility(View.GONE);
        this.bottomToolLayout.setVisibility(View.GONE);
        bottomOverlayLayout.setVisibility(View.GONE);
        startProcessingAsync(bitmap, set);
    }

    @Override
    public void onBackPressed() {
        this.DialogBoxClass_Back();
    }

    public void DialogBoxClass_Back() {
        final Dialog dialogQuit = new Dialog(this.context);
        dialogQuit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogQuit.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // With the dialog non-cancelable, only its two buttons can close it.
        dialogQuit.setCancelable(false);
        dialogQuit.setContentView(R.layout.dialog_back);
        TextView dialogButton_no = dialogQuit.findViewById(R.id.dialogButton_no);
        TextView dialogButton_yes = dialogQuit.findViewById(R.id.dialogButtonyes);
        dialogButton_yes.setOnClickListener(v -> {
            dialogQuit.dismiss();
            onExitConfirmed(v);
        });
        dialogButton_no.setOnClickListener(v -> dialogQuit.cancel());
        dialogQuit.show();
    }

    /**
     * The interstitial, if one has loaded, is shown before finish, so the ad appears on top as the
     * activity closes.
     */
    private void onExitConfirmed(View v) {
        showInterstitialAd();
        finish();
    }

    /**
     * Always switches the mode to auto-erase, then toggles the threshold panel. The first tap
     * shows the panel and highlights the auto-erase icon; a second tap hides it and restores the
     * icon, while the mode stays auto-erase. The brush panel is hidden in both cases.
     */
    public void ThresholdVisible(View v) {
        flag_zoom = false;
        flag_erase = false;
        Auto_Erase = true;
        this.eraseButton.setImageResource(R.drawable.cut_eraser);
        this.zoomButton.setImageResource(R.drawable.cut_zoom);
        this.imageview.resizePontCircle_OffsetCircle();
        this.imageview.ResizeDustanceOffset();
        this.imageview.setimageInvisible();
        this.seekbarLayout.setVisibility(View.INVISIBLE);
        brushButton.setImageResource(R.drawable.cut_brush);
        if (this.thresholdLayout.getVisibility() == View.INVISIBLE) {
            this.thresholdLayout.setVisibility(View.VISIBLE);
            this.autoEraseButton.setBackgroundResource(R.drawable.cut_auto_erase_1);
            return;
        }
        this.thresholdLayout.setVisibility(View.INVISIBLE);
        this.seekbarLayout.setVisibility(View.INVISIBLE);
        this.autoEraseButton.setBackgroundResource(R.drawable.cut_auto_erase);
    }

    /**
     * Toggles the brush panel. Hiding it only resets the brush icon and returns without changing
     * the mode. Showing it switches to erase mode, passes that flag to imageview and resizes the
     * view's circle and offset.
     */
    public void SLider_Show(View view) {
        this.thresholdLayout.setVisibility(View.INVISIBLE);
        ImageView eraser = findViewById(R.id.brush);
        if (this.seekbarLayout.getVisibility() == View.VISIBLE) {
            this.seekbarLayout.setVisibility(View.INVISIBLE);
            eraser.setImageResource(R.drawable.cut_brush);
            return;
        }
        this.seekbarLayout.setVisibility(View.VISIBLE);
        eraser.setImageResource(R.drawable.cut_brush_1);
        this.thresholdLayout.setVisibility(View.INVISIBLE);
        ImageSelectionActivity.flag_zoom = false;
        ImageSelectionActivity.flag_erase = true;
        ImageSelectionActivity.Auto_Erase = false;
        this.eraseButton.setImageResource(R.drawable.cut_eraser);
        this.zoomButton.setImageResource(R.drawable.cut_zoom);
        this.imageview.setbooleanflag_erase(ImageSelectionActivity.flag_erase);
        this.thresholdLayout.setVisibility(View.INVISIBLE);
        this.autoEraseButton.setBackgroundResource(R.drawable.cut_auto_erase);
        this.imageview.resizePontCircle_OffsetCircle();
        this.imageview.ResizeDustanceOffset();
    }

    /**
     * Each branch resets the other mode flags and hides the slider panels it does not own.
     */
    @Override
    public void onClick(View view) {
        if (this.zoomButton.equals(view)) {
            flag_zoom = true;
            flag_erase = false;
            Auto_Erase = false;
            this.zoomButton.setImageResource(R.drawable.cut_zoom_two);
            this.eraseButton.setImageResource(R.drawable.cut_eraser);
            brushButton.setImageResource(R.drawable.cut_brush);
            this.seekbarLayout.setVisibility(View.INVISIBLE);
            this.thresholdLayout.setVisibility(View.INVISIBLE);
            this.autoEraseButton.setBackgroundResource(R.drawable.cut_auto_erase);
            this.imageview.setbooleanflag_zoom(flag_zoom);
            return;
        }
        // Unlike the zoom branch, this leaves the brush panel and brush icon as they are.
        if (this.eraseButton.equals(view)) {
            flag_zoom = false;
            flag_erase = true;
            Auto_Erase = false;
            this.eraseButton.setImageResource(R.drawable.cut_eraser_2);
            this.zoomButton.setImageResource(R.drawable.cut_zoom);
            this.imageview.setbooleanflag_erase(flag_erase);
            this.thresholdLayout.setVisibility(View.INVISIBLE);
            this.autoEraseButton.setBackgroundResource(R.drawable.cut_auto_erase);
            this.imageview.resizePontCircle_OffsetCircle();
            this.imageview.ResizeDustanceOffset();
        }
    }

    /**
     * Null or recycled bitmaps are skipped without touching savedUri. On API 30 and up the file
     * goes to a Temp folder in the app's own Pictures directory, where a single mkdir is enough
     * because getExternalFilesDir creates the parent. Older versions use Temp under shared
     * external storage, with mkdirs.
     */
    public void saveBitmap(Bitmap cutResult) {
        if (cutResult != null) {
            if (!cutResult.isRecycled()) {
                File directory;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    directory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/Temp");
                    directory.mkdir();
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + "/Temp");
                    directory.mkdirs();
                }
                File_Save_Function(cutResult, directory);
                helper_my.refreshGallery(directory, this.context);
            }
        }
    }

    public void File_Save_Function(Bitmap cutResult, File directory) {
        // The name gets a random suffix from 0 to 999, for example cut_out_42.png.
        File localFile = new File(directory, String.format("%s_%d.png", "cut_out", new Random().nextInt(1000)));
        if (!helper_my.writePng(this, cutResult, localFile)) {
            // Nothing is registered, and without savedUri saveAndOpenEditor opens no editor.
            savedUri = null;
            return;
        }
        // Only a written file sets savedUri and gets its MediaStore row.
        ContentValues values = new ContentValues(3);
        // The keys are MediaStore's title, MIME type and file path columns; the path column points
        // the media row at the file just written.
        values.put("title", "cut_out");
        values.put("mime_type", "image/png");
        values.put("_data", localFile.getAbsolutePath());
        savedUri = Uri.fromFile(localFile.getAbsoluteFile());
        helper_my.addToMediaStore(this, values);
        helper_my.refreshGallery(localFile, context);
    }

    /**
     * The bitmap is resized first only when isScaledDown reports true. The save then runs 1000 ms
     * later while the progress dialog is showing.
     */
    public void saveImage(View view) {
        if (imageview.isScaledDown()) {
            imageview.ResizeBitmap();
        }
        progressDialog = ProgressDialog.show(this, "Please Wait", "Image is Processing");
        // Posting with a delay returns control to the main looper, so the progress dialog can draw
        // before saveAndOpenEditor runs on that same thread.
        new Handler().postDelayed(this::saveAndOpenEditor, 1000);
    }

    /**
     * Takes the bitmap from imageview, or from the drawing cache of the paint layout's first
     * child, saves it, and opens ImageEditActivity with the saved URI as the "imageToShare-uri"
     * extra and request code 2. If saving left savedUri null, it only closes the dialog.
     */
    private void saveAndOpenEditor() {
        resultBitmap = imageview.getBitmap();
        if (resultBitmap == null) {
            RelativeLayout paintlayout = findViewById(R.id.paintlayout);
            View child = paintlayout.getChildAt(0);
            child.setDrawingCacheEnabled(true);
            resultBitmap = child.getDrawingCache();
        }
        saveBitmap(resultBitmap);
        if (savedUri == null) {
            progressDialog.dismiss();
            return;
        }
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("imageToShare-uri", savedUri.toString());
        startActivityForResult(intent, 2);
        progressDialog.dismiss();
    }

    /**
     * Reapplies the brush bar settings from onCreate. Because the old listener is still attached
     * when setProgress(30) runs, a bar the user had moved to, say, 70 fires that listener and
     * sends 30 to imageview before the listener is replaced.
     */
    public void showSlider(View view) {
        thresholdLayout.setVisibility(View.INVISIBLE);
        this.brushSizeSeekBar.setVisibility(View.VISIBLE);
        this.brushSizeSeekBar.setMax(100);
        this.brushSizeSeekBar.setProgress(30);
        this.brushSizeSeekBar.setVisibility(View.VISIBLE);
        brushSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushSize = progress;
                imageview.setBrushSize(progress);
            }
        });
    }

    /**
     * The asset manager is read on the calling thread; the cut itself runs in doInBackground on a
     * worker thread, and onPostExecute rebuilds the view on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void startProcessingAsync(final Bitmap bitmap, final Set<PointF> set) {
        final AssetManager assets = getAssets();
        new AsyncTask<Bitmap, Void, Bitmap>() {
            // The params array is not read here; cutImage uses the captured bitmap and set
            // instead.
            public Bitmap doInBackground(Bitmap... params) {
                return cutImage();
            }

            @SuppressLint("ResourceType")
            public void onPostExecute(Bitmap bmp) {
                Activity_ImageBlurMaker.doBlur(context, Activity_ImageUtil.scaleBitmap(bmp, bmp.getWidth() - Activity_Util.w(15), bmp.getHeight() - Activity_Util.h(15)), 25, true);
                // getMask combines the original crop with the cutter's output to produce the mask
                // used below.
                Bitmap resize = Activity_Util.getMask(cropBitmap, bmp);
                if (allredpath.size() <= 0 || RedCutBit == null) {
                    RedCutBit = Bitmap.createBitmap(bitwidth, bitheight, Bitmap.Config.ARGB_8888);
                    for (PointF next : allredpath) {
                        RedCutBit.setPixel((int) next.x, (int) next.y, 0);
                    }
                    // The rebuilt RedCutBit is scaled to the mask's dimensions.
                    RedCutBit = Activity_ImageUtil.scaleBitmap(RedCutBit, resize.getWidth(), resize.getHeight());
                }
                // The mask is copied, then applied to cropBitmap again, and the result is fitted
                // through getBitmapResize with 1080 by 1080 limits.
                maskCopy = Bitmap.createBitmap(resize);
                processedBitmap = Activity_Util.getMask(cropBitmap, maskCopy);
                processedBitmap = Activity_Util.getBitmapResize(processedBitmap, 1080, 1080);

                final RelativeLayout relativeLayout = findViewById(R.id.paintlayout);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                DisplayMetrics metrics = ImageSelectionActivity.this.getResources().getDisplayMetrics();
                int D_width = metrics.widthPixels;
                int D_height = metrics.heightPixels - (int) (ImageSelectionActivity.this.getResources().getDisplayMetrics().density * 120);
                ViewTreeObserver vto = relativeLayout.getViewTreeObserver();
                vto.addOnPreDrawListener(new OnPreDrawListener() {
                    public boolean onPreDraw() {
                        relativeLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        relativeLayout.getLayoutParams().width = D_width;
                        relativeLayout.getLayoutParams().height = D_height;
                        relativeLayout.requestLayout();
                        return true;
                    }
                });
                // The old view is removed, and the new ScaleImageView goes in at index 0 for
                // saveAndOpenEditor's fallback. If processedBitmap is null the layout stays empty
                // and imageview keeps its previous object.
                relativeLayout.removeAllViews();
                if (processedBitmap != null) {
                    imageview = new ScaleImageView(context, processedBitmap);
                    relativeLayout.addView(imageview, 0);
                    imageview.setBackgroundColor(Color.TRANSPARENT);
                }

                // Undoes the hiding done in startProcessingAsyncBlur, whether or not a new view
                // was added.
                progressLayout.setVisibility(View.GONE);
                upperToolLayout.setVisibility(View.VISIBLE);
                bottomToolLayout.setVisibility(View.VISIBLE);
                bottomOverlayLayout.setVisibility(View.VISIBLE);
            }

            private Bitmap cutImage() {
                // Initialization is static and happens only once, the first time the cutter
                // reports it is not initialized; later cuts go straight to execute.
                if (!imageCutter.isInitialized()) {
                    Activity_ImageCutter.initialize(assets, context);
                }
                return imageCutter.execute(bitmap, set);
            }
        }.execute(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
