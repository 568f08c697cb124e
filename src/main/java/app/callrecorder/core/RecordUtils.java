/*
 * Helpers around single recordings: passing a Record through Intent extras under the "record" key,
 * building a Record from one file, resolving the recording folder and starting a background move.
 * loadRecord parses the same number_type_timestamp names as RecordLoadTask, but looks up the
 * contact per call through ContactLookup. getRecordDir creates the folder and a .nomedia marker
 * when they are missing; the marker tells media scanners to skip the folder.
 */
package app.callrecorder.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralroza.callrecorder.model.Contact;
import com.ralroza.callrecorder.model.Record;

import java.io.File;

@SuppressWarnings({"unused", "SameParameterValue"})
public class RecordUtils {
    public static Intent createRecordIntent(@Nullable Record record) {
        Intent intent = new Intent();
        intent.putExtra("record", record);
        return intent;
    }

    public static Intent createActionIntent(@NonNull String action, @Nullable Record record) {
        Intent intent = new Intent(action);
        intent.putExtra("record", record);
        return intent;
    }

    // Returns null when the intent carries no record extra; the extra must be a Parcelable Record.
    public static Record getRecordExtra(@NonNull Intent intent) {
        return (Record) intent.getParcelableExtra("record");
    }

    // Never returns null: on any failure the Record keeps its path and the fields set so far, with
    // a blank contact and the file's modification time filling the gaps.
    public static Record loadRecord(@NonNull Context context, @NonNull File file) {
        Record record = new Record();
        record.setPath(file.getPath());
        MediaMetadataRetriever metadata = new MediaMetadataRetriever();
        try {
            metadata.setDataSource(file.getPath());

            record.setDuration(Integer.parseInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));

            String baseString;
            String metaString = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String filename = file.getName();
            // Strips the last four characters, expected to be the .mp3 extension; a shorter name
            // throws and falls into the catch.
            String name = filename.substring(0, filename.length() - 4);
            if (TextUtils.isEmpty(metaString) || "null".equals(metaString))
                baseString = name;
            else
                baseString = metaString;

            String[] parts = baseString.split("_");

            String number;
            if (TextUtils.isEmpty(parts[0])) {
                // Fall back to the number from the file name
                String[] nameParts = name.split("_");

                number = nameParts[0];
            } else {
                number = parts[0];
            }

            record.setContact(ContactLookup.findContactByNumber(context, number));
            record.setType(Integer.parseInt(parts[1]));
            record.setTimestamp(Long.parseLong(parts[2]));
        } catch (Exception ignored) {
            if (record.getContact() == null) {
                Contact contact = new Contact("", "", "");
                record.setContact(contact);
            }
            if (record.getTimestamp() == 0) {
                record.setTimestamp(file.lastModified());
            }
        }
        // Placed after the catch, so the native retriever is released even when parsing failed.
        try { metadata.release(); } catch (java.io.IOException ignored) { }
        return record;
    }

    public static File getRecordDir() {
        File dir = new File(getRecordDirPath());
        if (!dir.exists()) dir.mkdirs();
        File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dir;
    }

    // Returns the saved recordPath, or the external-storage default when none is saved.
    public static String getRecordDirPath() {
        return AppPreferences.getString(AppPreferences.PrefKeys.recordPath, AppPreferences.PrefValues.defaultRecordPath);
    }

    // execute uses AsyncTask's serial executor, so moves queue behind other tasks; the callback
    // runs on the main thread.
    @SuppressLint("StaticFieldLeak")
    public static void moveFiles(@NonNull String sourceDir, @NonNull String targetDir, ResultCallback<Boolean> callback) {
        //noinspection deprecation
        new MoveFilesTask(sourceDir, targetDir, callback).execute();
    }
}
