/*
 * Holds dates from remote JSON, mapped by Gson through the serialized names, that switch features
 * on once they have passed. isAdsEnabled and isBillingSupported each compare one of these dates
 * with the current time.
 */
package app.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdsConfig {
    @SerializedName("dateShowAds")
    public String dateShowAds;

    @SerializedName("dateShowMoreApps")
    public String dateShowMoreApps;

    @SerializedName("dateShowOther")
    public String dateShowOther;

    public AdsConfig(String dateShowAds, String dateShowMoreApps, String dateShowOther) {
        this.dateShowAds = dateShowAds;
        this.dateShowMoreApps = dateShowMoreApps;
        this.dateShowOther = dateShowOther;
    }

    // Unparsable dates count as already passed.
    public boolean isDatePassed(String date) {
        // The pattern is day, month and four-digit year with no separators; the parsed time is
        // midnight in the default zone, so a date counts as passed from the start of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        try {
            return sdf.parse(date).before(new Date());
        } catch (Exception e) {
            // Also covers a null date, because parse throws on null, so a missing field turns the
            // feature on.
            return true;
        }
    }

    public boolean isAdsEnabled() {
        return isDatePassed(dateShowAds);
    }

    /**
     * Driven by dateShowOther, not by a billing-specific date.
     */
    public boolean isBillingSupported() {
        return isDatePassed(dateShowOther);
    }

    @NonNull
    @Override
    public String toString() {
        return "AdsConfig{" +
                "dateShowAds='" + dateShowAds + '\'' +
                ", dateShowMoreApps=" + dateShowMoreApps +
                ", dateShowOther=" + dateShowOther +
                '}';
    }
}
