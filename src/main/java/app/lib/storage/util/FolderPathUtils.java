/*
 * Turns absolute folder paths into the label users see for them, by swapping the primary shared
 * storage root for that volume's description from StorageManager.
 */
package app.lib.storage.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.NonNull;

import java.io.File;

public class FolderPathUtils {

    /**
     * A folder on the primary shared storage is shown under the storage's own name, e.g.
     * "/storage/emulated/0/Calls" becomes "Internal shared storage/Calls". Any other path, or a
     * storage the system does not name, is shown unchanged.
     */
    public static String getDisplayPath(@NonNull Context context, @NonNull String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // StorageManager.getStorageVolume(File) exists only from Android 7.0 (API 24), so older
        // systems get the raw path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !path.startsWith(root)) {
            return path;
        }
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume volume = storageManager.getStorageVolume(new File(root));
        if (volume == null) {
            return path;
        }
        // The part after the root is kept. Root "/storage/emulated/0" is 19 characters, so
        // "/storage/emulated/0/Calls" keeps "/Calls".
        return volume.getDescription(context) + path.substring(root.length());
    }
}
