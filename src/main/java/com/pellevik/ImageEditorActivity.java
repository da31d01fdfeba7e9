/*
 * Lets the user build a picture from images returned by a multi-pick intent, add background
 * drawables, solid colours or sticker drawables, then save the result as a JPEG and move on to
 * RecordingActivity. onCreate starts the pick with request code 200 and wires the toolbar, and
 * onActivityResult receives the paths and sets up the EditorImageView, which stays null until
 * then. One horizontal list is shared by three modes: modeItem tells its click listener whether a
 * tap sets a background, a colour from R.array.colors or adds a sticker. buttonsMode records
 * whether the toolbar or the list panel is showing, and both the back key and the close icon
 * return to the toolbar at its saved scroll position.
 */
package com.pellevik;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellevik.adapters.EditorImageItemsAdapter;
import com.pellevik.customComponents.CustomDialog;
import com.pellevik.customComponents.EditorImageHorizontalListView;
import com.pellevik.customComponents.EditorImageView;
import com.pellevik.helpers.FileHelper;
import com.pellevik.helpers.ImageHelper;
import com.pellevik.helpers.SingleMediaScanner;
import com.kovacnicaCmsLibrary.CMSMain;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageEditorActivity extends CMSFragmentActivity
        implements EditorImageView.OnSelectInterface, CustomDialog.CustomDialogInterface {

    /**
     * The editing canvas; assigned only when a pick returns RESULT_OK with at least one path,
     * which is why some handlers check it for null.
     */
    EditorImageView photoSorter;
    File imageForShare;
    ProgressBar progressB;
    NextButtonFragment mNextButtonFragment;
    HorizontalScrollView horizontalScrollView1;

    ImageView nextI, bgI, removeI, pinsI, bgColorI, closeI, addI;

    Bitmap bitmap;
    public DisplayMetrics metrics;
    /**
     * Display density multiplied by 1, 1.5 or 2 depending on the screen diagonal computed in
     * onCreate.
     */
    float scale;

    EditorImageHorizontalListView bgsListview;
    RelativeLayout bgsContainerR;

    /**
     * True while the toolbar buttons are showing, false while the item list panel is open;
     * onBackPressed branches on it.
     */
    boolean buttonsMode = true;
    private BaseAdapter bgAdapter;
    private BaseAdapter colorbgAdapter;
    private BaseAdapter pinsAdapter;
    /**
     * Selects what a list tap does: 0 sets a background drawable, 1 a background colour, 2 adds a
     * sticker.
     */
    int modeItem = 1;
    WallpaperManager wallpaperManager;
    /**
     * Toolbar scroll offset saved when a panel opens, so closing the panel can put the toolbar
     * back where it was.
     */
    int scrollToX = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);

        wallpaperManager = WallpaperManager.getInstance(ImageEditorActivity.this);

        // The picker is launched at once; its result arrives in onActivityResult under request
        // code 200.
        Intent i = new Intent("imageAndSound.ACTION_MULTIPLE_PICK");
        startActivityForResult(i, 200);

        // The adapters are built with 0, 1 and 2, the same values modeItem uses, and each mode
        // button swaps in the matching one.
        bgAdapter = new EditorImageItemsAdapter(ImageEditorActivity.this, 0);
        colorbgAdapter = new EditorImageItemsAdapter(ImageEditorActivity.this, 1);
        pinsAdapter = new EditorImageItemsAdapter(ImageEditorActivity.this, 2);

        progressB = (ProgressBar) findViewById(R.id.progress);
        metrics = getResources().getDisplayMetrics();

        // Screen diagonal in inches, used to enlarge the scale on tablets
        double diagonalInches = Math.sqrt(metrics.widthPixels * metrics.widthPixels
                + metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi;

        // Example: 1920x1200 pixels at 213 dpi gives sqrt(1920²+1200²) ≈ 2264 / 213 ≈ 10.6 inches,
        // so scale becomes density * 2; 1080x1920 at 480 dpi gives about 4.6 inches and keeps
        // plain density.
        scale = metrics.density;
        if (diagonalInches > 9) {

            scale = metrics.density * 2;
        } else if (diagonalInches > 6) {
            scale = (float) (metrics.density * 1.5);

        }

        bgsListview = (EditorImageHorizontalListView) findViewById(R.id.bgListViewH);

        bgI = (ImageView) findViewById(R.id.bgI);
        bgColorI = (ImageView) findViewById(R.id.bgColorI);
        addI = (ImageView) findViewById(R.id.addI);
        removeI = (ImageView) findViewById(R.id.removeI);
        pinsI = (ImageView) findViewById(R.id.pinsI);


        removeI.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (photoSorter != null) {
                    photoSorter.removeSelected();
                }
            }
        });
        addI.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent("imageAndSound.ACTION_MULTIPLE_PICK");
                startActivityForResult(i, 200);

            }
        });
        bgsContainerR = (RelativeLayout) findViewById(R.id.bgsContainerR);

        bgsContainerR.setVisibility(View.VISIBLE);
        bgsListview.setAdapter(bgAdapter);
        bgsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // getIdentifier returns 0 when no resource has the built name, so the later
                // identif > 0 checks skip taps with no matching drawable.
                int identif = 0;
                if (modeItem == 0) {
                    // Background position 0 maps to R.drawable.bg, any other position n to a
                    // drawable named "bg" + n, e.g. position 3 looks up bg3.
                    if (position == 0) {
                        identif = R.drawable.bg;
                    } else {
                        identif = getResources().getIdentifier(
                                "bg" + String.valueOf(position), "drawable", getPackageName());
                    }
                    if (identif > 0)
                        photoSorter.setBackgroundResource(identif);
                } else if (modeItem == 1) {
                    // The tapped position indexes R.array.colors directly; Color.parseColor throws
                    // IllegalArgumentException if that entry is not a colour string it
                    // understands.
                    photoSorter.setBackgroundColor(Color.parseColor(getResources().getStringArray(
                            R.array.colors)[position]));
                } else {
                    // Sticker names are one-based: position 0 looks up pin1, position 4 looks up
                    // pin5.
                    identif = getResources().getIdentifier(
                            "pin" + String.valueOf(position + 1), "drawable", getPackageName());
                    if (identif > 0)
                        photoSorter.addImage(identif, true);
                }
            }
        });
        closeI = (ImageView) findViewById(R.id.closeI);
        closeI.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returning to toolbar mode here mirrors the back-key branch, so both ways out of
                // the panel leave the same state.
                buttonsMode = true;

                hideBgsAndShowAllButtons();
                // Posted so the scroll runs after the toolbar has been laid out again; scrolling
                // before layout could be clamped to the old width.
                horizontalScrollView1.post(new Runnable() {
                    public void run() {
                        horizontalScrollView1.scrollTo(scrollToX, 0);
                    }
                });
            }
        });
        bgI.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each mode button records the toolbar offset, sets modeItem and the close icon,
                // installs its adapter and opens the panel; modeItem and adapter must change
                // together or taps would be read against the wrong list.
                scrollToX = horizontalScrollView1.getScrollX();
                modeItem = 0;
                closeI.setImageResource(R.drawable.bg_btn);
                bgsListview = (EditorImageHorizontalListView) findViewById(R.id.bgListViewH);
                bgsListview.setAdapter(bgAdapter);
                buttonsMode = false;
                bgsContainerR.setVisibility(View.VISIBLE);

            }
        });
        pinsI.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollToX = horizontalScrollView1.getScrollX();
                modeItem = 2;
                closeI.setImageResource(R.drawable.sticker_btn);
                bgsListview = (EditorImageHorizontalListView) findViewById(R.id.bgListViewH);
                bgsListview.setAdapter(pinsAdapter);
                buttonsMode = false;
                bgsContainerR.setVisibility(View.VISIBLE);
            }
        });
        bgColorI.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollToX = horizontalScrollView1.getScrollX();
                modeItem = 1;
                closeI.setImageResource(R.drawable.bg_colorbtn);
                bgsListview = (EditorImageHorizontalListView) findViewById(R.id.bgListViewH);
                bgsListview.setAdapter(colorbgAdapter);
                buttonsMode = false;
                bgsContainerR.setVisibility(View.VISIBLE);
            }
        });

        // The listener is attached only if the fragment already has a view at this point;
        // otherwise the next button does nothing.
        mNextButtonFragment = (NextButtonFragment) getSupportFragmentManager().findFragmentById(R.id.next_button_fragment);

        if (mNextButtonFragment.getView() != null) {

            mNextButtonFragment.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is cleared before saveImage reads the view's drawing, so the
                    // capture is taken with nothing selected.
                    photoSorter.nothingSelected();
                    progressB.setVisibility(View.VISIBLE);
                    saveImage();
                    progressB.setVisibility(View.GONE);

                    Intent intent = new Intent(ImageEditorActivity.this, RecordingActivity.class);
                    startActivity(intent);

                    // showInterstitial returning false means nothing was shown, so the activity
                    // closes now; otherwise closing waits for onInterstitialClose with the same
                    // action string.
                    if (!CMSMain.showInterstitial(ImageEditorActivity.this, getString(R.string.nextAfterEditPhotoFire_cms_action))) {
                        finish();
                    }
                }
            });
        }

        horizontalScrollView1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
    }

    @Override
    public void onInterstitialClose(String cms_action, boolean result) {
        super.onInterstitialClose(cms_action, result);
        // Only the interstitial started by the next button closes this screen; other actions are
        // left to the superclass.
        if (cms_action.equalsIgnoreCase(getString(R.string.nextAfterEditPhotoFire_cms_action))) {
            finish();
        }
    }

    /**
     * Captures the canvas, shrinks it by the first size threshold it passes, writes it as
     * quality-100 JPEG to FileHelper's image file, asks for a media scan and returns that file,
     * which is returned even when writing threw.
     */
    public File saveImage() {
        // Requests a collection before allocating the full-size copy of the view and possibly a
        // scaled copy.
        System.gc();
        bitmap = getViewBitmap(photoSorter);

        // Thresholds are checked from largest down, so the first match wins: 2000x1500 fails
        // >2200, passes >1800 and becomes 1000x750; 1000x700 only passes >800 and becomes 900x630.
        if (bitmap.getWidth() > 2200 ||
                bitmap.getHeight() > 2200) {
            // The false filter argument asks for unfiltered scaling.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.4), (int) (bitmap.getHeight() * 0.4), false);

        } else if (bitmap.getWidth() > 1800 ||
                bitmap.getHeight() > 1800) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.5), (int) (bitmap.getHeight() * 0.5), false);

        } else if (bitmap.getWidth() > 1500 ||
                bitmap.getHeight() > 1500) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.6), (int) (bitmap.getHeight() * 0.6), false);

        } else if (bitmap.getWidth() > 1200 ||
                bitmap.getHeight() > 1200) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.7), (int) (bitmap.getHeight() * 0.7), false);

        } else if (bitmap.getWidth() > 800 ||
                bitmap.getHeight() > 800) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.9), (int) (bitmap.getHeight() * 0.9), false);

        }
        FileHelper files = new FileHelper(ImageEditorActivity.this);

        try {
            OutputStream outStream = files.writeImageFile();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
            new SingleMediaScanner(ImageEditorActivity.this, files.returnImageFile());

            // Set to null after recycling so onDestroy does not recycle the same bitmap again.
            bitmap.recycle();
            bitmap = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files.returnImageFile();
    }

    /**
     * Copies what the view draws by temporarily enabling its drawing cache with a transparent
     * background, then restores the view's earlier cache settings.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        // The original cache flag and background colour are kept so they can be restored once the
        // copy is made.
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built with a non-transparent background colour is thrown away so the next build
        // uses the transparent one just set.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {

            return null;
        }

        // A separate copy is needed because the cache bitmap is destroyed a few lines later.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // In toolbar mode back asks for confirmation with dialog type 1, and clickOnYes then
        // finishes the activity; with the panel open, back only closes the panel.
        if (buttonsMode) {
            CustomDialog customDialog = new CustomDialog(ImageEditorActivity.this, ImageEditorActivity.this,
                    1,
                    getString(R.string.dialog_on_back));

            customDialog.show();
            customDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            customDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            buttonsMode = true;
            hideBgsAndShowAllButtons();
            horizontalScrollView1.post(new Runnable() {
                public void run() {
                    horizontalScrollView1.scrollTo(scrollToX, 0);
                }
            });
        }

    }

    /**
     * Hides the panel completely and, after the next layout pass, scrolls the list back to its
     * first item so it reopens at the start.
     */
    public void hideBgsAndShowAllButtons() {
        bgsContainerR.setVisibility(View.GONE);


        bgsListview.post(new Runnable() {
            public void run() {
                bgsListview.scrollTo(0);
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the canvas's loaded images and any bitmap still held from saving.
        if (photoSorter != null) {
            photoSorter.unloadImages();
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Centre D-pad presses go to the canvas; every other key falls through to default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            photoSorter.trackballClicked();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 100, imageForShare is deleted if set and rescanned so the media store
        // no longer lists it.
        if (requestCode == 100) {
            if (imageForShare != null) {
                imageForShare.delete();
                new SingleMediaScanner(ImageEditorActivity.this, imageForShare);
                progressB.setVisibility(View.GONE);
            }
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {

            // all_path holds the chosen file paths; an empty selection closes the editor instead
            // of showing an empty canvas.
            String[] all_path = data.getStringArrayExtra("all_path");

            if (all_path.length == 0) {
                finish();
            } else {

                ArrayList<String> imagesPath = new ArrayList<String>();

                photoSorter = (EditorImageView) findViewById(R.id.imageI);
                photoSorter.setListener(ImageEditorActivity.this);

                for (String string : all_path) {
                    imagesPath.add(string);
                }

                // INVISIBLE hides the panel but keeps its layout space, unlike GONE used when
                // closing it.
                bgsContainerR.setVisibility(View.INVISIBLE);
                photoSorter.init(imagesPath);
                photoSorter.loadImages();
                progressB.setVisibility(View.GONE);

                // Two one-shot timers run in parallel, their ticks unused: the 400 ms one scrolls
                // the toolbar to x=1000, then the 1800 ms one scrolls it back to 0.
                new CountDownTimer(1800, 20) {
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        horizontalScrollView1.smoothScrollTo(0, 0);
                    }
                }.start();

                new CountDownTimer(400, 20) {
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        horizontalScrollView1.smoothScrollTo(1000, 0);
                    }
                }.start();
            }
        } else if (requestCode == 555 && resultCode == Activity.RESULT_OK) {
            // For request code 555, Background.jpg is read from a folder named after the package
            // on external storage, decoded at about screen size and set as the wallpaper, but only
            // when the result carries extras.
            String putanja = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getPackageName() + File.separator;
            String fileName = "Background.jpg";
            String wallpaper = putanja + fileName;
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap bitmap = ImageHelper.decodeSampledBitmapFromResource(wallpaper,
                        metrics.widthPixels, metrics.heightPixels);
                try {

                    wallpaperManager.setBitmap(bitmap);
                    Toast.makeText(ImageEditorActivity.this, "Done", Toast.LENGTH_SHORT).show();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (photoSorter == null) {
            finish();
        }
    }


    @Override
    public void onSelectImage(int currentImageId) {
        // -1 means no image is selected, so the remove button shows its disabled icon; any other
        // id shows the active icon.
        if (currentImageId == -1) {

            removeI.setImageResource(R.drawable.remove_image_disabled);
        } else {

            removeI.setImageResource(R.drawable.remove_image);
        }
    }


    @Override
    public void clickOnNo(int dialogType) {

    }

    @Override
    public void clickOnYes(int dialogType, String nameT) {
        // Any confirmation closes the editor, whatever dialog type was shown.
        finish();
    }
}
