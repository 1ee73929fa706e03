/*
 * Lists, by file name, the collages and videos saved in the app's folders, and opens a tapped one
 * in ShareActivity with its full path in the "path" extra. onCreate binds the list to names once;
 * onResume refills paths and names in place and notifies the adapter, so the same adapter always
 * shows the current files.
 */
package vim.lab.photocollagevideoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import vim.lab.utils.ImageUtils;
import vim.lab.videocollage.R;

/** Lists the saved collages and videos; a tap opens the file in ShareActivity. */
public class MyWorkActivity extends Activity {
    /**
     * Full paths, images first and then videos; names holds the display name at the same index.
     */
    ArrayList<String> paths = new ArrayList<String>();
    ArrayList<String> names = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        ListView list = (ListView) findViewById(R.id.lv_work);
        list.setEmptyView(findViewById(R.id.txt_empty));
        // The adapter wraps the names list itself, so refilling names in onResume changes what it
        // shows once notifyDataSetChanged is called.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyWorkActivity.this, ShareActivity.class);
                intent.putExtra("path", paths.get(position));
                startActivity(intent);
            }
        });
    }

    /** Reloads on every return, so work saved meanwhile shows up. */
    @Override
    protected void onResume() {
        super.onResume();
        paths.clear();
        // Images are scanned before videos, so all collages come first, each group sorted by path.
        FinalCollageActivity.scan(new File(ImageUtils.getCollageDir(this)), new String[] {".jpg", ".jpeg", ".png"}, paths);
        FinalCollageActivity.scan(new File(ImageUtils.getVideoDir(this)), new String[] {".mp4"}, paths);
        names.clear();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        adapter.notifyDataSetChanged();
    }
}
