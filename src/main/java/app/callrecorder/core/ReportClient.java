/*
 * Supplies a Retrofit service for a form-encoded POST whose target URL is given on each call, plus
 * a checksum string to send with it. getAppChecksum joins, as lowercase hex, the digest of the
 * package name followed by the digest of each signing certificate. The Retrofit instance is built
 * lazily on first use and shared after that.
 */
package app.callrecorder.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.callrecorder.util.DurationFormatter;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class ReportClient {
    public static Retrofit retrofit;

    /**
     * The package-name digest is appended before the signature lookup, so if that lookup fails the
     * result still holds the package-name part. "%02x" keeps each byte two characters wide.
     */
    public static String getAppChecksum(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            byte[] digest;
            digest = DurationFormatter.digest(context.getPackageName().getBytes());
            for (byte b1 : digest) {
                stringBuilder.append(String.format("%02x", b1));
            }

            Signature[] sigs = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature sig : sigs) {
                digest = DurationFormatter.digest(sig.toByteArray());
                for (byte b : digest) {
                    stringBuilder.append(String.format("%02x", b));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static ReportService getReportService() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://softhouse.example/api/")
                    .build();
        }
        return retrofit.create(ReportService.class);
    }

    public interface ReportService {
        @FormUrlEncoded
        @POST
        Call<Void> postReport(@Url String url,
                                 @Field("email") String email,
                                 @Field("app") String appName,
                                 @Field("action") String action,
                                 @Field("content") String content,
                                 @Field("checksum") String checksum);
    }
}
