/*
 * Keeps one process-wide SharedPreferences handle plus the preference key names and choice values
 * that the rest of the code compares against, all read from string resources. init must run before
 * any getter, setter or listener method, because each of them dereferences the static preferences
 * field directly. The null check means init runs its body once; a later call, even with another
 * context, changes nothing. RecordUtils, for example, reads the recording folder through getString
 * with PrefKeys.recordPath and falls back to PrefValues.defaultRecordPath.
 */
package app.callrecorder.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.ralroza.callrecorder.R;

@SuppressWarnings({"unused", "SameParameterValue"})
public class AppPreferences {
    // Null until init, so calling any accessor before then throws NullPointerException.
    public static SharedPreferences preferences;

    public static void init(@NonNull Context context) {
        if (preferences == null) {
            // The application context ties the handle to the app rather than to whichever Activity
            // called init first.
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

            // Keys
            PrefKeys.recordPath = context.getString(R.string.key_record_path);
            PrefKeys.callRecord = context.getString(R.string.key_call_record);
            PrefKeys.theme = context.getString(R.string.key_theme);

            // Advance Keys
            PrefKeys.increaseVolume = context.getString(R.string.key_increase_volume);
            PrefKeys.usageDiagnostics = context.getString(R.string.key_usage_diagnostics);
            PrefKeys.audioSource = context.getString(R.string.key_audio_source);
            PrefKeys.audioChannel = context.getString(R.string.key_audio_channel);
            PrefKeys.audioSampleRate = context.getString(R.string.key_audio_sample_rate);
            PrefKeys.audioBitRate = context.getString(R.string.key_audio_bit_rate);

            // Default Values
            PrefValues.defaultRecordPath =
                    Environment.getExternalStorageDirectory() + "/" + context.getPackageName();

            // Values
            PrefValues.valueRecordAll = context.getString(R.string.value_record_all);
            PrefValues.valueRecordIncoming = context.getString(R.string.value_record_incoming);
            PrefValues.valueRecordOutgoing = context.getString(R.string.value_record_outgoing);
            PrefValues.valueNoRecord = context.getString(R.string.value_no_record);
            PrefValues.valueRecordContacts = context.getString(R.string.value_record_contacts);

            PrefValues.valueThemeDark = context.getString(R.string.value_theme_dark);
            PrefValues.valueThemeLight = context.getString(R.string.value_theme_light);
            context.getString(R.string.value_theme_default);

            // Advance values
            PrefValues.valueAuto = context.getString(R.string.value_auto);
            PrefValues.valueMicrophone = context.getString(R.string.value_microphone);
            PrefValues.valueVoiceCall = context.getString(R.string.value_voice_call);
            PrefValues.valueVoiceRecognition = context.getString(R.string.value_voice_recognition);
            PrefValues.valueVoiceCommunication = context.getString(R.string.value_voice_communication);
            PrefValues.valueVoicePerformance = context.getString(R.string.value_voice_performance);
        }
    }

    // Returns def when the key is absent; a key that holds a non-string value makes
    // SharedPreferences throw ClassCastException.
    public static String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so an
        // immediate getString already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // SharedPreferences holds listeners only weakly, so the caller must keep its own reference or
    // the listener may silently stop being called.
    public static void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    // All keys are removed in one edit with a single apply; keys that are not present are ignored.
    public static void removeKeys(@NonNull String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys)
            editor.remove(key);

        editor.apply();
    }

    // Key names filled from resources by init; each stays null until then.
    public static class PrefKeys {
        public static String recordPath;
        public static String callRecord;
        public static String theme;

        // Advance keys
        public static String increaseVolume;
        public static String usageDiagnostics;
        public static String audioSource;
        public static String audioChannel;
        public static String audioSampleRate;
        public static String audioBitRate;
    }

    // Default and choice values filled by init; stored strings should be compared with these, not
    // with literals.
    public static class PrefValues {
        public static String defaultRecordPath;

        public static String valueRecordAll;
        public static String valueRecordIncoming;
        public static String valueRecordOutgoing;
        public static String valueRecordContacts;
        public static String valueNoRecord;

        public static String valueThemeDark;
        public static String valueThemeLight;

        // Advance preferences
        public static String valueAuto;
        public static String valueMicrophone;
        public static String valueVoiceCall;
        public static String valueVoiceRecognition;
        public static String valueVoiceCommunication;
        public static String valueVoicePerformance;
    }
}
