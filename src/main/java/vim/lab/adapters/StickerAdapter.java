/*
 * Feeds a grid with one square ImageView per entry of drawableIds, in array order; the item at a
 * position is the drawable id itself and its row id is the position. Cells handed back by the grid
 * are reused, so only the picture changes when a cell scrolls to a new entry.
 */
package vim.lab.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The sticker grid: one picture per drawable id.
 */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private final int[] drawableIds;

    public StickerAdapter(Context context, int[] drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    public int getCount() {
        return drawableIds.length;
    }

    public Object getItem(int position) {
        return drawableIds[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 64dp in pixels: at a density of 2.0 each cell is 128 by 128 pixels.
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        imageView.setImageResource(drawableIds[position]);
        return imageView;
    }
}
