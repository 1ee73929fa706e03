/*
 * Lets the user type a caption, style it and hand it back to the caller as a saved image. The
 * style choices live in the fields textColor, shadowColor, opacity, shadowDistance and styleIndex.
 * The seek bars and the three grid adapters write those fields, and each write is followed by
 * applyTextStyle, which pushes all of them onto the EditText preview at once. The tool buttons
 * only switch which panel is visible. On done, finishWithText captures the preview as a Bitmap,
 * saves it, records a StickerInfo in CollageData.stickers and returns the saved path and the
 * sticker's tag in the result Intent.
 */
package vim.lab.photocollagevideoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.Random;

import vim.lab.utils.AdHelper;
import vim.lab.utils.CollageData;
import vim.lab.utils.ImageUtils;
import vim.lab.utils.StickerInfo;
import vim.lab.videocollage.R;

/**
 * Serves as the click listener for every tool button. Its inner adapters are non-static so their
 * click handlers can update the style fields shared with the seek bars.
 */
public class TextActivity extends Activity implements OnClickListener {
    EditText textPreview;
    GridView styleGrid;
    GridView colorGrid;
    GridView shadowColorGrid;
    SeekBar opacitySeekBar, shadowDistanceSeekBar;
    InputMethodManager inputMethodManager;
    TextColorAdapter textColorAdapter;
    ShadowColorAdapter shadowColorAdapter;
    AdHelper adHelper;
    /**
     * opacity is the alpha given to the preview, from 0.0 to 1.0. shadowDistance is used for both
     * the x and y shadow offsets.
     */
    float shadowDistance = 1, opacity = 1.0f;
    /**
     * Starts as white with alpha 0, so the shadow is fully transparent and invisible until a
     * shadow colour is picked from the grid.
     */
    int shadowColor = Color.argb(0, Color.red(Color.WHITE),
            Color.green(Color.WHITE), Color.blue(Color.WHITE)), textColor = Color.BLACK;
    /**
     * Index into CollageData.fontPaths, so that array needs at least one entry for the first
     * applyTextStyle call to succeed.
     */
    int styleIndex = 0;
    String defaultText = "";
    /**
     * Tool button currently shown as selected. It is null until the first tool tap; until then the
     * keyboard button is the selected one, set in onCreate.
     */
    View selectedTool = null;

    /**
     * Hands the ad view and its container layout to AdHelper, which loads ads into them. It is
     * called last in onCreate, after the layout exists.
     */
    private void setUpAds() {
        adHelper = new AdHelper(this, null);

        RelativeLayout collageViewLayout = (RelativeLayout) findViewById(R.id.adFBBViewContainer);
        AdView adMobView = (AdView) findViewById(R.id.adMobBView);

        adHelper.loadAds(adMobView, collageViewLayout);
    }

