/*
 * Keeps text copies on disk keyed by folder and key: put writes or removes a file, has checks for
 * it and get reads it back. Every other public method forwards to one of those three. Files live
 * under getFilesDir, so they persist until removed or the app's data is cleared. getPersonImage
 * and update apply this to the personImage folder, which holds Base64 image text.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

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

    /**
     * The path is filesDir/directory/key, with key turned into text by String.valueOf. So the
     * Integer 123 and the String "123" name the same file, and a null key names a file called
     * null.
     */
    private static File file(Context context, String directory, Object key) {
        return new File(new File(context.getFilesDir(), directory), String.valueOf(key));
    }

    public static boolean has(Context context, String directory, Object key) {
        // isFile is false for a missing path and also for a directory of that name, so only a
        // stored copy counts.
        return file(context, directory, key).isFile();
    }

    /** The stored text, or null when there is none or it can't be read. */
    public static String get(Context context, String directory, Object key) {
        File file = file(context, directory, key);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length when opened. The loop fills it chunk by
            // chunk because one read call may return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // End of stream before the buffer is full (the file got shorter) stops the loop,
                // and only the bytes actually read are decoded.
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
            // Deleting a file that does not exist has no effect, so clearing an absent entry just
            // returns.
            file.delete();
            return;
        }
        // Creates the folder on the first write to it. The output stream then replaces any earlier
        // content rather than appending.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write removes the partial file, so has and get report no copy instead of
            // returning cut-off text.
            file.delete();
        }
    }

    /** With keep false, the person's cached image is dropped, so that it is fetched again. */
    public static void update(Context context, String civilId, boolean keep) {
        // With keep true nothing changes; with keep false the next has for that civil id returns
        // false.
        if (!keep) {
            put(context, null, "personImage", civilId);
        }
    }

    /**
     * The person's cached image (Base64, folder "personImage") as a bitmap, e.g. a notification's
     * large icon; without one, the avatar for the gender ("m" male, else female).
     */
    public static Bitmap getPersonImage(Context context, String civilId, String gender) {
        String image = get(context, "personImage", civilId);
        if (image == null) {
            // String.valueOf hands a null gender on as the text null rather than as null.
            return AppUtils.getGenderAvatar(context, String.valueOf(gender));
        }
        // Base64.decode throws IllegalArgumentException on input that is not Base64, and
        // decodeByteArray returns null when the bytes are not an image.
        byte[] bytes = Base64.decode(image, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    // the other names the callers use for the same three operations

    public static boolean exists(Context context, String directory, Object key) {
        // The eleven methods from here to image_exist all return has for the same arguments.
        return has(context, directory, key);
    }

    public static boolean isCached(Context context, String directory, Object key) {
        return has(context, directory, key);
    }

    public static boolean hasItem(Context context, String directory, Object key) {
        return has(context, directory, key);
    }

    public static boolean hasImage(Context context, String directory, Object key) {
        return has(context, directory, key);
    }

    public static boolean hasFile(Context context, String directory, Object key) {
        return has(context, directory, key);
    }

    public static boolean hasEntry(Context context, String directory, Object key) {
        return has(context, directory, key);
    }

    public static boolean hasCachedData(Context context, String directory, Object key) {
        return has(context, directory, key);
    }

    public static boolean hasCache(Context context, String directory, Object key) {
        return has(context, directory, key);
    }

    public static boolean contains(Context context, String directory, Object key) {
        return has(context, directory, key);
    }

    public static boolean containsKey(Context context, String directory, Object key) {
        return has(context, directory, key);
    }

    public static boolean image_exist(Context context, String directory, Object key) {
        return has(context, directory, key);
    }

    /**
     * The thirteen methods from here to getItem all return get, including its null for an absent
     * or unreadable copy.
     */
    public static String read(Context context, String directory, Object key) {
        return get(context, directory, key);
    }

    public static String readFile(Context context, String directory, Object key) {
        return get(context, directory, key);
    }

    public static String readCache(Context context, String directory, Object key) {
        return get(context, directory, key);
    }

    public static String load(Context context, String directory, Object key) {
        return get(context, directory, key);
    }

    public static String getValue(Context context, String directory, Object key) {
        return get(context, directory, key);
    }

    public static String getString(Context context, String directory, Object key) {
        return get(context, directory, key);
    }

    public static String getFile(Context context, String directory, Object key) {
        return get(context, directory, key);
    }

    public static String getSavedImage(Context context, String directory, Object key) {
        return get(context, directory, key);
    }

    public static String getImage(Context context, String directory, Object key) {
        return get(context, directory, key);
    }

    public static String getCached(Context context, String directory, Object key) {
        return get(context, directory, key);
    }

    public static String getCachedData(Context context, String directory, Object key) {
        return get(context, directory, key);
    }

    public static String getEntry(Context context, String directory, Object key) {
        return get(context, directory, key);
    }

    public static String getItem(Context context, String directory, Object key) {
        return get(context, directory, key);
    }

    /**
     * The seven methods from here to saveCachedData call put, taking data before directory and key
     * as put does. A null data removes the copy through each of them.
     */
    public static void write(Context context, String data, String directory, Object key) {
        put(context, data, directory, key);
    }

    public static void writeFile(Context context, String data, String directory, Object key) {
        put(context, data, directory, key);
    }

    public static void writeCache(Context context, String data, String directory, Object key) {
        put(context, data, directory, key);
    }

    public static void save(Context context, String data, String directory, Object key) {
        put(context, data, directory, key);
    }

    public static void saveItem(Context context, String data, String directory, Object key) {
        put(context, data, directory, key);
    }

    public static void saveImage(Context context, String data, String directory, Object key) {
        put(context, data, directory, key);
    }

    public static void saveCachedData(Context context, String data, String directory, Object key) {
        put(context, data, directory, key);
    }
}
