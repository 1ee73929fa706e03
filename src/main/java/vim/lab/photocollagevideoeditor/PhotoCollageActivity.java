/*
 * Builds a photo collage from the paths in CollageData.selectedPhotos and saves it as one image.
 * onCreate calls applyLayout, which sets the content view for the photo count and layout index and
 * then calls loadPhotos; loadPhotos fills the photo views and ends in initViews, which looks up
 * the views again, rebuilds every option row and reapplies the stored ratio, background and frame.
 * Because of this chain, a layout switch replaces the whole screen but keeps the user's choices,
 * which live in fields and not in views. One touch handler drags, pinch-zooms and rotates photos
 * through a single shared matrix, and stickers are StickerViews added to an overlay. Toolbar taps
 * go to onPanelSelected, or through AdHelper on every third tap, and panel 8 captures mainLayout
 * to a bitmap, saves it and finishes.
 */
package vim.lab.photocollagevideoeditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog.Builder;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Random;

import vim.lab.adapters.StickerAdapter;
import vim.lab.utils.AdHelper;
import vim.lab.utils.CollageData;
import vim.lab.utils.ImageUtils;
import vim.lab.utils.StickerInfo;
import vim.lab.videocollage.R;
import vim.lab.views.StickerView;
import yuku.ambilwarna.AmbilWarnaDialog;

