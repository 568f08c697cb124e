/*
 * Moves every recording file from one folder to another on a background thread and carries
 * favorite marks over to the new paths. Each file is first renamed and, when that fails, as it
 * does between storage volumes, copied through file channels and then deleted at its source.
 * onPostExecute hands the result to the callback on the main thread: false if any copy threw,
 * otherwise true, including when both folders are the same or no file matched.
 */
package app.callrecorder.core;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public final class MoveFilesTask extends AsyncTask<Void, Void, Boolean> {
    private final ResultCallback<Boolean> callback;
    private final String sourceDir;
    private final String targetDir;

    public MoveFilesTask(@NonNull String sourceDir, @NonNull String targetDir, ResultCallback<Boolean> callback) {
        this.sourceDir = sourceDir;
        this.targetDir = targetDir;
        this.callback = callback;
    }

    /**
     * Matches regular files over 512 bytes whose path ends in .mp3 in any letter case; a 300-byte
     * .MP3 file, for example, is skipped.
     */
    public static boolean isMp3File(@NonNull File file) {
        return file.isFile() && file.length() > 512 && file.getPath().toLowerCase().endsWith(".mp3");
    }

    @Override
    public Boolean doInBackground(Void... unused) {
        boolean success = true;
        // Identical path strings leave nothing to move, and the result stays true.
        if (!sourceDir.equals(targetDir)) {
            File targetDirFile = new File(targetDir);
            if (!targetDirFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                targetDirFile.mkdirs();
            }
            if (targetDirFile.exists()) {
                File dir = new File(sourceDir);
                File[] files = dir.listFiles(MoveFilesTask::isMp3File);
                if (files != null && files.length > 0) {
                    for (File sourceFile : files) {
                        File targetFile = new File(targetDir, sourceFile.getName());
                        // renameTo reports failure by returning false rather than throwing, which
                        // selects the copy fallback.
                        if (!sourceFile.renameTo(targetFile)) {
                            try {
                                try (FileChannel fcIn = new FileInputStream(sourceFile).getChannel();
                                     FileChannel fcOut = new FileOutputStream(targetFile).getChannel()) {
                                    // Copies fcIn.size() bytes into the target starting at its
                                    // position 0.
                                    fcOut.transferFrom(fcIn, 0, fcIn.size());
                                }

                                //noinspection ResultOfMethodCallIgnored
                                sourceFile.delete();
                                // Favorites are keyed by full path, so the mark moves to the new
                                // path; this runs after the copy, so a failed copy leaves the old
                                // mark in place.
                                if (FavoriteDb.isFavoritePath(sourceFile.getPath())) {
                                    FavoriteDb.removeFavoritePath(sourceFile.getPath());
                                    FavoriteDb.addFavoritePath(targetFile.getPath());
                                }
                            } catch (Exception e) {
                                success = false;
                            }
                        } else {
                            if (FavoriteDb.isFavoritePath(sourceFile.getPath())) {
                                FavoriteDb.removeFavoritePath(sourceFile.getPath());
                                FavoriteDb.addFavoritePath(targetFile.getPath());
                            }
                        }
                    }
                }
            }
        }
        return success;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        if (callback != null) {
            callback.onResult(aBoolean);
        }
    }
}
