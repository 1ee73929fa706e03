/*
 * Runs the editing screen where the picked photos are previewed as a slideshow, decorated with an
 * optional frame, a filter overlay and stickers, and turned into an MP4 by a bundled ffmpeg
 * binary. onCreate sizes a square preview, fills the frame, filter and sticker pickers, and starts
 * PhotoLoadTask. That task decodes every path in CollageData.imagePaths into
 * CollageData.photoItems and then installs ffmpeg. While playing, a Handler ticker steps through
 * photoItems, and optional music plays through the PlayerHolder's MediaPlayer, whose position is
 * saved whenever it is paused. Toolbar taps reach onPanelSelected, either directly or after an ad,
 * and the done action starts RenderTask, whose renderVideo flattens each photo with the chosen
 * layers and runs ffmpeg.
 */
package vim.lab.photocollagevideoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import vim.lab.views.StickerView;
import vim.lab.utils.AdHelper;
import vim.lab.utils.CollageData;
import vim.lab.utils.ImageUtils;
import vim.lab.utils.PhotoItem;
import vim.lab.utils.PlayerHolder;
import vim.lab.utils.StickerInfo;
import vim.lab.videocollage.R;

public class VideoCollageActivity extends Activity implements OnClickListener, AdHelper.PanelListener {

    float scaleX = 1.0f, scaleY = 1.0f;
    String colorKey = "color";
    int backgroundColor = Color.BLACK;
    int transparentColor = Color.argb(0, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE));
    int frameRate = 30;
    int seekOffset = 0;

    int frameCount = 0;
    LinearLayout framesPanel;
    int frameIds[];
    boolean frameSelected;
    int frameIndex;
    LinearLayout filtersPanel;
    boolean filterSelected;
    int filterIndex;
    int stickerCount = 0;
    String binaryNames[] = {"ffmpeg"};
    int stickerIds[];
    ImageView playPauseButton;
    /**
     * Bound to the main thread because it is created while the activity is constructed, so
     * slideshowTicker always runs on the UI thread and may touch views directly.
     */
    final Handler uiHandler = new Handler();
    /**
     * Polling interval of the ticker in milliseconds. The ticker itself decides when a whole
     * second has passed, so this value only sets how closely photo changes follow the one-second
     * steps.
     */
    int tickDelay = 100;
    Dialog timeDialog;
    TextView selectedTimeView;
    EditText timeInput;
    /**
     * Seconds each photo is shown, both in the preview and in the rendered video, where it becomes
     * the ffmpeg input rate 1/secondsPerPhoto. The default of 2 matches the txt_2 label that
     * onCreate marks as selected.
     */
    int secondsPerPhoto = 2;
    private boolean ready = false;
    /**
     * Index into CollageData.photoItems of the photo now in the preview. It wraps to 0 after the
     * last item.
     */
    int photoIndex = 0;
    private ArrayList<StickerView> stickerViews;
    /**
     * Whole seconds counted toward the current photo. It is reset to 0 when a photo changes and
     * when playback starts.
     */
    int tickCount = 0;
    /**
     * Time in milliseconds of the last counted second. Play sets it to the current time so the
     * first second is measured from the tap.
     */
    long lastFrameTime;
    boolean playing = false;
    private PlayerHolder musicPlayer;

    /**
     * The order of setup matters: loadResourceIds must fill frameIds and stickerIds before
     * populateFrames and populateStickers read them, and the loader task receives its dialog
     * before execute so it can dismiss it when loading ends.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_collage);
		// Clears any track chosen earlier, so onResume only picks up music chosen while this
		// screen is open.
		CollageData.musicSelected = false;
		CollageData.musicFilePath = null;
		musicPlayer = PlayerHolder.getInstance();

        // txt_2 starts as the highlighted time label because secondsPerPhoto starts at 2. The time
        // handlers later un-highlight whatever this field holds.
        selectedTimeView = (TextView) findViewById(R.id.txt_2);
        appDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        stickerViews = new ArrayList<StickerView>();
        // inSampleSize 2 decodes every image at half width and half height, a quarter of the
        // pixels; for example a 4000x3000 photo decodes to 2000x1500 before it is resized. The
        // same options are used for the photos and for saved text stickers.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;
        decodeOptions.inSampleSize = 2;
        mainFrame = (FrameLayout) findViewById(R.id.fl_main);
        // The preview is made square with both sides set to the screen width. These same layout
        // params are reused for every sticker view, so stickers cover the same square, and
        // renderVideo sizes its snapshot from this frame.
        mainLayoutParams = mainFrame.getLayoutParams();
        mainLayoutParams.width = ImageUtils.getScreenWidth(this);
        mainLayoutParams.height = ImageUtils.getScreenWidth(this);
        mainFrame.setLayoutParams(mainLayoutParams);
        mainFrame.setOnClickListener(this);
		stickerLayer = (FrameLayout) findViewById(R.id.fl_stickerview);
		// The dialog is shown at once and cannot be cancelled. PhotoLoadTask dismisses it when
		// loading ends.
		progressDialog = ProgressDialog.show(this, "", "Please wait...", true);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		previewView = (ImageView) findViewById(R.id.img_preview);
		filterView = (ImageView) findViewById(R.id.img_overlay);
		frameView = (ImageView) findViewById(R.id.img_frame);

        playPauseButton = (ImageView) findViewById(R.id.btn_play_pause);
        // Shows the first picked photo right away so the preview is not empty while the background
        // task decodes the whole list.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(CollageData.imagePaths.get(0)).getAbsolutePath(), decodeOptions);
        previewView.setImageBitmap(ImageUtils.resizeToFit(bitmap, this, this));
        loaderTask.setDialog(progressDialog);
        loaderTask.execute();
        playPauseButton.setOnClickListener(this);
        extraTimeView = (TextView) findViewById(R.id.txt_extra);
        extraTimeView.setOnClickListener(this);
        findViewById(R.id.btn_video_maker_back).setOnClickListener(this);
        findViewById(R.id.btn_effects).setOnClickListener(this);
        findViewById(R.id.btn_frames).setOnClickListener(this);
        findViewById(R.id.btn_time_slote).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_add_photos).setOnClickListener(this);
        findViewById(R.id.btn_stickers).setOnClickListener(this);
        findViewById(R.id.btn_music).setOnClickListener(this);
        findViewById(R.id.btn_texts).setOnClickListener(this);
        findViewById(R.id.txt_manual).setOnClickListener(this);
        findViewById(R.id.txt_1).setOnClickListener(this);
        findViewById(R.id.txt_2).setOnClickListener(this);
        findViewById(R.id.txt_3).setOnClickListener(this);
        findViewById(R.id.txt_4).setOnClickListener(this);
        framesPanel = (LinearLayout) findViewById(R.id.ll_frames);
        filtersPanel = (LinearLayout) findViewById(R.id.ll_filters);
        loadResourceIds();
        populateFrames();
        populateFilters();
        stickerPanel = (LinearLayout) findViewById(R.id.ll_scroll_sticker_category);
        populateStickers();
        initPanelSwitcher();
    }

    /**
     * Stops the slideshow and music together: the playing flag is cleared, the music position is
     * saved in playPosition for a later resume, every pending ticker post is dropped, and the
     * button shows play again.
     */
    @Override
	protected void onPause() {
		super.onPause();
		playing = false;
		if (musicPlayer != null && musicPlayer.mediaPlayer != null && musicPlayer.mediaPlayer.isPlaying()) {
			musicPlayer.mediaPlayer.pause();
			playPosition = musicPlayer.mediaPlayer.getCurrentPosition();
		}
		// Passing null removes every callback and message on this handler, the ticker included.
		uiHandler.removeCallbacksAndMessages(null);
        playPauseButton.setImageResource(R.drawable.play);
    }


    /**
     * Re-posts itself every tickDelay milliseconds until something removes it. Each time more than
     * 1000 ms have passed since lastFrameTime it counts one second, and after secondsPerPhoto
     * seconds it moves to the next photo. With secondsPerPhoto 2 and 3 photos, the index goes 0,
     * 1, 2, then back to 0, each step after two counted seconds.
     */
    Runnable slideshowTicker = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // Since the check runs every 100 ms and needs more than 1000 ms, each counted second
            // lasts a little over a second.
            if (now - lastFrameTime > 1000) {
                tickCount++;
                if (tickCount >= secondsPerPhoto) {
                    photoIndex++;
                    if (photoIndex >= CollageData.photoItems.size()) {
                        photoIndex = 0;
                    }
                    // Null entries are skipped: the preview keeps its previous bitmap but the
                    // index still advances.
                    if (CollageData.photoItems.get(photoIndex) != null) {
                        previewView.setImageBitmap(CollageData.photoItems.get(photoIndex).bitmap);
                    }
                    tickCount = 0;

                }
                // Only updated when a second is counted, so the time between polls keeps adding up
                // until the threshold is crossed.
                lastFrameTime = now;
            }
            uiHandler.postDelayed(this, tickDelay);

        }
    };

    /**
     * Created as a field and started once from onCreate.
     */
    PhotoLoadTask loaderTask = new PhotoLoadTask();

    /**
     * Loads the photos off the UI thread. The list is cleared on the UI thread before the work
     * starts, and the ffmpeg install runs on the UI thread after it ends.
     */
    private class PhotoLoadTask extends AsyncTask<Void, Integer, Integer> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Emptied first so that photos from an earlier load are not mixed with this one.
            CollageData.photoItems.clear();

        }

        public void setDialog(ProgressDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return loadPhotos(params);
        }

        /**
         * Items are added in the same order as CollageData.imagePaths, so photoItems index i
         * matches path i. Each bitmap is decoded at half size and then fitted by
         * ImageUtils.resizeToFit.
         */
        protected Integer loadPhotos(Void... params) {
            for (int i = 0; i < CollageData.imagePaths.size(); i++) {
                Bitmap srcBitmap = BitmapFactory.decodeFile(new File(CollageData.imagePaths.get(i)).getAbsolutePath(), decodeOptions);
                Bitmap b = ImageUtils.resizeToFit(srcBitmap, VideoCollageActivity.this, VideoCollageActivity.this);
                PhotoItem photoItem = new PhotoItem();
                photoItem.bitmap = b;
                photoItem.path = CollageData.imagePaths.get(i);
                CollageData.photoItems.add(photoItem);

            }

            return null;
        }

        /**
         * Called from onPostExecute on the UI thread. It dismisses the loading dialog and then
         * installs ffmpeg, so the binary is only copied after every photo has loaded.
         */
        protected void onLoadFinished(Integer result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            installFfmpeg();
        }

        protected void onLoadProgress(Integer... items) {
            super.onProgressUpdate(items);
            if (dialog != null) {
                dialog.setProgress(items[0]);
            }

        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoadFinished(result);

        }

        @Override
        protected void onProgressUpdate(Integer... meta) {
            onLoadProgress(meta);
        }
    }

    // Copies the bundled ffmpeg binary to internal storage and makes it executable.
    private void installFfmpeg() {
        // Each asset is copied into the app's data directory under its own name. An IOException
        // for one asset is only logged, so the loop goes on with the next name.
        for (int i = 0; i < binaryNames.length; i++) {
            try {
                InputStream is = getAssets().open(binaryNames[i]);
                AssetCopier copier = new AssetCopier(is, "/data/data/" + getPackageName() + "/" + binaryNames[i]);
                copier.copy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Mode 755 gives the owner read, write and execute, and others read and execute, which
            // is needed before the copied file can be started as a process.
            final String[] chmodCommand = {"/system/bin/chmod", "755", "/data/data/" + getPackageName() + "/ffmpeg"};
            ProcessBuilder pb = new ProcessBuilder(chmodCommand);
            Process process = pb.start();
            try {
                // Waits for chmod to finish so the permission is set before anything later tries
                // to run ffmpeg.
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first listed view whose tag equals the new tag is taken off the layer and the list before
     * the new view is added. Saving an edited text sticker under its old tag therefore replaces it
     * on screen.
     */
    private void addSticker(final Bitmap b, final String tag) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setIsText(false);
        stickerView.setBitmap(b);
        stickerView.setTag(tag);
        // All four callbacks work on stickerViews, which holds the sticker views in their drawing
        // order on stickerLayer.
        stickerView.setOperationListener(new StickerView.OperationListener() {

            // Removes from the layer every view whose tag equals the tag of the deleted sticker.
            @Override
            public void onDelete(StickerView stickerView) {
                String stickerTag = stickerView.getTag().toString();
                for (StickerView item : stickerViews) {
                    if (stickerTag.equals(item.getTag().toString())) {
                        stickerLayer.removeView(item);
                    }
                }
            }

            // Moving a view to the end of both the layer and the list makes it draw last, on top
            // of the others. A sticker that is already last is left alone.
            @Override
            public void onBringToFront(StickerView stickerView) {
                int position = stickerViews.indexOf(stickerView);
                if (position != stickerViews.size() - 1) {
                    StickerView v = stickerViews.remove(position);
                    stickerLayer.removeView(v);
                    stickerLayer.addView(v);
                    stickerViews.add(stickerViews.size(), v);
                    selectSticker(stickerView);
                }
            }

            @Override
            public void onSelect(StickerView stickerView) {
            }

            // Tags starting with T belong to text stickers. If such a tag matches an entry in
            // CollageData.stickers it is stored in selectedTag.
            @Override
            public void onEdit(StickerView stickerView) {
                String stickerTag = stickerView.getTag().toString();
                activeSticker.setInEdit(true);
                if (stickerTag.startsWith("T")) {
                    for (StickerInfo info : CollageData.stickers) {
                        if (stickerTag.equals(info.tag)) {
                            selectedTag = stickerTag;
                        }
                    }
                }
            }
        });
        // The break right after the remove matters: changing the list inside a for-each and then
        // going on iterating would throw ConcurrentModificationException.
        for (StickerView view : stickerViews) {
            if (tag.equals(view.getTag().toString())) {
                stickerLayer.removeView(view);
                stickerViews.remove(view);
                break;
            }
        }
		stickerLayer.addView(stickerView, mainLayoutParams);
		stickerViews.add(stickerView);
		selectSticker(stickerView);
	}

    /**
     * Keeps at most one sticker in edit mode: the previous one is turned off before the new one
     * becomes activeSticker.
     */
    private void selectSticker(StickerView sticker) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = sticker;
        sticker.setInEdit(true);
    }

    View selectedStickerView = null;

    /**
     * Runs on RenderTask's background thread. It merges each loaded photo with the optional
     * filter, frame and sticker layers, encodes the results with the installed ffmpeg, and then
     * opens ShareActivity with the output path. When ffmpeg cannot run or exits with an error, it
     * tells the user that no video was made instead.
     */
    private void renderVideo() {
        Process process = null;
        // Draws the whole sticker layer once into an ARGB_8888 bitmap the size of the square
        // preview, so transparent areas stay transparent and the same sticker image is laid over
        // every photo.
        Bitmap frameBitmap = Bitmap.createBitmap(mainFrame.getWidth(), mainFrame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frameBitmap);
        stickerLayer.draw(canvas);
        Bitmap frame = null, filter = null;
        // Frame and filter are decoded from the indexes last chosen in the pickers. When nothing
        // is chosen they stay null and are passed to mergeLayers as null.
        if (frameSelected) {
            frame = BitmapFactory.decodeResource(this.getResources(),
                    frameIds[frameIndex]);
            frame = ImageUtils.scaleToScreen(frame, this);

        }
        if (filterSelected) {
            filter = BitmapFactory.decodeResource(this.getResources(),
                    CollageData.filterIds[filterIndex]);
            filter = ImageUtils.scaleToScreen(filter, this);
        }
        // Empties the temp directory first so leftover images from an earlier run are not picked
        // up by the input pattern.
        ImageUtils.clearTempDir(this);
        for (int i = 0; i < CollageData.photoItems.size(); i++) {
            Bitmap image = CollageData.photoItems.get(i).bitmap;
            Bitmap finalImage;
            finalImage = ImageUtils.mergeLayers(image, filter, frame, frameBitmap);
            // Each merged image is saved under its index padded to three digits; for example index
            // 7 becomes "007".
            ImageUtils.saveTempImage(finalImage, String.format("%03d", i), this);
        }

        try {

            // An ffmpeg image-sequence pattern for the numbered temp images.
            final String inputPattern = ImageUtils.getTempDir(this) + "/IMG_%3d.jpg";
            // The new file is numbered one past the current video count; with 4 videos already
            // saved the output is VID_5.mp4.
            final String outputFilePath = ImageUtils.getVideoDir(this) + "/VID_" + (ImageUtils.getVideoCount(this) + 1) + ".mp4";
            String[] complexCommand;
            // A non-null musicPath, set only in onResume, chooses the command with the audio
            // input.
            if (musicPath != null) {
                complexCommand = buildAudioCommand(inputPattern, outputFilePath);
            } else {
                complexCommand = buildCommand(inputPattern, outputFilePath);
            }
            ProcessBuilder pb = new ProcessBuilder(complexCommand);
            // Merging stderr into stdout lets one reader drain all of ffmpeg's output, which it
            // writes mostly to stderr. Reading to the end keeps the pipe from filling up and
            // stalling the process.
            pb.redirectErrorStream(true);
            process = pb.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Log.e("Photo to video", "***Starting FFMPEG***");
            while ((line = reader.readLine()) != null) {
                Log.e("Photo to video", "***" + line + "***");
            }
            Log.e("Photo to video", "***Ending FFMPEG***");
            // The temp images are removed once ffmpeg's output has closed, before the exit code is
            // checked, so they are cleared on success and on error alike.
            ImageUtils.clearTempDir(this);
            // A non-zero exit code is turned into an IOException so it takes the same path as a
            // failed start and shows the toast instead of opening ShareActivity.
            if (process.waitFor() != 0) {
                throw new IOException("ffmpeg exited with " + process.exitValue());
            }
            Intent videoPreview = new Intent(this, ShareActivity.class);
            videoPreview.putExtra("path", outputFilePath);
            startActivity(videoPreview);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            // renderVideo runs on a background thread, so the toast is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(VideoCollageActivity.this, "The video could not be made", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Runs on both success and failure, so the process is always destroyed if it started.
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * The rate 1/secondsPerPhoto shows each image for that many seconds; with 5 photos at 2
     * seconds the video is 10 seconds long. The music is a second input, the output is H.264 in
     * yuv420p at 30 fps scaled to 320x320, and -shortest ends the file with the shorter input, so
     * a long track is cut to 10 seconds.
     */
    public String[] buildAudioCommand(String inputPattern, String outputFilePath) {
        return new String[] {"/data/data/" + getPackageName() + "/ffmpeg", "-framerate", "1/" + secondsPerPhoto, "-i", inputPattern, "-i", musicPath, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", "30", "-vf", "scale=320:320", "-strict", "-2", "-shortest", outputFilePath};
    }

    /**
     * Must run before populateFrames and populateStickers, which index these arrays.
     */
    public void loadResourceIds() {
        frameIds = CollageData.frameIds;
        stickerIds = CollageData.stickerIds;

    }

    /**
     * Same image timing as the audio command, with no music input; codec, size and output rate are
     * left to ffmpeg's defaults for an .mp4 file.
     */
    public String[] buildCommand(String inputPattern, String outputFilePath) {
        return new String[] {"/data/data/" + getPackageName() + "/ffmpeg", "-framerate", "1/" + secondsPerPhoto, "-i", inputPattern, outputFilePath};
    }

    /**
     * Each thumbnail's tag is its index in frameIds. Index 0 means no frame: it clears the overlay
     * and frameSelected. Any other index shows that frame and stores it in frameIndex for
     * renderVideo. For example, the third thumbnail has tag 2 and uses frameIds[2].
     */
    private void populateFrames() {
        framesPanel.removeAllViews();
        for (int i = 0; i < frameIds.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.adapter_frame_image, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = Integer.parseInt(v.getTag().toString());
                    if (tag == 0) {
                        frameSelected = false;
                        frameView.setImageDrawable(null);
                    } else {
                        frameSelected = true;
                        frameIndex = tag;
                        Bitmap frame = BitmapFactory.decodeResource(VideoCollageActivity.this.getResources(), frameIds[tag]);
                        frame = ImageUtils.scaleToScreen(frame, VideoCollageActivity.this);
                        frameView.setImageBitmap(frame);
                    }
                    // Picking any thumbnail also closes the frames panel.
                    findViewById(R.id.include_frames).setVisibility(View.GONE);
                }
            });
            ((ImageView) view.findViewById(R.id.img_frame)).setImageResource(frameIds[i]);
            view.setTag(i);
            framesPanel.addView(view);
        }
    }

    /**
     * Works like populateFrames but over CollageData.filterIds: tag 0 removes the filter, and any
     * other tag shows it and stores filterIndex for renderVideo.
     */
    private void populateFilters() {
        filtersPanel.removeAllViews();
        for (int i = 0; i < CollageData.filterIds.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.adapter_frame_image, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = Integer.parseInt(v.getTag().toString());
                    if (tag == 0) {
                        filterSelected = false;
                        filterView.setImageDrawable(null);
                    } else {
                        filterSelected = true;
                        filterIndex = tag;
                        Bitmap frame = BitmapFactory.decodeResource(VideoCollageActivity.this.getResources(), CollageData.filterIds[tag]);
                        frame = ImageUtils.scaleToScreen(frame, VideoCollageActivity.this);
                        filterView.setImageBitmap(frame);
                    }
                    findViewById(R.id.include_filters).setVisibility(View.GONE);

                }
            });
            ((ImageView) view.findViewById(R.id.img_frame)).setImageResource(CollageData.filterIds[i]);
            view.setTag(i);
            filtersPanel.addView(view);
        }
    }

    LinearLayout stickerPanel;
    /**
     * The one sticker now in edit mode, or null. selectSticker and the main frame tap change it.
     */
    private StickerView activeSticker;
    ProgressDialog progressDialog;
    ImageView previewView;
    ImageView filterView, frameView;
    BitmapFactory.Options decodeOptions;
    FrameLayout mainFrame;
    ViewGroup.LayoutParams mainLayoutParams;
    ProgressBar progressBar;
    FrameLayout stickerLayer;
    /**
     * Tag of the text sticker chosen for editing, set in onEdit.
     */
    String selectedTag;

    /**
     * Creates the AdHelper with this activity as its PanelListener and loads an ad, so showAd can
     * later report back through onPanelSelected.
     */
    private void initPanelSwitcher() {
        adHelper = new AdHelper(this, this);
        adHelper.loadAd();
    }

    /**
     * Each icon's tag is its index in stickerIds. A tap decodes that image at full size and adds
     * it as a new sticker, then closes the panel.
     */
    private void populateStickers() {
        stickerPanel.removeAllViews();
        for (int i = 0; i < stickerIds.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.sticker_icon_scroll_layout, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = Integer.parseInt(v.getTag().toString());
                    // Image stickers get a tag starting with S followed by a random number below
                    // 100000, which keeps them apart from text sticker tags starting with T.
                    String stickerTag = "S" + new Random().nextInt(100000);
                    Bitmap bitmap = BitmapFactory.decodeResource(VideoCollageActivity.this.getResources(), stickerIds[tag]);
                    addSticker(bitmap, stickerTag);
                    findViewById(R.id.include_stickers).setVisibility(View.GONE);
                }
            });
            // The icon whose index equals selectedStickerIndex, 0 here, is marked selected and
            // kept in selectedStickerView.
            if (i == selectedStickerIndex) {
                view.setSelected(true);
                selectedStickerView = view;
            }
            ((ImageView) view.findViewById(R.id.img_scroll_sticker_icon)).setImageResource(stickerIds[i]);
            view.setTag(i);
            stickerPanel.addView(view);
        }
    }

    int selectedStickerIndex = 0;

    @Override
    public void onClick(View v) {
        // Every third toolbar action goes through the ad helper, which reports back via onPanelSelected.
        switch (v.getId()) {
            case R.id.btn_play_pause:
                actionCount++;

                // Pausing saves the music position in playPosition and removes the ticker.
                // Starting resets the second count so the current photo gets a full
                // secondsPerPhoto before it changes.
                if (playing) {
                    if (musicPath != null && CollageData.musicSelected) {
                        if (musicPlayer.mediaPlayer != null && musicPlayer.mediaPlayer.isPlaying()) {

                            musicPlayer.mediaPlayer.pause();
                            playPosition = musicPlayer.mediaPlayer.getCurrentPosition();
                        }
                    }
                    uiHandler.removeCallbacks(slideshowTicker);
                    playing = false;
                    playPauseButton.setImageResource(R.drawable.play);
                } else {
                    playing = true;
                    lastFrameTime = System.currentTimeMillis();
                    tickCount = 0;
					if (musicPath != null && CollageData.musicSelected) {
						try {
							// Three music cases: no player yet creates and prepares one from
							// musicPath; a saved position resumes from that point; a position of
							// 0, as after a new track in onResume, resets the player and loads the
							// file from the start.
							if (musicPlayer.mediaPlayer == null) {
								musicPlayer.mediaPlayer = new MediaPlayer();
                                musicPlayer.mediaPlayer.reset();
                                musicPlayer.mediaPlayer.setDataSource(musicPath);
                                musicPlayer.mediaPlayer.prepare();
                                musicPlayer.mediaPlayer.start();
                            } else {
                                if (playPosition != 0) {
                                    musicPlayer.mediaPlayer.seekTo(playPosition);
                                    musicPlayer.mediaPlayer.start();
                                } else {
                                    musicPlayer.mediaPlayer.reset();
                                    musicPlayer.mediaPlayer.setDataSource(musicPath);
                                    musicPlayer.mediaPlayer.prepare();
									musicPlayer.mediaPlayer.start();
								}
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The first tick runs after tickDelay and keeps posting itself until it is
                    // removed.
                    uiHandler.postDelayed(slideshowTicker, tickDelay);
                    playPauseButton.setImageResource(R.drawable.pause);
                }
                break;
            case R.id.fl_main:
                actionCount++;
                // Tapping the preview outside any sticker takes the active sticker out of edit
                // mode.
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                break;
            // actionCount also goes up for play, preview taps and time choices, so they shift
            // which toolbar tap lands on a multiple of 3. For example, after one play tap the
            // count is 1; Music makes it 2 and opens at once, then Frames makes it 3 and goes
            // through showAd(5).
            case R.id.btn_add_photos:
                actionCount++;
                if (actionCount % 3 == 0) {
                    adHelper.showAd(3);
                } else {
                    onPanelSelected(3);
                }
                break;
            case R.id.btn_music:
                actionCount++;
                if (actionCount % 3 == 0) {
                    adHelper.showAd(1);
                } else {
                    onPanelSelected(1);
                }
                break;
            case R.id.btn_time_slote:
                actionCount++;
                if (actionCount % 3 == 0) {
                    adHelper.showAd(2);
                } else {
                    onPanelSelected(2);
                }
                break;
            case R.id.btn_frames:
                actionCount++;
                if (actionCount % 3 == 0) {
                    adHelper.showAd(5);
                } else {
                    onPanelSelected(5);
                }
                break;
            case R.id.btn_stickers:
                actionCount++;
                if (actionCount % 3 == 0) {
                    adHelper.showAd(7);
                } else {
                    onPanelSelected(7);
                }
                break;
            case R.id.btn_effects:
                actionCount++;
                if (actionCount % 3 == 0) {
                    adHelper.showAd(4);
                } else {
                    onPanelSelected(4);
                }
                break;
            case R.id.btn_texts:
                actionCount++;
                if (actionCount % 3 == 0) {
                    adHelper.showAd(6);
                } else {
                    onPanelSelected(6);
                }
                break;
            case R.id.btn_done:
                actionCount++;
                if (actionCount % 3 == 0) {
                    adHelper.showAd(8);
                } else {
                    onPanelSelected(8);
                }
                break;
            // Hides every panel and releases the player before finishing. The release only happens
            // while music is playing.
            case R.id.btn_video_maker_back:
                findViewById(R.id.include_filters).setVisibility(View.GONE);
                findViewById(R.id.include_time).setVisibility(View.GONE);
                findViewById(R.id.include_frames).setVisibility(View.GONE);
                findViewById(R.id.include_stickers).setVisibility(View.GONE);

                if (musicPlayer.mediaPlayer != null && musicPlayer.mediaPlayer.isPlaying()) {
                    musicPlayer.mediaPlayer.stop();
                    musicPlayer.mediaPlayer.release();
                    musicPlayer.mediaPlayer = null;
                }
                finish();
                break;

            // The extra label applies the custom time stored in extraTime by the dialog.
            case R.id.txt_extra:
                actionCount++;
                if (selectedTimeView != null) {
                    selectedTimeView.setTextColor(Color.parseColor("#242424"));
                    selectedTimeView.setBackgroundColor(Color.parseColor("#bebebe"));
                }
                secondsPerPhoto = extraTime;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeView = (TextView) v;
                selectedTimeView.setTextColor(Color.WHITE);
                selectedTimeView.setBackgroundColor(Color.parseColor("#242424"));
                break;
            case R.id.txt_manual:
                actionCount++;
                if (selectedTimeView != null) {
                    selectedTimeView.setTextColor(Color.parseColor("#242424"));
                    selectedTimeView.setBackgroundColor(Color.parseColor("#bebebe"));
                }
                // The dialog is shown without waiting for a result, so the extra label is
                // highlighted right away. A dialog value of 1 to 4 later moves the highlight to
                // the matching preset.
                showTimeDialog();
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeView = (TextView) findViewById(R.id.txt_extra);
                selectedTimeView.setTextColor(Color.WHITE);
                selectedTimeView.setBackgroundColor(Color.parseColor("#242424"));
                break;
            // The four presets set secondsPerPhoto to 1, 2, 3 or 4. Each one first puts the
            // previous label back to dark text on grey, then marks the tapped label white on dark.
            case R.id.txt_1:
                actionCount++;
                if (selectedTimeView != null) {
                    selectedTimeView.setTextColor(Color.parseColor("#242424"));
                    selectedTimeView.setBackgroundColor(Color.parseColor("#bebebe"));
                }
                secondsPerPhoto = 1;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeView = (TextView) v;
                selectedTimeView.setTextColor(Color.WHITE);
                selectedTimeView.setBackgroundColor(Color.parseColor("#242424"));
                break;
            case R.id.txt_2:
                actionCount++;
                if (selectedTimeView != null) {
                    selectedTimeView.setTextColor(Color.parseColor("#242424"));
                    selectedTimeView.setBackgroundColor(Color.parseColor("#bebebe"));
                }
                secondsPerPhoto = 2;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeView = (TextView) v;
                selectedTimeView.setTextColor(Color.WHITE);
                selectedTimeView.setBackgroundColor(Color.parseColor("#242424"));
                break;
            case R.id.txt_3:
                actionCount++;
                if (selectedTimeView != null) {
                    selectedTimeView.setTextColor(Color.parseColor("#242424"));
                    selectedTimeView.setBackgroundColor(Color.parseColor("#bebebe"));
                }
                secondsPerPhoto = 3;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeView = (TextView) v;
                selectedTimeView.setTextColor(Color.WHITE);
                selectedTimeView.setBackgroundColor(Color.parseColor("#242424"));
                break;
            case R.id.txt_4:
                actionCount++;
                if (selectedTimeView != null) {
                    selectedTimeView.setTextColor(Color.parseColor("#242424"));
                    selectedTimeView.setBackgroundColor(Color.parseColor("#bebebe"));
                }
                secondsPerPhoto = 4;
                findViewById(R.id.include_time).setVisibility(View.GONE);
                selectedTimeView = (TextView) v;
                selectedTimeView.setTextColor(Color.WHITE);
                selectedTimeView.setBackgroundColor(Color.parseColor("#242424"));
                break;
        }
    }

    /**
     * Path of the chosen music, copied from CollageData in onResume. While it is null, playback
     * stays silent and renderVideo uses the command with no audio input.
     */
    String musicPath;
    /**
     * Music position in milliseconds, saved whenever playback is paused and set to 0 when a new
     * track arrives.
     */
    int playPosition;
    /**
     * Counts taps in onClick. Toolbar taps use it to decide when the ad is shown.
     */
    public int actionCount = 0;
    File appDir;
    AdHelper adHelper;
    String previewLabel = "Preview";

    /**
     * Empty input, 0 and values above 10 are rejected. Values 1-4 highlight the matching preset, and
     * 5-10 are stored in extraTime and shown on the extra label.
     */
    public void showTimeDialog() {
        timeDialog = new Dialog(VideoCollageActivity.this, R.style.Theme_Dialog);
        timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timeDialog.setContentView(R.layout.dialog_time_slot);
        timeInput = (EditText) timeDialog.findViewById(R.id.edt_txt_new_playlist);
        timeDialog.findViewById(R.id.txt_new_playlist_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                timeDialog.dismiss();
            }
        });
        timeDialog.findViewById(R.id.txt_new_playlist_create).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (timeInput.getText().toString().matches("")) {
                    Toast.makeText(VideoCollageActivity.this, "Enter Some value less than 10", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(timeInput.getText().toString()) > 10
                        || Integer.parseInt(timeInput.getText().toString()) < 1) {
                    Toast.makeText(VideoCollageActivity.this, "Enter Some value less than 10", Toast.LENGTH_SHORT).show();
                } else {
                    // The value is applied to secondsPerPhoto right away, whether or not it fits a
                    // preset.
                    secondsPerPhoto = Integer.parseInt(timeInput.getText().toString());
                    // For 1 to 4 the matching preset label is highlighted and the time panel
                    // closes. For 5 to 10 the value goes into extraTime and the extra label, and
                    // the time panel stays as it is.
                    if (secondsPerPhoto < 5) {
                        if (selectedTimeView != null) {
                            selectedTimeView.setTextColor(Color.parseColor("#242424"));
                            selectedTimeView.setBackgroundColor(Color.parseColor("#bebebe"));
                        }
                        if (secondsPerPhoto == 1) {
                            selectedTimeView = (TextView) findViewById(R.id.txt_1);
                        } else if (secondsPerPhoto == 2) {
                            selectedTimeView = (TextView) findViewById(R.id.txt_2);
                        } else if (secondsPerPhoto == 3) {
                            selectedTimeView = (TextView) findViewById(R.id.txt_3);
                        } else if (secondsPerPhoto == 4) {
                            selectedTimeView = (TextView) findViewById(R.id.txt_4);
                        }
                        selectedTimeView.setTextColor(Color.WHITE);
                        selectedTimeView.setBackgroundColor(Color.parseColor("#242424"));
                        findViewById(R.id.include_time).setVisibility(View.GONE);
                    } else {
                        extraTime = secondsPerPhoto;
                        extraTimeView.setText(extraTime + "");
                        findViewById(R.id.ll_extra_time).setVisibility(View.VISIBLE);
                    }
                }
                // Runs after every outcome, rejected input included, so the user has to reopen the
                // dialog to try again.
                timeDialog.dismiss();
            }
        });
        timeDialog.show();
    }

    int extraTime;
    TextView extraTimeView;

    /**
     * Panel codes: 1 music, 2 time, 3 rearrange photos, 4 filters, 5 frames, 6 text, 7 stickers, 8
     * render. Codes 2, 4, 5 and 7 toggle their own panel and hide the others. Codes 1, 3, 6 and 8
     * hide all four panels before doing their action.
     */
    @Override
	public void onPanelSelected(int panel) {
		switch (panel) {
		case 3:
			findViewById(R.id.include_filters).setVisibility(View.GONE);
			findViewById(R.id.include_time).setVisibility(View.GONE);
			findViewById(R.id.include_frames).setVisibility(View.GONE);
			findViewById(R.id.include_stickers).setVisibility(View.GONE);
			startActivity(new Intent(this, ReArrangePosActivity.class));
			break;
		case 4:
			findViewById(R.id.include_time).setVisibility(View.GONE);
			findViewById(R.id.include_frames).setVisibility(View.GONE);
			findViewById(R.id.include_stickers).setVisibility(View.GONE);
			if (findViewById(R.id.include_filters).getVisibility() == View.VISIBLE) {
				findViewById(R.id.include_filters).setVisibility(View.GONE);
            } else {
                findViewById(R.id.include_filters).setVisibility(View.VISIBLE);
            }
            break;

        case 5:
            findViewById(R.id.include_filters).setVisibility(View.GONE);
            findViewById(R.id.include_time).setVisibility(View.GONE);
            findViewById(R.id.include_stickers).setVisibility(View.GONE);
            if (findViewById(R.id.include_frames).getVisibility() == View.VISIBLE) {
                findViewById(R.id.include_frames).setVisibility(View.GONE);
            } else {
                findViewById(R.id.include_frames).setVisibility(View.VISIBLE);
            }
            break;

        case 7:
            findViewById(R.id.include_filters).setVisibility(View.GONE);
            findViewById(R.id.include_time).setVisibility(View.GONE);
            findViewById(R.id.include_frames).setVisibility(View.GONE);
            if (findViewById(R.id.include_stickers).getVisibility() == View.VISIBLE) {
                findViewById(R.id.include_stickers).setVisibility(View.GONE);
            } else {
                findViewById(R.id.include_stickers).setVisibility(View.VISIBLE);
            }
            break;

        // Music is paused and its position saved before the picker opens. onResume then loads the
        // new track and resets the position.
        case 1:
            findViewById(R.id.include_filters).setVisibility(View.GONE);
            findViewById(R.id.include_time).setVisibility(View.GONE);
            findViewById(R.id.include_frames).setVisibility(View.GONE);
            findViewById(R.id.include_stickers).setVisibility(View.GONE);
            if (musicPlayer.mediaPlayer != null && musicPlayer.mediaPlayer.isPlaying()) {
                musicPlayer.mediaPlayer.pause();
                playPosition = musicPlayer.mediaPlayer.getCurrentPosition();
            }
            startActivity(new Intent(VideoCollageActivity.this, GetMusicActivity.class));
            break;
        case 2:
            findViewById(R.id.include_filters).setVisibility(View.GONE);
            findViewById(R.id.include_frames).setVisibility(View.GONE);
            findViewById(R.id.include_stickers).setVisibility(View.GONE);
            if (findViewById(R.id.include_time).getVisibility() == View.VISIBLE) {
                findViewById(R.id.include_time).setVisibility(View.GONE);
            } else {
                findViewById(R.id.include_time).setVisibility(View.VISIBLE);
            }
            break;

        // Pauses music and stops the ticker before rendering. It also takes the active sticker out
        // of edit mode before renderVideo draws the sticker layer.
        case 8:
            findViewById(R.id.include_filters).setVisibility(View.GONE);
            findViewById(R.id.include_time).setVisibility(View.GONE);
            findViewById(R.id.include_frames).setVisibility(View.GONE);
            findViewById(R.id.include_stickers).setVisibility(View.GONE);
            if (musicPlayer.mediaPlayer != null && musicPlayer != null && musicPlayer.mediaPlayer.isPlaying()) {
                musicPlayer.mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.play);
            }
            uiHandler.removeCallbacks(slideshowTicker);
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            new RenderTask().execute();
            break;

        // Request code 2 is the one onActivityResult checks to add the returned text image as a
        // sticker.
        case 6:
            findViewById(R.id.include_filters).setVisibility(View.GONE);
            findViewById(R.id.include_time).setVisibility(View.GONE);
            findViewById(R.id.include_frames).setVisibility(View.GONE);
            findViewById(R.id.include_stickers).setVisibility(View.GONE);
            startActivityForResult(new Intent(this, TextActivity.class), 2);
            break;

        }
    }

    /**
     * Confirm stops and releases a playing player, stops the ticker and finishes. Cancel only
     * closes the dialog.
     */
    public void confirmExit() {
        // The custom dialog style is only used on Lollipop and later; older versions get the
        // default builder.
        AlertDialog.Builder adb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(this, R.style.AlertDialogCustom) : new AlertDialog.Builder(this);
        adb.setTitle("Exit ??").setMessage("Are you sure you want to exit the screen?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (musicPlayer.mediaPlayer != null && musicPlayer.mediaPlayer.isPlaying()) {
                    musicPlayer.mediaPlayer.stop();
                    musicPlayer.mediaPlayer.release();
                    musicPlayer.mediaPlayer = null;
                }
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(slideshowTicker);
                }
                dialog.dismiss();
                finish();
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * The back key asks for confirmation instead of closing the screen at once.
     */
    @Override
    public void onBackPressed() {

        confirmExit();
    }

    /**
     * Releases any player that still exists, playing or not, and clears the holder's field so a
     * later play creates a new MediaPlayer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicPlayer != null && musicPlayer.mediaPlayer != null) {
            musicPlayer.mediaPlayer.stop();
            musicPlayer.mediaPlayer.release();
            musicPlayer.mediaPlayer = null;
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled while renderVideo runs off the UI thread,
     * then dismisses it on the UI thread when rendering returns.
     */
    private class RenderTask extends AsyncTask<Void, Integer, Integer> {
        ProgressDialog dialog;

        @Override
        protected Integer doInBackground(Void... params) {
            return renderInBackground(params);
        }

        protected Integer renderInBackground(Void... params) {
            renderVideo();
            return null;
        }

        protected void onRenderFinished(Integer result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        protected void onRenderProgress(Integer... items) {
            super.onProgressUpdate(items);
            if (dialog != null) {
                dialog.setProgress(items[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(VideoCollageActivity.this);
            dialog.setMessage("Please wait..");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onRenderFinished(result);

        }

        @Override
        protected void onProgressUpdate(Integer... meta) {
            onRenderProgress(meta);
        }
    }

    /**
     * Saved text comes back as an image file path and a tag. It is decoded with the same half-size
     * options as the photos and added as a sticker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The result is only used when the text screen reports that it was saved.
                boolean isSave = data.getBooleanExtra("isSave", false);
                if (isSave) {
                    String path = data.getStringExtra("ImagePath");
                    String tag = data.getStringExtra("tag");
                    Bitmap stickerBitmap = BitmapFactory.decodeFile(path, decodeOptions);
                    addSticker(stickerBitmap, tag);
                }
            }
        }
    }

    /**
     * Picks up a track chosen in GetMusicActivity, once. The position is reset so the next play
     * loads the new file from the start; any other resume keeps the position saved in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CollageData.musicSelected && CollageData.musicFilePath != null) {
            musicPath = CollageData.musicFilePath;
            CollageData.musicFilePath = null;
            playPosition = 0;
        }
    }

}
