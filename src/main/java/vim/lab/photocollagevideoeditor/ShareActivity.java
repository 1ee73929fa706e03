/*
 * Displays the file named by the "path" extra, playing it in the VideoView when it ends in .mp4
 * and decoding it into the ImageView otherwise, with the unused view hidden. The share button
 * sends the same file to a chooser as a content Uri from the FileProvider whose authority is the
 * package name plus ".fileprovider".
 */
package vim.lab.photocollagevideoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;

import vim.lab.videocollage.R;

/** Shows a saved collage or video (extra "path") and shares it through a FileProvider Uri. */
public class ShareActivity extends Activity implements View.OnClickListener {
    String path;
    boolean isVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        path = getIntent().getStringExtra("path");
        // Only the .mp4 extension, in any letter case, counts as video; any other file is shown as
        // an image.
        isVideo = path.toLowerCase().endsWith(".mp4");
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        ImageView imageView = (ImageView) findViewById(R.id.img_share);
        if (isVideo) {
            imageView.setVisibility(View.GONE);
            videoView.setVideoPath(path);
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path)));
        // Grants the receiving app read access to the content Uri; without it the app could not
        // open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type follows isVideo, so the chooser offers apps for that kind of file.
        intent.setType(isVideo ? "video/*" : "image/*");
        startActivity(Intent.createChooser(intent, "Share"));
    }
}
