/*
 * Central source of string settings. initAds fills the static defaults object once from a bundled
 * JSON resource, and every getter then goes through getString, where a stored preference can
 * override it. Typed getters parse those strings with Gson or Long.parseLong, so a malformed value
 * fails when it is read. The pro purchase flag is kept separately in the default
 * SharedPreferences, and the class also has helpers for checking connectivity and opening the Play
 * Store.
 */
package app.promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import app.callrecorder.core.AppPreferences;
import app.model.AdsConfig;
import app.model.MoreApp;
import app.shared.promo.R;

/**
 * The app's remote configuration. Its values are the defaults shipped in
 * res/raw/remote_config_defaults.json (one string per key, as remote config keeps them); nothing
 * fetches newer ones. A string stored in the default SharedPreferences under the same key wins over
 * the shipped value, which is how runs and tests point the addresses the app posts to at this
 * machine. initAds must run, after AppPreferences.init, before any value is read.
 */
public class RemoteConfigHelper {
    /**
     * Starts as an empty object, so reads before initAds, or after a failed load, find no key and
     * fall back to the stored string or "".
     */
    public static JSONObject defaults = new JSONObject();

    /**
     * Loads the shipped defaults, then starts the AdMob and Audience Network SDKs.
     */
    public static void initAds(@NonNull Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.remote_config_defaults)) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // file as one token. An empty file makes next() throw; the catch prints a stack trace
            // and leaves defaults unchanged.
            defaults = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ad SDKs are started even when the defaults failed to load.
        MobileAds.initialize(context);
        AudienceNetworkAds.initialize(context);
    }

    /**
     * The stored string under key if there is one, else the shipped default, else "".
     */
    public static String getString(String key) {
        // optString gives "" for a missing key, so a key absent from both places comes back as ""
        // rather than null.
        return AppPreferences.getString(key, defaults.optString(key));
    }

    public static AdsConfig getAdsConfig(@NonNull Context context) {
        // Gson returns null for an empty string, so with no ads_config value the caller gets null
        // rather than an empty config.
        return new Gson().fromJson(getString("ads_config"), AdsConfig.class);
    }

    /**
     * Milliseconds that must pass after an interstitial closes before the next one is shown.
     */
    public static long getInterstitialFrequency(@NonNull Context context) {
        // Long.parseLong throws NumberFormatException for "" or any non-digit text. "30000" means
        // 30 seconds.
        return Long.parseLong(getString("interstitial_frequency"));
    }

    public static List<MoreApp> getMoreApps(@NonNull Context context) {
        // The anonymous TypeToken subclass keeps the List<MoreApp> element type, which Gson needs
        // to build MoreApp objects instead of maps.
        return new Gson().fromJson(getString("more_apps"), new TypeToken<List<MoreApp>>() {
        }.getType());
    }

    /**
     * Kept in preferences with no shipped default: false until BillingManager has verified a
     * purchase.
     */
    public static boolean isProVersionPurchased(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pro_version_purchased", false);
    }

    public static void setProVersionPurchased(@NonNull Context context, boolean purchased) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pro_version_purchased", purchased).apply();
    }

    public static boolean isNetworkConnected(@NonNull Context context) {
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The market scheme is tried first; the web page is the fallback when no app handles it.
     */
    public static void openPlayStore(@NonNull Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The full URL the report service is posted to.
     */
    public static String getReportUrl() {
        return getString("report_url");
    }

    /**
     * Sent unchanged as SendGrid's Authorization header, scheme prefix included.
     */
    public static String getSendgridBearer() {
        return getString("sendgrid_bearer");
    }

    public static String getSendgridBaseUrl() {
        return getString("sendgrid_base_url");
    }

    public static String getGsuitUsername() {
        return getString("gsuit_username");
    }

    public static String getGsuitPassword() {
        return getString("gsuit_password");
    }

    public static String getSmtpHost() {
        return getString("smtp_host");
    }

    public static String getSmtpPort() {
        // The port comes back as text, and parsing it is left to the caller.
        return getString("smtp_port");
    }

    public static String getOtpBaseUrl() {
        return getString("otp_base_url");
    }

    public static String getFeedbackBaseUrl() {
        return getString("feedback_base_url");
    }
}