public class PhotoCollageActivity extends Activity
        implements View.OnTouchListener, View.OnClickListener, AdHelper.PanelListener {

    /**
     * Number of selected photos, read once in onCreate; it picks the layout set, the thumbnail set
     * and how many photo views loadPhotos fills.
     */
    int photoCount;
    float zoom = 1.0f;

    // photos
    ImageView photo1, photo2, photo3, photo4,
            photo5, photo6, photo7, photo8;

    // bitmaps for photos, reset on layout change
    Bitmap cachedBitmap1, cachedBitmap2, cachedBitmap3, cachedBitmap4, cachedBitmap5;

    // layouts
    RelativeLayout mainLayout, collageLayout, stickerLayout;
    /**
     * Starts as a centred square of screen width in initViews; applyRatio then resizes mainLayout
     * through its own layout params.
     */
    RelativeLayout.LayoutParams mainLayoutParams;
    LinearLayout layoutsContainer, backgroundsContainer,
            ratiosContainer, framesContainer, stickerCategoryContainer;

    GridView stickerGrid;


    // background
    BitmapDrawable bgDrawable;

    // ratio
    int ratioIndex;

    // layout and frame
    int layoutIndex;
    /**
     * Full-size decoded frame, or null when frame 0 is chosen; kept so initViews and applyRatio
     * can rescale it to mainLayout's current size.
     */
    Bitmap frameBitmap;
    ImageView photoFrame;

    // background color and image
    int bgColor = Color.WHITE, bgIndex;
    /**
     * Read with bgSet in initViews to choose between repainting bgColor and reattaching bgDrawable
     * after a content view swap.
     */
    boolean bgIsColor;
    /**
     * The highlighted item in each option row; each click handler clears the old one's selected
     * state before marking the new one.
     */
    View selectedBgView;
    View selectedFrameView, selectedLayoutView, selectedRatioView, selectedStickerCategoryView;

    /**
     * Its progress is copied straight into borderPadding, in pixels.
     */
    SeekBar sizeSeekBar;

    /**
     * Stays false until a background item is tapped, so initViews leaves the layout's own
     * background untouched until then.
     */
    boolean bgSet;

    // bitmap factory options for decoding text stickers
    BitmapFactory.Options decodeOptions;

    ByteArrayOutputStream outputStream;

    /**
     * Starts as the common_padding dimension divided by density, e.g. 16 px at density 2.0 gives
     * 8; the seek bar later overwrites it with its progress.
     */
    int borderPadding;

    /**
     * One matrix is shared by every photo view, so whatever it holds carries over to the next
     * photo touched; savedMatrix is the snapshot each drag or zoom rebuilds from, so moves do not
     * compound.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    /**
     * Index of the highlighted sticker category; initStickerCategories uses it to restore the
     * highlight after a rebuild.
     */
    int stickerCategoryIndex;
    /**
     * This starts on category 0. initViews builds the grid's adapter from it, so the grid keeps
     * the chosen category across a layout switch.
     */
    int[] stickerIds = CollageData.stickersCategory0;

    /**
     * Touch modes for onTouch: DRAG after one finger goes down, ZOOM after a second finger lands
     * more than 10 px away, NONE after any finger lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private int touchMode = NONE;

    /**
     * X of the first finger at ACTION_DOWN, compared with the x on release.
     */
    float touchDownX;

    /**
     * startPoint is where a drag began; midPoint is the centre between two fingers, used as the
     * pivot for scaling.
     */
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();

    /**
     * Finger spacing when the second finger went down; the zoom scale is the new spacing over
     * this, e.g. 200 to 300 px gives 1.5.
     */
    private float oldDistance = 1f;
    /**
     * Angle in degrees of the line between the two fingers when the second one landed; rotation is
     * measured from it.
     */
    private float oldRotation = 0.0f;
    private float newRotation = 0.0f;

    /**
     * Set only from a second finger's down until any finger lifts; a non-null value is what lets a
     * move apply rotation.
     */
    private float[] touchCoords = null;

    /**
     * Index into CollageData.frames of the chosen frame; 0 means no frame.
     */
    int frameIndex;

    /**
     * The sticker currently in edit mode; touching a photo takes it out of edit mode, and
     * captureCollage does the same before drawing.
     */
    private StickerView selectedSticker;
    /**
     * StickerViews added to stickerLayout, matched by tag when a sticker with the same tag is
     * added again.
     */
    private ArrayList<StickerView> stickerViews;
    /**
     * Incremented by each toolbar tap except back; a value divisible by 3 sends the tap through
     * the ad helper.
     */
    public int clickCount = 0;
    AdHelper adHelper;
    StickerAdapter stickerAdapter;

    int bufferSize = 1024 * 1024;
    Runtime runtime = Runtime.getRuntime();

    /**
     * Views are only usable after applyLayout, because setContentView runs inside it and
     * everything found by id depends on that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The photo count is fixed here; the selection list is not read again for its size.
        photoCount = CollageData.selectedPhotos.size();
        float f = getResources().getDimension(R.dimen.common_padding);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts the dimension back to a density-independent value, so a 16 px dimension at
        // density 2.0 becomes a border of 8 pixels.
        borderPadding = (int) (f / metrics.density);


        outputStream = new ByteArrayOutputStream();
        // These options are used only when decoding a saved text sticker file in onActivityResult;
        // inMutable asks for a mutable bitmap and inTempStorage gives a 16 KB scratch buffer for
        // decoding.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        decodeOptions.inMutable = true;
        decodeOptions.inTempStorage = new byte[16 * 1024];

        // layoutIndex is still 0 here, so the first layout for the photo count is shown;
        // applyLayout also loads photos and builds the views.
        applyLayout(layoutIndex);

        // ad init
        initAdHelper();
    }

    /**
     * Runs after every setContentView, through loadPhotos, so every field pointing at a view is
     * refreshed to the new content. The stored ratio, background and frame are applied again at
     * the end, so the user's choices survive a layout change.
     */
    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        // The main area starts as a square of screen width before applyRatio resizes it.
        mainLayoutParams = new RelativeLayout.LayoutParams(ImageUtils.getScreenWidth(this),
                ImageUtils.getScreenWidth(this));
        mainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainLayout.setLayoutParams(mainLayoutParams);

        collageLayout = (RelativeLayout) findViewById(R.id.rl_collage);

        // The sticker overlay fills its parent, so added stickers, which reuse its layout params,
        // cover the whole collage area.
        stickerLayout = (RelativeLayout) findViewById(R.id.rl_stickers);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.END_OF);
        stickerLayout.setLayoutParams(layoutParams);

        findViewById(R.id.btn_collage_back).setOnClickListener(this);

        layoutsContainer = (LinearLayout) findViewById(R.id.ll_layouts);
        initLayouts();
        findViewById(R.id.btn_layouts).setOnClickListener(this);

        backgroundsContainer = (LinearLayout) findViewById(R.id.ll_backgrounds);
        findViewById(R.id.btn_bgs).setOnClickListener(this);
        initBackgrounds();

        ratiosContainer = (LinearLayout) findViewById(R.id.ll_ratios);
        findViewById(R.id.btn_ratio).setOnClickListener(this);
        initRatios();

        framesContainer = (LinearLayout) findViewById(R.id.ll_frames);
        findViewById(R.id.btn_frames).setOnClickListener(this);
        photoFrame = (ImageView) findViewById(R.id.photo_frame);
        initFrames();

        findViewById(R.id.btn_text).setOnClickListener(this);

        // A new list is made on each initViews call, so after a layout switch it starts empty.
        stickerViews = new ArrayList<StickerView>();

        stickerCategoryContainer = (LinearLayout) findViewById(R.id.ll_scroll_sticker_category);
        stickerGrid = (GridView) findViewById(R.id.grid_sticker);

        findViewById(R.id.btn_sticker).setOnClickListener(this);
        // Built from stickerIds rather than category 0, so the grid keeps showing the last chosen
        // category.
        stickerAdapter = new StickerAdapter(this, stickerIds);
        stickerGrid.setAdapter(stickerAdapter);
        initStickerCategories();
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tags are "S" plus a random number from 0 to 99999; addSticker replaces any
                // sticker already holding the same tag, so a repeated number swaps out that
                // sticker.
                String tag = "S" + new Random().nextInt(100000);
                // The grid position i indexes stickerIds, which always changes together with the
                // adapter, so the position maps to the image shown.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                        stickerIds[i]);

                addSticker(bmp, tag);
                // Picking a sticker closes the sticker panel.
                findViewById(R.id.include_stickers).setVisibility(View.GONE);

            }
        });

        findViewById(R.id.btn_setting).setOnClickListener(this);

        sizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Padding is applied only when the finger lifts; onProgressChanged just records
                // the value, e.g. releasing at 20 pads collageLayout by 20 px on every side.
                collageLayout.setPadding(borderPadding, borderPadding, borderPadding,
                        borderPadding);
                findViewById(R.id.include_size_settings).setVisibility(View.GONE);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                borderPadding = progress;
            }
        });

        findViewById(R.id.btn_create).setOnClickListener(this);

        // With one photo there is a single layout, so the layouts button is hidden and a blurred
        // copy of the first photo is set as the backdrop.
        if (photoCount == 1) {
            findViewById(R.id.btn_layouts).setVisibility(View.GONE);
            ImageView photoBlurBg = (ImageView) findViewById(R.id.photo_blur_bg);
            Bitmap firstPhoto = ImageUtils.loadBitmap(CollageData.selectedPhotos.get(0), this);
            photoBlurBg.setImageBitmap(ImageUtils.blurBitmap(firstPhoto, this, this));
        }

        // Reapplies the stored ratio to the freshly inflated mainLayout, which starts as a square
        // again.
        applyRatio(ratioIndex);

        // Only applies once a background has been picked; collageLayout is made transparent so
        // mainLayout's background shows through.
        if (bgSet) {
            if (bgIsColor) {
                mainLayout.setBackgroundColor(bgColor);
            } else {
                mainLayout.setBackgroundDrawable(bgDrawable);
            }
            collageLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // The params were just set by applyRatio, so the frame is scaled to the current ratio's
        // pixel size, e.g. 1080 by 540 for index 2 on a 1080 px wide screen.
        if (frameBitmap != null) {
            RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) mainLayout
                    .getLayoutParams();
            Bitmap bitmap = Bitmap.createScaledBitmap(frameBitmap, frameLayoutParams.width,
                    frameLayoutParams.height, false);
            photoFrame.setImageBitmap(bitmap);
            System.gc();
        }
    }

    /**
     * Count 1 always uses collage_one and ignores i; counts 2 to 8 index the matching layouts
     * array with i, which must lie inside that array. For any other count nothing is set and no
     * photos are loaded.
     */
    private void applyLayout(int i) {
        switch (photoCount) {
            case 1:
                setContentView(R.layout.collage_one);
                loadPhotos();
                break;

            case 2:
                setContentView(CollageData.layouts2[i]);
                loadPhotos();
                break;
            case 3:
                setContentView(CollageData.layouts3[i]);
                loadPhotos();
                break;

            case 4:
                setContentView(CollageData.layouts4[i]);
                loadPhotos();
                break;
            case 5:
                setContentView(CollageData.layouts5[i]);
                loadPhotos();
                break;
            case 6:
                setContentView(CollageData.layouts6[i]);
                loadPhotos();
                break;
            case 7:
                setContentView(CollageData.layouts7[i]);
                loadPhotos();
                break;
            case 8:
                setContentView(CollageData.layouts8[i]);
                loadPhotos();
                break;
        }
    }

    /**
     * The activity is passed as the helper's PanelListener, and the ad is loaded now so it can be
     * shown on a later third tap.
     */
    private void initAdHelper() {
        adHelper = new AdHelper(this, this);
        adHelper.loadAd();
    }


    /**
     * Sizes come from the screen width, in the order of CollageData.ratioIcons.
     */
    private void applyRatio(int index) {
        // Sizes for a 1080 px screen: 0 is 1080x1080, 1 is 540x1080, 2 is 1080x540, 3 is 720x1080,
        // 4 is 1080x720, 5 is 1080x810 and 6 is 810x1080. Any other index leaves the current size
        // unchanged.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainLayout
                .getLayoutParams();

        if (index == 0) {
            layoutParams.width = ImageUtils.getScreenWidth(this);
            layoutParams.height = ImageUtils.getScreenWidth(this);
        } else if (index == 1) {
            layoutParams.width = ImageUtils.getScreenWidth(this) / 2;
            layoutParams.height = ImageUtils.getScreenWidth(this);
        } else if (index == 2) {
            layoutParams.width = ImageUtils.getScreenWidth(this);
            layoutParams.height = ImageUtils.getScreenWidth(this) / 2;
        } else if (index == 3) {
            layoutParams.width = (ImageUtils.getScreenWidth(this) * 2) / 3;
            layoutParams.height = ImageUtils.getScreenWidth(this);
        } else if (index == 4) {
            layoutParams.width = ImageUtils.getScreenWidth(this);
            layoutParams.height = (ImageUtils.getScreenWidth(this) * 2) / 3;
        } else if (index == 5) {
            layoutParams.width = ImageUtils.getScreenWidth(this);
            layoutParams.height = (ImageUtils.getScreenWidth(this) * 3) / 4;
        } else if (index == 6) {
            layoutParams.width = (ImageUtils.getScreenWidth(this) * 3) / 4;
            layoutParams.height = ImageUtils.getScreenWidth(this);
        }

        // The params object is changed in place, and setting it again makes the layout pick up the
        // new size.
        mainLayout.setLayoutParams(layoutParams);

        // A chosen frame is rescaled to the new pixel size so it keeps covering mainLayout after
        // the ratio changes.
        if (frameBitmap != null) {
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mainLayout
                    .getLayoutParams();

            Bitmap bitmap = Bitmap.createScaledBitmap(frameBitmap, layoutParams2.width,
                    layoutParams2.height, false);

            photoFrame.setImageBitmap(bitmap);
            System.gc();
        }
    }

    /**
     * Hides all six included panels, so the panel shown next by onPanelSelected is the only one
     * open.
     */
    private void hideAllPanels() {
        if (findViewById(R.id.include_size_settings).getVisibility() == View.VISIBLE) {
            findViewById(R.id.include_size_settings).setVisibility(View.GONE);
        }
        if (findViewById(R.id.include_backgrounds).getVisibility() == View.VISIBLE) {
            findViewById(R.id.include_backgrounds).setVisibility(View.GONE);
        }
        if (findViewById(R.id.include_ratios).getVisibility() == View.VISIBLE) {
            findViewById(R.id.include_ratios).setVisibility(View.GONE);
        }
        if (findViewById(R.id.include_frames).getVisibility() == View.VISIBLE) {
            findViewById(R.id.include_frames).setVisibility(View.GONE);
        }

        if (findViewById(R.id.include_stickers).getVisibility() == View.VISIBLE) {
            findViewById(R.id.include_stickers).setVisibility(View.GONE);
        }

        if (findViewById(R.id.include_layouts).getVisibility() == View.VISIBLE) {
            findViewById(R.id.include_layouts).setVisibility(View.GONE);
        }
    }

    /**
     * Straight-line distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50; the event
     * must hold at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Builds one icon per category, with the index stored as the view's tag. A click swaps the
     * adapter and stickerIds together so grid positions keep matching resource ids.
     */
    private void initStickerCategories() {
        stickerCategoryContainer.removeAllViews();
        for (int i = 0; i < CollageData.stickerCategoryIcons.length; i++) {
            View inflate = getLayoutInflater().inflate(R.layout.sticker_icon_scroll_layout, null);

            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tag was set to the loop index, so its string form parses back to that
                    // index.
                    int index = Integer.parseInt(view.getTag().toString());

                    if (selectedStickerCategoryView != null) {
                        selectedStickerCategoryView.setSelected(false);
                    }
                    view.setSelected(true);
                    selectedStickerCategoryView = view;
                    stickerCategoryIndex = index;

                    // Indices 0 to 5 map to the six category arrays; any other index keeps the
                    // previous adapter and ids.
                    if (index == 0) {
                        stickerAdapter = new StickerAdapter(PhotoCollageActivity.this, CollageData.stickersCategory0);
                        stickerIds = CollageData.stickersCategory0;

                    } else if (index == 1) {
                        stickerAdapter = new StickerAdapter(PhotoCollageActivity.this, CollageData.stickersCategory1);
                        stickerIds = CollageData.stickersCategory1;
                    } else if (index == 2) {
                        stickerAdapter = new StickerAdapter(PhotoCollageActivity.this, CollageData.stickersCategory2);
                        stickerIds = CollageData.stickersCategory2;
                    } else if (index == 3) {
                        stickerAdapter = new StickerAdapter(PhotoCollageActivity.this, CollageData.stickersCategory3);
                        stickerIds = CollageData.stickersCategory3;
                    } else if (index == 4) {
                        stickerAdapter = new StickerAdapter(PhotoCollageActivity.this, CollageData.stickersCategory4);
                        stickerIds = CollageData.stickersCategory4;
                    } else if (index == 5) {
                        stickerAdapter = new StickerAdapter(PhotoCollageActivity.this, CollageData.stickersCategory5);
                        stickerIds = CollageData.stickersCategory5;
                    }
                    // The grid is shown again in case it was hidden when a category is chosen.
                    stickerGrid.setAdapter(stickerAdapter);
                    if (stickerGrid.getVisibility() != View.VISIBLE) {
                        stickerGrid.setVisibility(View.VISIBLE);
                    }

                }
            });

            // Restores the highlight for the stored category after the row is rebuilt.
            if (i == stickerCategoryIndex) {
                inflate.setSelected(true);
                selectedStickerCategoryView = inflate;
            }

            ImageView imageView = (ImageView) inflate
                    .findViewById(R.id.img_scroll_sticker_icon);
            imageView.setImageResource(CollageData.stickerCategoryIcons[i]);

            inflate.setTag(i);

            stickerCategoryContainer.addView(inflate);

        }
    }

    /**
     * Entry 0 clears the frame; other entries keep the full decoded bitmap in frameBitmap for
     * later rescaling and show the resource stretched with FIT_XY.
     */
    private void initFrames() {
        framesContainer.removeAllViews();
        for (int i = 0; i < CollageData.frames.length; i++) {
            View inflate = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
            inflate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = Integer.valueOf(v.getTag().toString());

                    if (selectedFrameView != null) {
                        selectedFrameView.setSelected(false);
                    }
                    v.setSelected(true);
                    selectedFrameView = v;
                    frameIndex = index;

                    if (index == 0) {
                        // Clearing frameBitmap stops initViews and applyRatio from drawing a frame
                        // again.
                        photoFrame.setImageDrawable(null);
                        frameBitmap = null;
                    } else {
                        // Kept at full size; initViews and applyRatio later make a scaled copy
                        // sized to mainLayout.
                        frameBitmap = BitmapFactory.decodeResource(getResources(),
                                CollageData.frames[index]);

                        photoFrame.setScaleType(ImageView.ScaleType.FIT_XY);
                        photoFrame.setImageResource(CollageData.frames[index]);
                    }

                    findViewById(R.id.include_frames).setVisibility(View.GONE);
                }
            });

            ImageView imageView = (ImageView) inflate.findViewById(R.id.img_layout);
            // Each frame is decoded at full size only to be shrunk by createThumbnail for the
            // option row.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), CollageData.frames[i]);
            bmp = ImageUtils.createThumbnail(bmp, this);

            imageView.setImageBitmap(bmp);

            // Re-highlights the stored frame when the row is rebuilt after a layout switch.
            if (i == frameIndex) {
                inflate.setSelected(true);
                selectedFrameView = inflate;
            }
            inflate.setTag(i);

            framesContainer.addView(inflate);
        }
    }

    /**
     * Ratio options follow CollageData.ratioIcons, and a click stores the index and resizes
     * mainLayout at once.
     */
    private void initRatios() {
        ratiosContainer.removeAllViews();
        for (int i = 0; i < CollageData.ratioIcons.length; i++) {
            View inflate = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
            inflate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = Integer.valueOf(v.getTag().toString());
                    if (selectedRatioView != null) {
                        selectedRatioView.setSelected(false);
                    }
                    v.setSelected(true);
                    selectedRatioView = v;
                    ratioIndex = index;
                    // ratioIndex is stored first so a later initViews reapplies the same ratio.
                    applyRatio(index);
                    findViewById(R.id.include_ratios).setVisibility(View.GONE);
                }
            });

            ((ImageView) inflate.findViewById(R.id.img_layout))
                    .setImageResource(CollageData.ratioIcons[i]);

            if (i == ratioIndex) {
                inflate.setSelected(true);
                selectedRatioView = inflate;
            }
            inflate.setTag(i);
            ratiosContainer.addView(inflate);

        }
    }

    /**
     * Entry 0 is a solid colour from the picker; other entries become a tiled image background on
     * mainLayout.
     */
    private void initBackgrounds() {
        backgroundsContainer.removeAllViews();
        for (int i = 0; i < CollageData.backgrounds.length; i++) {
            View inflate = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);

            inflate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = Integer.valueOf(v.getTag().toString());
                    if (selectedBgView != null) {
                        selectedBgView.setSelected(false);
                    }
                    v.setSelected(true);
                    selectedBgView = v;
                    bgIndex = index;

                    // Set before the colour picker answers, so cancelling it still leaves bgSet
                    // and bgIsColor true and a later initViews paints the last bgColor, white at
                    // first.
                    bgSet = true;

                    if (index == 0) {
                        bgIsColor = true;
                        openColorPicker(false);
                    } else {
                        bgIsColor = false;

                        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                                CollageData.backgrounds[index]);
                        // REPEAT on both axes tiles the image across the whole collage instead of
                        // stretching it.
                        BitmapDrawable drawable = new BitmapDrawable(bmp);
                        //noinspection deprecation
                        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        // Kept so initViews can reattach the same drawable after a layout switch.
                        bgDrawable = drawable;

                        //noinspection deprecation
                        mainLayout.setBackgroundDrawable(drawable);
                        // The collage layout is made transparent so the main layout's
                        // background shows between photos. The colour picker's onOk does the same.
                        collageLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                    findViewById(R.id.include_backgrounds).setVisibility(View.GONE);
                }
            });
            ((ImageView) inflate.findViewById(R.id.img_layout))
                    .setImageResource(CollageData.backgrounds[i]);

            // Re-highlights the stored background when the row is rebuilt.
            if (i == bgIndex) {
                inflate.setSelected(true);
                selectedBgView = inflate;
            }
            inflate.setTag(i);
            backgroundsContainer.addView(inflate);
        }
    }

    /**
     * A click resets the cached bitmaps and calls applyLayout, which replaces the whole content
     * view; initViews then rebuilds this row with the new index highlighted.
     */
    private void initLayouts() {
        layoutsContainer.removeAllViews();
        for (int i = 0; i < getLayoutIds().length; i++) {
            View inflate = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
            inflate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = Integer.valueOf(v.getTag().toString());
                    if (selectedLayoutView != null) {
                        selectedLayoutView.setSelected(false);
                    }
                    v.setSelected(true);
                    selectedLayoutView = v;
                    layoutIndex = index;
                    // The cached bitmaps belong to the old layout, so all five are dropped before
                    // the new one is built.
                    cachedBitmap1 = null;

                    // reset cache bitmaps
                    cachedBitmap4 = null;
                    cachedBitmap2 = null;
                    cachedBitmap5 = null;
                    cachedBitmap3 = null;
                    System.gc();

                    // layoutIndex is set first so the rebuilt row highlights the new choice.
                    applyLayout(index);
                    findViewById(R.id.include_layouts).setVisibility(View.GONE);
                }
            });

            ((ImageView) inflate.findViewById(R.id.img_layout))
                    .setImageResource(getLayoutIds()[i]);

            if (i == layoutIndex) {
                inflate.setSelected(true);
                selectedLayoutView = inflate;
            }

            inflate.setTag(i);
            layoutsContainer.addView(inflate);
        }
    }

    /**
     * Thumbnails per photo count; count 1 returns the two-photo set, and the default covers 8 and
     * any other count.
     */
    private int[] getLayoutIds() {

        if (photoCount == 1) {
            return CollageData.layoutThumbs2;
        }

        switch (photoCount) {
            case 2:
                return CollageData.layoutThumbs2;

            case 3:
                return CollageData.layoutThumbs3;

            case 4:
                return CollageData.layoutThumbs4;

            case 5:
                return CollageData.layoutThumbs5;

            case 6:
                return CollageData.layoutThumbs6;

            case 7:
                return CollageData.layoutThumbs7;

            default:
                return CollageData.layoutThumbs8;
        }
    }

    /**
     * API 21 and up gets the custom dialog style. Yes closes the activity and no only closes the
     * dialog.
     */
    public void showExitDialog() {


        Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new Builder(this,
                    R.style.AlertDialogCustom);
        } else {
            builder = new Builder(this);
        }
        builder.setTitle("Exit ??")
                .setMessage("Are you sure you want to exit the screen?")
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                dialog.dismiss();
                                finish();
                            }

                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_create:

                // Every third toolbar tap, counted across all buttons, goes to
                // adHelper.showAd instead of opening the panel directly; taps 3, 6 and 9
                // take that path. showAd gets the same panel id that onPanelSelected would.
                clickCount++;
                if (clickCount % 3 == 0) {
                    adHelper.showAd(8);
                } else {
                    onPanelSelected(8);
                }

                break;

            case R.id.btn_sticker:
                clickCount++;
                if (clickCount % 3 == 0) {
                    adHelper.showAd(7);
                } else {
                    onPanelSelected(7);
                }
                break;

            case R.id.btn_text:

                clickCount++;
                if (clickCount % 3 == 0) {
                    adHelper.showAd(6);
                } else {
                    onPanelSelected(6);
                }
                break;
            case R.id.btn_frames:

                clickCount++;
                if (clickCount % 3 == 0) {
                    adHelper.showAd(5);
                } else {
                    onPanelSelected(5);
                }

                break;
            case R.id.btn_ratio:
                clickCount++;
                if (clickCount % 3 == 0) {
                    adHelper.showAd(3);
                } else {
                    onPanelSelected(3);
                }

                break;
            case R.id.btn_bgs:

                clickCount++;
                if (clickCount % 3 == 0) {
                    adHelper.showAd(2);
                } else {
                    onPanelSelected(2);
                }

                break;
            case R.id.btn_layouts:

                clickCount++;
                if (clickCount % 3 == 0) {
                    adHelper.showAd(1);
                } else {
                    onPanelSelected(1);
                }

                break;
            case R.id.btn_setting:
                clickCount++;
                if (clickCount % 3 == 0) {
                    adHelper.showAd(4);
                } else {
                    onPanelSelected(4);
                }

                break;
            case R.id.btn_collage_back:
                finish();
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        ImageView imageView = (ImageView) view;

        // Masking strips the pointer index, so a second finger's down and up arrive as
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                // record touch point x
                touchDownX = motionEvent.getX();

                // Each gesture starts from a snapshot, so moves are measured from the touch-down
                // state.
                savedMatrix.set(matrix);

                startPoint.set(motionEvent.getX(), motionEvent.getY());

                touchMode = DRAG;

                touchCoords = null;

                // Touching a photo takes the selected sticker out of edit mode.
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                // Fingers closer than 10 px leave the mode as DRAG, so a tiny starting spacing is
                // never used as the divisor for the scale.
                oldDistance = spacing(motionEvent);

                if (oldDistance > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, motionEvent);
                    touchMode = ZOOM;
                }

                // Rotation is enabled only after this, which means rotation needs two fingers down
                // at the same time.
                touchCoords = new float[4];

                touchCoords[0] = motionEvent.getX(0);
                touchCoords[1] = motionEvent.getX(1);
                touchCoords[2] = motionEvent.getY(0);
                touchCoords[3] = motionEvent.getY(1);

                oldRotation = rotation(motionEvent);

                break;
            // Lifting any finger ends the gesture and clears the rotation reference.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:

                // a tap without horizontal movement on a filled photo triggers no action
                float endX = motionEvent.getX();

                if (touchDownX - endX == 0) {

                    if (imageView.getDrawable() != null) {
                    }
                }

                // Any lift returns to NONE, so leaving one finger down after a pinch neither drags
                // nor zooms until a new ACTION_DOWN.
                touchMode = NONE;

                touchCoords = null;
                break;
            case MotionEvent.ACTION_MOVE:

                if (touchMode == DRAG) {

                    // Translation is rebuilt from the snapshot, e.g. a start at (100,100) and a
                    // finger at (130,90) move the photo by (30,-10).
                    matrix.set(savedMatrix);

                    float dx = motionEvent.getX() - startPoint.x;

                    float dy = motionEvent.getY() - startPoint.y;

                    matrix.postTranslate(dx, dy);

                } else if (touchMode == ZOOM) {

                    float distNew = spacing(motionEvent);
                    if (distNew > 10f) {
                        matrix.set(savedMatrix);
                        // The ratio of the current spacing to the starting spacing, e.g. 150 over
                        // 100 px scales by 1.5 around midPoint.
                        float scale = (distNew / oldDistance);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    // rotation

                    // must have 4 values from initial touch down and second finger is on image
                    if (touchCoords != null && motionEvent.getPointerCount() == 2) {

                        // The angle change since the second finger landed, e.g. 30 then 45 degrees
                        // rotates by 15 degrees around the view's centre.
                        newRotation = rotation(motionEvent);

                        float r = newRotation - oldRotation;

                        matrix.postRotate(r, (view.getWidth() / 2),
                                (view.getHeight() / 2));

                    }
                }
                break;
        }

        // Returning true consumes the event, so the view keeps receiving the move and up events of
        // the gesture.
        imageView.setImageMatrix(matrix);
        return true;
    }

    /**
     * Average of the two pointer positions, e.g. (100,200) and (300,400) give (200,300).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Wraps the bitmap in a StickerView tagged sTag, replaces any tracked sticker with that tag,
     * adds it over the collage and selects it. Text stickers from onActivityResult and image
     * stickers from the grid both come through here.
     */
    private void addSticker(Bitmap stickerBmp, String sTag) {

        StickerView sticker = new StickerView(this);
        sticker.setIsText(false);
        sticker.setBitmap(stickerBmp);
        sticker.setTag(sTag);

        sticker.setOperationListener(new StickerView.OperationListener() {

            @Override
            public void onDelete(StickerView s) {

                // Every tracked view with this tag is taken off the layout.
                String tag = s.getTag().toString();

                for (StickerView stickerView : stickerViews) {
                    if (tag.equals(stickerView.getTag().toString())) {
                        stickerLayout.removeView(stickerView);
                    }
                }
            }

            @Override
            public void onSelect(StickerView s) {
                // Edit mode moves from the old selection to the tapped sticker.
                selectedSticker.setInEdit(false);
                selectedSticker = s;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onRelease(StickerView s) {
            }

            @Override
            public void onEdit(StickerView s) {

                String tag = s.getTag().toString();
                selectedSticker.setInEdit(true);

                // Only tags starting with "T" are looked up in CollageData.stickers; stickers picked from
                // the grid start with "S" and skip this.
                if (tag.startsWith("T")) {
                    for (StickerInfo ti : CollageData.stickers) {
                        if (tag.equals(ti.tag)) {

                            for (StickerInfo i : CollageData.stickers) {
                            }

                        }
                    }
                }
            }
        });

        // Only the first view already holding this tag is removed, from the layout and the list,
        // before the new sticker is added.
        for (StickerView stickerView : stickerViews) {
            if (sTag.equals(stickerView.getTag().toString())) {
                stickerLayout.removeView(stickerView);
                stickerViews.remove(stickerView);
                break;
            }
        }

        // The overlay's own match-parent params are reused, so each sticker view spans the whole
        // overlay.
        stickerLayout.addView(sticker, stickerLayout.getLayoutParams());
        stickerViews.add(sticker);

        // The new sticker becomes the one in edit mode, and the previous one leaves it.
        selectSticker(sticker);

    }

    /**
     * Only one sticker is in edit mode at a time; the old one is cleared before the new one is
     * set.
     */
    private void selectSticker(StickerView sticker) {

        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }

        selectedSticker = sticker;
        selectedSticker.setInEdit(true);

    }

    /**
     * MATRIX scale type is what makes setImageMatrix in onTouch take effect; the activity becomes
     * the touch listener for each photo.
     */
    public void setupPhotoView(ImageView photoView) {
        photoView.setScaleType(ImageView.ScaleType.MATRIX);
        photoView.setOnTouchListener(this);
        photoView.setClickable(true);
    }

    /**
     * The picker opens at the current bgColor. OK stores and paints the colour and makes
     * collageLayout transparent so it shows, while cancel changes nothing.
     */
    public void openColorPicker(boolean supportsAlpha) {
        AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this, bgColor, supportsAlpha,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        bgColor = color;
                        mainLayout.setBackgroundColor(bgColor);
                        collageLayout.setBackgroundColor(Color.TRANSPARENT);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                });
        ambilWarnaDialog.show();
    }

    /**
     * The selected sticker leaves edit mode first, so it is drawn as a plain sticker.
     */
    public Bitmap captureCollage() {

        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }


        // Uses mainLayout's measured size, e.g. 1080x1080 at four bytes per pixel is about 4.7 MB;
        // createBitmap throws if either side is 0, as before layout.
        Bitmap b = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Draws mainLayout and everything inside it onto the bitmap.
        mainLayout.draw(c);

        return b;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {

                    boolean isSave = data.getBooleanExtra("isSave", false);

                    if (isSave) {

                        String imagePath = data.getStringExtra("ImagePath");
                        String tag = data.getStringExtra("tag");

                        Bitmap b = BitmapFactory.decodeFile(imagePath, decodeOptions);

                        addSticker(b, tag);
                    }
                }

                break;
        }

    }

    /**
     * Each nested step runs only if more photos remain: photo k is loaded from selectedPhotos
     * index k-1 into the view photo_k and tagged "k", and at most eight are filled. It ends in
     * initViews, so it must only run right after setContentView.
     */
    public void loadPhotos() {

        if (photoCount > 0) {
            photo1 = (ImageView) findViewById(R.id.photo_1);

            Bitmap bmp = ImageUtils.loadBitmap(CollageData.selectedPhotos.get(0), this);

            photo1.setImageBitmap(bmp);

            photo1.setTag("1");
            setupPhotoView(photo1);
            System.gc();

            if (photoCount > 1) {
                photo2 = (ImageView) findViewById(R.id.photo_2);

                bmp = ImageUtils.loadBitmap(CollageData.selectedPhotos.get(1), this);

                photo2.setImageBitmap(bmp);
                photo2.setTag("2");
                setupPhotoView(photo2);
                System.gc();

                if (photoCount > 2) {
                    photo3 = (ImageView) findViewById(R.id.photo_3);

                    bmp = ImageUtils.loadBitmap(CollageData.selectedPhotos.get(2), this);

                    photo3.setImageBitmap(bmp);
                    photo3.setTag("3");
                    setupPhotoView(photo3);
                    System.gc();

                    if (photoCount > 3) {
                        photo4 = (ImageView) findViewById(R.id.photo_4);

                        bmp = ImageUtils.loadBitmap(CollageData.selectedPhotos.get(3), this);

                        photo4.setImageBitmap(bmp);

                        photo4.setTag("4");
                        setupPhotoView(photo4);
                        System.gc();

                        if (photoCount > 4) {
                            photo5 = (ImageView) findViewById(R.id.photo_5);

                            bmp = ImageUtils.loadBitmap(CollageData.selectedPhotos.get(4), this);

                            photo5.setImageBitmap(bmp);
                            photo5.setTag("5");
                            setupPhotoView(photo5);
                            System.gc();

                            if (photoCount > 5) {
                                photo6 = (ImageView) findViewById(R.id.photo_6);

                                bmp = ImageUtils.loadBitmap(CollageData.selectedPhotos.get(5), this);

                                photo6.setImageBitmap(bmp);
                                photo6.setTag("6");
                                setupPhotoView(photo6);
                                System.gc();

                                if (photoCount > 6) {
                                    photo7 = (ImageView) findViewById(R.id.photo_7);

                                    bmp = ImageUtils.loadBitmap(CollageData.selectedPhotos.get(6), this);

                                    photo7.setImageBitmap(bmp);
                                    photo7.setTag("7");
                                    setupPhotoView(photo7);
                                    System.gc();

                                    if (photoCount > 7) {
                                        photo8 = (ImageView) findViewById(R.id.photo_8);
                                        bmp = ImageUtils.loadBitmap(CollageData.selectedPhotos.get(7), this);

                                        photo8.setImageBitmap(bmp);
                                        photo8.setTag("8");
                                        setupPhotoView(photo8);
                                        System.gc();


                                    }// if 8
                                }// if 7
                            }// if 6
                        }// if 5
                    }// if 4
                }// if 3
            }// if2
        }// if1

        initViews();
    }

    @Override
    public void onPanelSelected(int panelId) {
        switch (panelId) {

            case 1:
                hideAllPanels();
                findViewById(R.id.include_layouts).setVisibility(View.VISIBLE);
                break;

            case 2:
                hideAllPanels();
                findViewById(R.id.include_backgrounds).setVisibility(View.VISIBLE);
                break;

            case 3:
                hideAllPanels();
                findViewById(R.id.include_ratios).setVisibility(View.VISIBLE);
                break;

            case 4:

                hideAllPanels();
                findViewById(R.id.include_size_settings).setVisibility(View.VISIBLE);

                break;

            case 5:

                hideAllPanels();
                findViewById(R.id.include_frames).setVisibility(View.VISIBLE);
                break;
            case 6:
                hideAllPanels();
                startActivityForResult(new Intent(this, TextActivity.class), 2);
                break;
            case 7:

                hideAllPanels();
                findViewById(R.id.include_stickers).setVisibility(View.VISIBLE);
                break;

            case 8:
                hideAllPanels();
                Bitmap b = captureCollage();
                ImageUtils.saveCollage(PhotoCollageActivity.this, b);
                finish();
                break;

            default:
                break;
        }
    }


}
