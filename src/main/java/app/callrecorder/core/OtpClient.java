/*
 * Builds a Retrofit service for one JSON POST to forgot/otp, and the request body it sends. The
 * base URL is read from RemoteConfigHelper once, when the class is initialized. One Retrofit
 * instance is created lazily and shared by later calls. OtpRequest fills itself at construction:
 * the security email stored in AppPreferences, the app name, the reset-password strings with the
 * stored verification code inserted into the body text, the package name, and a colon-separated
 * hex fingerprint of the app's signing certificates.
 */
package app.callrecorder.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.NonNull;

import com.ralroza.callrecorder.R;
import com.google.gson.annotations.SerializedName;

import app.callrecorder.util.DurationFormatter;
import app.promo.RemoteConfigHelper;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class OtpClient {
    /**
     * Static final, so it is evaluated during class initialization; later changes in remote config
     * do not reach this class.
     */
    private static final String BASE_URL = RemoteConfigHelper.getOtpBaseUrl();

    public static Retrofit retrofit;

    /**
     * Builds the shared Retrofit on first call with a Gson converter, so OtpRequest goes out as
     * JSON under its SerializedName keys; every call creates a new service proxy from it.
     */
    public static OtpService getOtpService() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(OtpService.class);
    }

    public interface OtpService {
        @POST("forgot/otp")
        Call<Void> sendOtp(@Body OtpRequest request);
    }

    public static class OtpRequest {
        @SerializedName("email")
        public String email;

        @SerializedName("app_name")
        public String appName;

        @SerializedName("action")
        public String action;

        @SerializedName("content")
        public String content;

        @SerializedName("pack_name")
        public String packageName;

        @SerializedName("sha")
        public String sha;

        public OtpRequest(@NonNull Context context) {
            email = AppPreferences.getString("security_email", "");
            appName = context.getString(R.string.app_name);
            action = context.getString(R.string.reset_password);
            content = context.getString(R.string.reset_password_mail_content,
                    AppPreferences.getString("verification_code", ""));
            packageName = context.getPackageName();
            // packageName must already be assigned here, because computeSha looks the package up
            // by that field.
            sha = computeSha(context.getPackageManager());
        }

        /**
         * For each signing certificate, appends its digest as two-digit lowercase hex bytes
         * separated by colons; bytes 0x0A and 0xFF become "0a:ff". Several signatures are joined
         * with no separator between them. A failure is printed, and whatever was built so far is
         * returned, possibly empty.
         */
        public final String computeSha(PackageManager pacman) {
            StringBuilder result = new StringBuilder();
            try {
                PackageInfo info = pacman.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                Signature[] signatures = info.signatures;
                int length = signatures.length;
                for (int i = 0; i < length; i++) {
                    byte[] digest = DurationFormatter.digest(signatures[i].toByteArray());
                    for (int j = 0; j < digest.length; j++) {
                        String appendString = Integer.toHexString(digest[j] & 0xFF);
                        // Integer.toHexString drops a leading zero (0x0A gives "a"); the padding
                        // keeps every byte two characters wide.
                        if (appendString.length() == 1) result.append('0');
                        result.append(appendString);
                        if (j != (digest.length - 1)) result.append(":");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result.toString();
        }

        @Override
        @NonNull
        public String toString() {
            return "EmailModel{" +
                    "email='" + email + '\'' +
                    ", appName='" + appName + '\'' +
                    ", action='" + action + '\'' +
                    ", content='" + content + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", sha='" + sha + '\'' +
                    '}';
        }
    }
}
