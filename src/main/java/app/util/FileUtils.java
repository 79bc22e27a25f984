/*
 * Copies the content behind a Uri into the app's private files directory, naming the copy after
 * the display name that the content resolver reports. saveUriToFile resolves that name, opens the
 * stream and hands it to copyStream. copyStream writes in chunks and turns any failure into an
 * unchecked exception, after which saveUriToFile deletes the partial file and returns null.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileUtils {

    public static void copyStream(InputStream in, File toFile) {
        // Only the output stream is closed here; the caller owns and closes in.
        try(OutputStream out = new FileOutputStream(toFile)) {
            byte[] buf = new byte[4096];
            int len;
            // Reads up to 4096 bytes per pass and stops once read returns no more bytes.
            while (( len = in.read(buf)) > 0 ) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            // Errors are logged and rethrown, so callers can tell toFile may be partial or missing.
            Log.e("Save File", e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static File saveUriToFile(Context context, Uri uri) {
        // A file already present under the same name is overwritten, because FileOutputStream
        // truncates it.
        String fullPath = context.getFilesDir().getPath() + File.separatorChar + getDisplayName(context, uri);
        File file = new File(fullPath);

        try(InputStream in = context.getContentResolver().openInputStream(uri)) {
            copyStream(in, file);
        } catch (Exception e) {
            Log.e("Save File", e.getMessage());
            e.printStackTrace();
            file.delete();
            return null;
        }

        // Returned only when the copy succeeded.
        return file;
    }

    private static String getDisplayName(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        String name;
        try {
            // The name comes from the first row. The cursor is closed in finally even if reading
            // throws.
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.moveToFirst();
            name = cursor.getString(nameIndex);
        } finally {
            cursor.close();
        }

        // keep only the last path segment so the name cannot leave the files directory
        if (name != null) {
            name = new File(name).getName();
        }

        return name;
    }
}
