/*
 * Streams an already opened input into the file at path, creating the parent folders first; copy()
 * is good for one call, because the try block closes the input it was given.
 */
package vim.lab.photocollagevideoeditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an opened asset to a file, closing both streams.
 */
public class AssetCopier {
    private final InputStream input;
    private final String path;

    public AssetCopier(InputStream input, String path) {
        this.input = input;
        this.path = path;
    }

    public void copy() throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream in = input; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read reports no more bytes; each write passes on only the
            // n bytes actually read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
