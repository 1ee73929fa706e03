/*
 * Scans the public Music folder for files with common audio extensions and lists their names; a
 * tap stores the full path in CollageData and closes the screen. paths and names are built in the
 * same order, so a row position picks its path.
 */
package vim.lab.photocollagevideoeditor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import vim.lab.utils.CollageData;
import vim.lab.videocollage.R;

/** Lists the audio files under the Music folder; a tap chooses one for the video and closes. */
public class GetMusicActivity extends Activity {
    final ArrayList<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_music);
        FinalCollageActivity.scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                new String[] {".mp3", ".m4a", ".aac", ".wav", ".ogg"}, paths);
        ArrayList<String> names = new ArrayList<String>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        ListView list = (ListView) findViewById(R.id.lv_music);
        // With no files found, the list is replaced by txt_no_music.
        list.setEmptyView(findViewById(R.id.txt_no_music));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both shared fields are set before finish; musicSelected marks that musicFilePath
                // now holds a chosen track.
                CollageData.musicFilePath = paths.get(position);
                CollageData.musicSelected = true;
                finish();
            }
        });
    }
}