    /**
     * Reads the style fields as they stand at this moment, so the saved StickerInfo matches
     * exactly what the preview shows.
     */
    private void finishWithText(String fontPath, String text) {
        // Hides the cursor first so it is not part of the bitmap captured from the preview on the
        // next line.
        textPreview.setCursorVisible(false);
        Bitmap b = ImageUtils.createBitmap(textPreview);
        String path = ImageUtils.saveBitmap(b, "text", this);
        StickerInfo info = new StickerInfo();
        info.textColor = textColor;
        info.text = text;
        info.shadowColor = shadowColor;
        info.opacity = opacity;
        info.shadowDistance = shadowDistance;
        info.styleIndex = styleIndex;
        // Tag is "T" plus a random number from 0 to 99999, for example "T4821". The caller
        // receives it in the Intent so it can match the image to this StickerInfo.
        info.tag = "T" + new Random().nextInt(100000);
        // The sticker is added to the shared static list before the result is set, so it is
        // already there when the caller reads the result.
        CollageData.stickers.add(info);

        Intent i = new Intent();
        i.putExtra("ImagePath", path);
        // Callers tell saving apart from cancelling by isSave, not by the result code, which is
        // RESULT_OK in both cases.
        i.putExtra("isSave", true);
        i.putExtra("tag",info.tag);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Reapplies every style attribute from the fields rather than only the one that changed, so
     * the order in which the user adjusts controls does not matter. The typeface is reloaded from
     * assets on every call.
     */
    private void applyTextStyle() {
        textPreview.setTextColor(textColor);
        textPreview.setAlpha(opacity);
        Typeface font = Typeface.createFromAsset(getAssets(), CollageData.fontPaths[styleIndex]);
        textPreview.setTypeface(font);
        // Uses a fixed blur radius of 4 with an equal x and y offset. For example, shadowDistance
        // 3 puts the shadow 3 right and 3 down.
        textPreview.setShadowLayer(4, shadowDistance, shadowDistance, shadowColor);
    }

    /**
     * Cancels like the back button: returns isSave=false and creates no bitmap or sticker.
     */
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("isSave", false);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Each panel tool deselects the previous tool, selects the tapped one and records it, then
     * shows only its own panel. All tools except the keyboard hide the soft keyboard first so the
     * panel is not covered.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_back: {
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                Intent i = new Intent();
                i.putExtra("isSave", false);
                setResult(RESULT_OK, i);
                finish();
            }
            break;
            case R.id.text_done: {
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                // The trimmed text is what gets stored in StickerInfo, but the bitmap is captured
                // from the EditText as it stands, surrounding spaces included.
                String text = textPreview.getText().toString().trim();
                // Empty or whitespace-only input shows a toast and returns, keeping the activity
                // open.
                if (text.equals("")) {
                    Toast.makeText(this, "Please, enter the text", Toast.LENGTH_SHORT).show();
                    return;
                }

                finishWithText(CollageData.fontPaths[styleIndex], text);
            }
            break;
            case R.id.text_shadow: {
                // When selectedTool is still null, the keyboard button is the one marked selected
                // from onCreate, so it is cleared instead.
                if (selectedTool != null) {
                    selectedTool.setSelected(false);
                } else {
                    findViewById(R.id.text_keyboard).setSelected(false);
                }
                v.setSelected(true);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                findViewById(R.id.rl_text_color).setVisibility(View.GONE);
                findViewById(R.id.rl_text_shadow).setVisibility(View.VISIBLE);
                styleGrid.setVisibility(View.GONE);

                selectedTool = v;
            }
            break;
            case R.id.text_style: {
                if (selectedTool != null) {
                    selectedTool.setSelected(false);
                } else {
                    findViewById(R.id.text_keyboard).setSelected(false);
                }
                v.setSelected(true);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                findViewById(R.id.rl_text_color).setVisibility(View.GONE);
                findViewById(R.id.rl_text_shadow).setVisibility(View.GONE);
                styleGrid.setVisibility(View.VISIBLE);

                selectedTool = v;
            }
            break;
            case R.id.text_keyboard: {
                if (selectedTool != null) {
                    selectedTool.setSelected(false);
                } else {
                    findViewById(R.id.text_keyboard).setSelected(false);
                }
                v.setSelected(true);
                findViewById(R.id.rl_text_color).setVisibility(View.GONE);
                findViewById(R.id.rl_text_shadow).setVisibility(View.GONE);
                styleGrid.setVisibility(View.GONE);

                // toggleSoftInput flips the input method's visibility rather than only showing it.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                selectedTool = v;
            }
            break;
            case R.id.text_color: {
                if (selectedTool != null) {
                    selectedTool.setSelected(false);
                } else {
                    findViewById(R.id.text_keyboard).setSelected(false);
                }
                v.setSelected(true);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                findViewById(R.id.rl_text_color).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_text_shadow).setVisibility(View.GONE);
                styleGrid.setVisibility(View.GONE);

                selectedTool = v;
            }
            break;
        }
    }

    /**
     * Wires the layout, adapters and listeners. It opens with the keyboard tool selected and the
     * soft keyboard forced up, so the user can start typing immediately.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_text);

        textPreview = (EditText) findViewById(R.id.text_preview);
        textColorAdapter = new TextColorAdapter(this);
        shadowColorAdapter = new ShadowColorAdapter(this);

        findViewById(R.id.text_back).setOnClickListener(this);
        findViewById(R.id.text_color).setOnClickListener(this);
        findViewById(R.id.text_done).setOnClickListener(this);
        findViewById(R.id.text_shadow).setOnClickListener(this);
        findViewById(R.id.text_keyboard).setOnClickListener(this);
        // Marks the keyboard tool as active to match the soft keyboard opened below; the null
        // branch in onClick relies on this.
        findViewById(R.id.text_keyboard).setSelected(true);
        findViewById(R.id.text_style).setOnClickListener(this);
        styleGrid = (GridView) findViewById(R.id.text_grid);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity);
        shadowDistanceSeekBar = (SeekBar) findViewById(R.id.seekbar_shadow_distance);

        colorGrid = (GridView) findViewById(R.id.grid_colors);
        shadowColorGrid = (GridView) findViewById(R.id.grid_shadow_colors);

        colorGrid.setAdapter(textColorAdapter);
        shadowColorGrid.setAdapter(shadowColorAdapter);

        StyleAdapter styleAdapter = new StyleAdapter(this);
        styleGrid.setAdapter(styleAdapter);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is scaled by ten into an alpha value. For example, progress 5 gives
                // opacity 0.5, and progress 10 gives 1.0.
                opacity = progress / 10.0F;
                applyTextStyle();
            }
        });


        shadowDistanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as the shadow offset, so progress 0 puts the shadow
                // straight under the text.
                shadowDistance = progress;
                applyTextStyle();
            }
        });

        setUpAds();
    }

    /**
     * Palette grid for the text colour. It shares CollageData.colors with ShadowColorAdapter, so
     * both grids offer the same swatches in the same order.
     */
    public class TextColorAdapter extends BaseAdapter {
        Context context;

        public TextColorAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return CollageData.colors.length;
        }

        public Object getItem(int position) {
            return CollageData.colors[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh cell on every call without reusing convertView. Each swatch keeps its
         * position as its tag so its click handler can find the colour.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = mInflater.inflate(R.layout.single_color_item, null);

            ImageView select = (ImageView) v.findViewById(R.id.img_color_box);
            select.setBackgroundColor(CollageData.colors[position]);
            select.setTag(position);

            select.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The tag holds the position set in getView. For example, tapping the fourth
                    // swatch parses 3 and sets textColor to CollageData.colors[3].
                    int p = Integer.parseInt(v.getTag().toString());
                    textColor = CollageData.colors[p];
                    applyTextStyle();
                }
            });

            return v;
        }
    }

    /**
     * Same palette grid as TextColorAdapter, but a tap sets shadowColor. Choosing a colour with a
     * nonzero alpha makes the initially transparent shadow visible.
     */
    public class ShadowColorAdapter extends BaseAdapter {
        Context context;

        public ShadowColorAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return CollageData.colors.length;
        }

        public Object getItem(int position) {
            return CollageData.colors[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = mInflater.inflate(R.layout.single_color_item, null);

            ImageView select = (ImageView) v.findViewById(R.id.img_color_box);
            select.setBackgroundColor(CollageData.colors[position]);
            select.setTag(position);

            select.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    int p = Integer.parseInt(v.getTag().toString());
                    // The chosen colour replaces the transparent default, and applyTextStyle
                    // redraws the shadow with the current distance.
                    shadowColor = CollageData.colors[p];
                    applyTextStyle();
                }
            });

            return v;
        }
    }

    /**
     * Font picker. Each cell shows the word "Style" in the font at that index of
     * CollageData.fontPaths.
     */
    public class StyleAdapter extends BaseAdapter {
        Context context;

        public StyleAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return CollageData.fontPaths.length;
        }

        public Object getItem(int position) {
            return CollageData.fontPaths[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = mInflater.inflate(R.layout.adapter_text_layout, null);

            TextView txt = (TextView) v.findViewById(R.id.grid_text);
            // Loads the typeface from assets for each cell it builds, so the previews always use
            // the same paths as applyTextStyle.
            Typeface font = Typeface.createFromAsset(context.getAssets(), CollageData.fontPaths[position]);
            txt.setTypeface(font);
            txt.setText("Style");

            txt.setTag(position);
            txt.setOnClickListener(new OnClickListener() {
                public void onClick(View clickedView) {

                    // The tapped cell's position becomes styleIndex, which applyTextStyle and
                    // finishWithText both use to index CollageData.fontPaths.
                    styleIndex = Integer.parseInt(clickedView.getTag().toString());
                    applyTextStyle();
                }

            });
            return v;
        }
    }

}
