package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The on-device copy of what the screens fetched: person images (Base64) and server answers
 * (JSON), one file per folder and key (usually a civil id) under the app's files folder, so that
 * a screen can show its last copy while offline. The callers use several names for the same
 * three operations: has, get and put.
 */
public final class PersonImageCache {
    private PersonImageCache() {
    }

    private static File file(Context context, String directory, Object key) {
        return new File(new File(context.getFilesDir(), directory), String.valueOf(key));
    }

    public static boolean has(Context context, String directory, Object key) {
        return file(context, directory, key).isFile();
    }

    /** The stored text, or null when there is none or it can't be read. */
    public static String get(Context context, String directory, Object key) {
        File file = file(context, directory, key);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Stores data, replacing an older copy; a null value removes the copy. */
    public static void put(Context context, String data, String directory, Object key) {
        File file = file(context, directory, key);
        if (data == null) {
            file.delete();
            return;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** With keep false, the person's cached image is dropped, so that it is fetched again. */
    public static void update(Context context, String civilId, boolean keep) {
        if (!keep) {
            put(context, null, "personImage", civilId);
        }
    }
}
