/*
 * getUri maps a path to a content URI; shareFile and shareFiles wrap one or many such URIs in a
 * SEND or SEND_MULTIPLE intent typed audio/mpeg and show a system chooser. Any exception on the
 * way, from a bad path onward, is printed and swallowed, so callers get no signal that sharing
 * failed.
 */
package com.ralroza.callrecorder.provider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.ralroza.callrecorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's FileProvider, under the authority "<package>.provider". Recordings are shared through
 * content URIs with read permission granted to the receiving app.
 */
public class WtfFileProvider extends FileProvider {

    public static Uri getUri(@NonNull Activity activity, String path) {
        // getUriForFile throws IllegalArgumentException for a path outside the provider's
        // configured roots; callers of the share methods never see it because both catch it.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
    }

    public static void shareFile(@NonNull Activity activity, String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_STREAM, getUri(activity, path))
                    .setType("audio/mpeg")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareFiles(@NonNull Activity activity, List<String> paths) {
        try {
            // One bad path makes getUri throw inside the loop, so nothing is shared rather than a
            // partial list.
            ArrayList<Uri> uris = new ArrayList<>(paths.size());
            for (String path : paths) {
                uris.add(getUri(activity, path));
            }
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    .setType("audio/mpeg")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
