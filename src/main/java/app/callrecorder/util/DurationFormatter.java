/*
 * Stateless static helpers: two turn millisecond counts into clock text, one stamps the current
 * time, and one hashes bytes. Nothing is cached or shared, so each call stands alone on any
 * thread.
 */
package app.callrecorder.util;

import android.text.format.DateUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static text helpers: times in milliseconds for the player and the record list, the current date
 * in a pattern, and the digest behind the hex fingerprints of OtpClient and ReportClient.
 */
public class DurationFormatter {

    /**
     * Player time, minutes and seconds with two digits each, e.g. 65000 gives "01:05"; an hour
     * or more adds the hours in front, e.g. 3725000 gives "1:02:05".
     */
    public static String format(long millis) {
        // Integer division drops the sub-second part, so 65999 is treated as 65 seconds and also
        // gives "01:05". Digits follow the device locale, unlike formatCurrentTime.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Length of a recording as the list row shows it, in the platform's elapsed-time form, e.g.
     * 65000 gives "01:05".
     */
    public static String formatDuration(long millis) {
        // Also truncates to whole seconds. At an hour or more, the platform adds the hours field
        // itself.
        return DateUtils.formatElapsedTime(millis / 1000);
    }

    /**
     * The current local date and time in the given SimpleDateFormat pattern, with Western digits,
     * e.g. "yyyy" gives the year for the MP3 tag.
     */
    public static String formatCurrentTime(String pattern) {
        // A new SimpleDateFormat is made on each call because that class keeps mutable state and
        // must not be shared between threads.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    /**
     * SHA-1 of the bytes, the 20-byte fingerprint that signing certificates are known by.
     */
    public static byte[] digest(byte[] bytes) throws NoSuchAlgorithmException {
        // Throws NoSuchAlgorithmException if no installed provider offers SHA-1, and leaves that
        // checked exception to the caller.
        return MessageDigest.getInstance("SHA-1").digest(bytes);
    }
}
