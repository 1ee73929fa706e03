/*
 * Finds every JPEG and PNG under the public DCIM and Pictures folders, shows them as thumbnails in
 * a grid, and lets taps build an ordered selection. The grid adapter and the tap listener share
 * photos and selected: a tap toggles a path in selected and updates that cell, and getView
 * restores each recycled cell's state from selected. The two buttons copy selected into a
 * CollageData list, 1 to 8 paths for the collage editor or at least one for the video editor, and
 * open that screen. scan and cell are also used by other screens.
 */
package vim.lab.photocollagevideoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import vim.lab.utils.CollageData;
import vim.lab.videocollage.R;

/** Photo picker: taps select pictures in order, then the collage or video editor opens. */
public class FinalCollageActivity extends Activity implements View.OnClickListener {
    /**
     * Every photo found, DCIM first and then Pictures, each part sorted by path; a grid position
     * indexes this list.
     */
    ArrayList<String> photos = new ArrayList<String>();
    /**
     * The chosen paths in the order they were tapped; a second tap removes a path, so it never
     * holds one twice.
     */
    ArrayList<String> selected = new ArrayList<String>();
    BaseAdapter adapter;

    /** Adds to out, recursively and sorted by path, the files under dir whose names end with one of exts (lower case). */
    static void scan(File dir, String[] exts, ArrayList<String> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        // listFiles returns entries in no set order, so sorting makes the result stable, and a
        // subfolder's files are added at that folder's sorted place.
        Arrays.sort(files);
        for (File f : files) {
            // A fixed locale keeps lower-casing the same on every device, so "IMG.JPG" matches
            // ".jpg".
            String name = f.getName().toLowerCase(Locale.US);
            if (f.isDirectory()) {
                scan(f, exts, out);
            } else {
                for (String ext : exts) {
                    if (name.endsWith(ext)) {
                        out.add(f.getAbsolutePath());
                        break;
                    }
                }
            }
        }
    }

    /** A square grid cell, a third of the screen wide, reusing convertView when possible. */
    static ImageView cell(Context context, View convertView) {
        // A recycled cell already has its size, padding and background, so it is returned
        // unchanged.
        if (convertView instanceof ImageView) {
            return (ImageView) convertView;
        }
        // The height is a third of the screen width, e.g. 360 pixels on a screen 1080 pixels wide;
        // the width fills the grid column.
        int size = context.getResources().getDisplayMetrics().widthPixels / 3;
        ImageView view = new ImageView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setPadding(6, 6, 6, 6);
        view.setBackgroundResource(R.drawable.item_bg);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_collage);
        String[] exts = {".jpg", ".jpeg", ".png"};
        // A missing or unreadable folder lists as null and adds nothing, so the grid can start
        // empty.
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), exts, photos);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), exts, photos);
        GridView grid = (GridView) findViewById(R.id.grid_photos);
        adapter = new BaseAdapter() {
            public int getCount() {
                return photos.size();
            }

            public Object getItem(int position) {
                return photos.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = cell(FinalCollageActivity.this, convertView);
                String path = photos.get(position);
                // Each bind decodes the file again at thumbnail size.
                view.setImageBitmap(thumbnail(path));
                // Setting activated on every bind keeps a recycled cell from showing the previous
                // photo's selection.
                view.setActivated(selected.contains(path));
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position);
                // remove returns false when the path was not selected, so one call both tests and
                // deselects; otherwise the path goes at the end of the order.
                if (!selected.remove(path)) {
                    selected.add(path);
                }
                // Only the tapped cell is updated; the rest of the grid is not redrawn.
                view.setActivated(selected.contains(path));
            }
        });
        findViewById(R.id.btn_make_collage).setOnClickListener(this);
        findViewById(R.id.btn_make_video).setOnClickListener(this);
    }

    /** Decodes the picture at about 200 pixels on its shorter side. */
    Bitmap thumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the shorter side would still be at least 200 after one
        // more halving: for 3000 by 4000, 1500, 750 and 375 pass and 187 fails, so inSampleSize
        // ends at 8 and the shorter side is about 375.
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 200) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_make_collage:
                // Outside 1 to 8 photos only a toast shows; the shared list is left as it was.
                if (selected.size() < 1 || selected.size() > 8) {
                    Toast.makeText(this, "Select 1 to 8 photos", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clearing before refilling leaves the editor exactly this selection, in tap
                // order.
                CollageData.selectedPhotos.clear();
                CollageData.selectedPhotos.addAll(selected);
                startActivity(new Intent(this, PhotoCollageActivity.class));
                break;
            case R.id.btn_make_video:
                if (selected.isEmpty()) {
                    Toast.makeText(this, "Select at least one photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The video editor's list is a separate shared field, refilled the same way.
                CollageData.imagePaths.clear();
                CollageData.imagePaths.addAll(selected);
                startActivity(new Intent(this, VideoCollageActivity.class));
                break;
        }
    }
}
