/*
 * Builds the recording list on a background thread. It lists the recording folder, sorts the files
 * newest first, loads contacts once and turns each file into a Record from its metadata or its
 * name. Files older than the auto_delete setting, in days, are deleted instead of listed.
 * Cancellation is checked before and after the contact load and before each file. A cancelled run
 * still delivers its partial list, because onCancelled forwards to onPostExecute, which passes the
 * callback an empty list instead of null.
 */
package app.callrecorder.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralroza.callrecorder.model.Contact;
import com.ralroza.callrecorder.model.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecordLoadTask extends AsyncTask<Void, Void, ArrayList<Record>> {
    /**
     * Used only for the contact load.
     */
    @SuppressLint("StaticFieldLeak")
    public Context context;
    public ResultCallback<ArrayList<Record>> callback;

    public RecordLoadTask(@NonNull Context context, ResultCallback<ArrayList<Record>> callback) {
        this.context = context;
        this.callback = callback;
    }

    public static boolean isMp3File(@NonNull File file) {
        return file.isFile() && file.length() > 512 && file.getPath().toLowerCase().endsWith(".mp3");
    }

    /**
     * Sorts newest first, because the later file compares as smaller; with times 200 and 100, the
     * result is -1, so the file at 200 sorts first.
     */
    public static int compareByModified(@NonNull File o1, @NonNull File o2) {
        return (o1.lastModified() < o2.lastModified()) ? 1 : ((o1.lastModified() > o2.lastModified()) ? -1 : 0);
    }

    @Override
    @Nullable
    public ArrayList<Record> doInBackground(Void... unused) {
        ArrayList<Record> records = new ArrayList<>();
        File[] files = RecordUtils.getRecordDir().listFiles(RecordLoadTask::isMp3File);
        if (isCancelled() || files == null || files.length <= 0) {
            return records;
        }

        Arrays.sort(files, RecordLoadTask::compareByModified);

        // Contacts are loaded once and matched in memory for each file, instead of one lookup per
        // file as in RecordUtils.loadRecord.
        List<Contact> contacts = ContactLookup.loadContacts(context, this);

        if (isCancelled()) {
            return records;
        }

        MediaMetadataRetriever metadata = new MediaMetadataRetriever();
        // A value of zero or less turns automatic deletion off.
        int autoDeleteDays = AppPreferences.getInt("auto_delete", 0);
        for (File file : files) {
            if (isCancelled()) {
                break;
            }
            Record record = new Record();
            try {
                metadata.setDataSource(file.getPath());

                record.setDuration(Integer.parseInt(metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));

                String baseString;
                String metaString = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String filename = file.getName();
                // Drops the four-character .mp3 extension that isMp3File guaranteed.
                String name = filename.substring(0, filename.length() - 4);
                if (TextUtils.isEmpty(metaString) || "null".equals(metaString))
                    baseString = name;
                else
                    baseString = metaString;

                // Expected form is number_type_timestamp, so "123_1_1000" gives number 123, type 1
                // and timestamp 1000; fewer parts throw ArrayIndexOutOfBoundsException, which the
                // catch below absorbs.
                String[] parts = baseString.split("_");

                String number;
                // A title such as "_1_1000" yields an empty first part.
                if (TextUtils.isEmpty(parts[0])) {
                    // Fall back to the number from the file name
                    String[] nameParts = name.split("_");

                    number = nameParts[0];
                } else {
                    number = parts[0];
                }

                record.setContact(ContactLookup.findContactInList(contacts, number));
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

            boolean added = true;
            if (autoDeleteDays > 0) {
                Calendar calendar = Calendar.getInstance();
                // With auto_delete set to 30, a record 30 or more days old is deleted; if delete
                // fails, the record stays in the list.
                if (calendar.getTimeInMillis() - record.getTimestamp() >= TimeUnit.DAYS.toMillis(autoDeleteDays)) {
                    if (file.delete()) {
                        added = false;
                    }
                }
            }
            if (added) {
                record.setFavorite(FavoriteDb.isFavoritePath(file.getPath()));
                record.setPath(file.getPath());
                records.add(record);
            }
        }
        try { metadata.release(); } catch (java.io.IOException ignored) { }
        return records;
    }

    @Override
    public void onCancelled(ArrayList<Record> records) {
        onPostExecute(records);
    }

    @Override
    public void onPostExecute(@Nullable ArrayList<Record> records) {
        if (callback != null) {
            if (records == null) {
                records = new ArrayList<>();
            }
            callback.onResult(records);
        }
    }
}
