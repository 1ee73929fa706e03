package vim.lab.utils;

import android.media.MediaPlayer;

/**
 * Holds the one MediaPlayer that plays the slideshow's music, so it outlives a screen.
 */
public class PlayerHolder {
    private static PlayerHolder instance;
    public MediaPlayer mediaPlayer;

    public static synchronized PlayerHolder getInstance() {
        if (instance == null) {
            instance = new PlayerHolder();
        }
        return instance;
    }
}
