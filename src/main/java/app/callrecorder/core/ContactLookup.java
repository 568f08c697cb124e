/*
 * Resolves phone numbers to contacts from the device contacts provider and formats numbers for
 * display. A single lookup queries the phone-lookup filter by number. The bulk load reads every
 * phone row and normalises its number. The list search matches a number against contacts that were
 * already loaded. Lookups never return null: provider failures are logged and treated as no match,
 * and the fallback contact carries the formatted number.
 */
package app.callrecorder.core;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ralroza.callrecorder.model.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactLookup {
    /**
     * Format phone number for the country of the default locale.
     *
     * @param number The number to format.
     * @return The formatted phone number, or the number itself if it could not be formatted.
     * @see PhoneNumberUtils#formatNumber(String, String)
     */
    public static String formatPhoneNumber(String number) {
        // Null and empty input both give an empty string, never null.
        if (TextUtils.isEmpty(number)) {
            return "";
        }

        String formatted;
        // From Lollipop on, the number is formatted for the default locale's country code. Older
        // levels use the platform's own default formatting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String currentCountryISO = Locale.getDefault().getCountry();
            formatted = PhoneNumberUtils.formatNumber(number, currentCountryISO);
        } else formatted = PhoneNumberUtils.formatNumber(number);

        // PhoneNumberUtils.formatNumber yields null when it cannot format the input, which is when
        // the raw number is returned.
        return !TextUtils.isEmpty(formatted) ? formatted : number;
    }

    /**
     * Find a contact by searching with phone number.
     *
     * @param context The context.
     * @param number  The number to search.
     * @return The matched contact. If no contact matched than an empty contact will returned with
     * only phone number.
     */
    public static Contact findContactByNumber(@NonNull Context context, String number) {
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // The number is formatted before it is encoded into the filter path, and that same
            // formatted form is what the returned contact carries.
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(formatPhoneNumber(number)));
            String[] projection = new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI};
            cursor = cr.query(uri, projection, null, null, null);
            // Only the first matching row is used, so several contacts sharing a number give
            // whichever one the provider lists first.
            if (cursor != null && cursor.moveToFirst()) {
                String contactName = cursor.getString(
                        cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
                if (contactName == null) contactName = "";
                // On a match the photo URI is passed through as read and may be null, whereas the
                // no-match contact below uses an empty string.
                return new Contact(contactName.trim(),
                        formatPhoneNumber(number),
                        cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.PHOTO_URI)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally also covers the early return inside the try block.
            if (cursor != null) cursor.close();
        }
        return new Contact("", formatPhoneNumber(number), "");
    }

    /**
     * Find a contact in the list by comparing with phone number.
     *
     * @param contactList The contact list.
     * @param number      The number to search.
     * @return The matched contact. If no contact matched than an empty contact will returned with
     * only phone number.
     */
    public static Contact findContactInList(@NonNull List<Contact> contactList, String number) {
        for (Contact contact : contactList) {
            // PhoneNumberUtils.compare tolerates formatting differences, so a formatted list entry
            // can match a raw number. The first match wins, and the list's own object is returned.
            if (PhoneNumberUtils.compare(number, contact.getNumber())) {
                return contact;
            }
        }
        return new Contact("", formatPhoneNumber(number), "");
    }

    /**
     * Load list of contacts from the phone's database.
     *
     * @param context The context.
     * @param asyncTask The AsyncTask object to verify cancellation.
     * @return List of contact.
     */
    public static List<Contact> loadContacts(@NonNull Context context, AsyncTask asyncTask) {
        // Rows are added in provider order. A contact with several numbers gives one entry per
        // number, and nothing is de-duplicated.
        List<Contact> contactList = new ArrayList<>();
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER,
                    Phone.PHOTO_URI};
            cursor = cr.query(Phone.CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int contactNameIdx = cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME);
                int contactNumberIdx = cursor.getColumnIndexOrThrow(Phone.NUMBER);
                int contactPhotoIdx = cursor.getColumnIndexOrThrow(Phone.PHOTO_URI);

                while (cursor.moveToNext()) {
                    // Checked once per row, so a cancelled task stops early and returns the rows
                    // gathered so far.
                    if (asyncTask.isCancelled()) break;
                    // Every non-digit is stripped before formatting, so "+1 (212) 555-0100"
                    // becomes "12125550100", losing the leading plus sign too. A row whose number
                    // has no digits at all is skipped.
                    String number = cursor.getString(contactNumberIdx).replaceAll("[^0-9]", "");
                    if (!TextUtils.isEmpty(number)) {
                        String contactName = cursor.getString(contactNameIdx);
                        if (contactName == null) contactName = "";
                        contactList.add(new Contact(contactName.trim(), formatPhoneNumber(number),
                                cursor.getString(contactPhotoIdx)));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a row whose number is null, ends the loop here, and the
            // partial list is still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return contactList;
    }

    /**
     * Load list of contacts asynchronously.
     *
     * @param context The context.
     * @param callback The callback to deliver the result.
     * @return The executed task. Can be used to cancel the task at any time.
     */
    @SuppressLint("StaticFieldLeak")
    public static AsyncTask<Void, Void, List<Contact>> loadContactsAsync(
            @NonNull final Context context, final ResultCallback<List<Contact>> callback) {
        // Runs on AsyncTask's default executor. The task passes itself to loadContacts, so calling
        // cancel() on the returned task is noticed between rows.
        return new AsyncTask<Void, Void, List<Contact>>() {
            @Override
            protected List<Contact> doInBackground(Void... voids) {
                return loadContacts(context, this);
            }

            public void deliverResult(List<Contact> data) {
                // Calls onPostExecute directly, so a cancelled task reaches the callback through
                // the same null-to-empty-list path.
                onPostExecute(data);
            }

            @Override
            protected void onPostExecute(List<Contact> contacts) {
                // A null result becomes an empty list, so the callback never receives null. With a
                // null callback the result is simply dropped.
                if (callback != null) callback.onResult(contacts != null ?
                        contacts : Collections.<Contact>emptyList());
            }

            // A cancelled load still delivers what was loaded so far
            @Override
            protected void onCancelled(List<Contact> contacts) {
                deliverResult(contacts);
            }
        }.execute();
    }
}
