/*
 * Shows CollageData.photoItems in a grid and swaps two of them when they are tapped in turn,
 * changing the shared list in place so the new order stays after the screen closes. picked carries
 * the first tap over to the second; the done button only closes the screen.
 */
package vim.lab.photocollagevideoeditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.Collections;

import vim.lab.utils.CollageData;
import vim.lab.videocollage.R;

/** Reorders the video's photos: tap one, then another, and the two swap places. */
public class ReArrangePosActivity extends Activity {
    /**
     * Position of the first tapped photo, or -1 when none is waiting for its partner.
     */
    int picked = -1;
    BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rearrange);
        GridView grid = (GridView) findViewById(R.id.grid_rearrange);
        adapter = new BaseAdapter() {
            public int getCount() {
                return CollageData.photoItems.size();
            }

            public Object getItem(int position) {
                return CollageData.photoItems.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = FinalCollageActivity.cell(ReArrangePosActivity.this, convertView);
                view.setImageBitmap(CollageData.photoItems.get(position).bitmap);
                // The picked photo's cell stays highlighted until the second tap.
                view.setActivated(position == picked);
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (picked == -1) {
                    picked = position;
                } else {
                    // Tapping the same photo twice only clears the pick; with picked at 1, a tap
                    // on 4 swaps items 1 and 4 and resets picked to -1.
                    if (picked != position) {
                        Collections.swap(CollageData.photoItems, picked, position);
                    }
                    picked = -1;
                }
                // Every cell is redrawn, because a swap moves two bitmaps and the highlight
                // follows picked.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_rearrange_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
