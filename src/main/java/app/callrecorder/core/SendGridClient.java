/*
 * Models the JSON body of a SendGrid mail/send request and builds the Retrofit service that posts
 * it with an Authorization header. MailRequest builds the nested structure at construction: one
 * personalization with one recipient (the stored security email), a sender named after the app,
 * the reset-password subject, and one HTML content part carrying the stored verification code.
 * Gson writes each field under its SerializedName key, so renaming a Java field leaves the payload
 * unchanged, but changing a key changes it. Retrofit is created on first use with a base URL from
 * RemoteConfigHelper and reused afterward.
 */
package app.callrecorder.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralroza.callrecorder.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.promo.RemoteConfigHelper;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class SendGridClient {
    public static Retrofit retrofit;

    /**
     * The base URL is read only when the shared Retrofit is first built; later calls reuse it
     * whatever the config holds then.
     */
    public static SendGridService getSendGridService() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(RemoteConfigHelper.getSendgridBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(SendGridService.class);
    }

    /**
     * One addressee in a personalization's "to" list. MailRequest passes a null name, and Gson
     * leaves null fields out of the JSON by default.
     */
    public static class Recipient {
        @SerializedName("email")
        public String email;

        @SerializedName("name")
        public String name;

        public Recipient(String email, String name) {
            this.email = email;
            this.name = name;
        }

        @Override
        @NonNull
        public String toString() {
            return "To{" +
                    "email='" + email + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    public static class Personalization {

        /**
         * Starts null, which Gson leaves out of the JSON; MailRequest replaces it with a
         * one-element list.
         */
        @SerializedName("to")
        public List<Recipient> recipients = null;

        @Override
        @NonNull
        public String toString() {
            return "Personalization{" +
                    "to=" + recipients +
                    '}';
        }
    }

    public static class Sender {
        @SerializedName("email")
        public String email;

        @SerializedName("name")
        public String name;

        public Sender(String email, String name) {
            this.email = email;
            this.name = name;
        }

        @Override
        @NonNull
        public String toString() {
            return "From{" +
                    "email='" + email + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * type is a MIME type; MailRequest uses text/html, so the value string is sent as markup.
     */
    public static class Content {
        @SerializedName("type")
        public String type;

        @SerializedName("value")
        public String value;

        public Content(String type, String value) {
            this.type = type;
            this.value = value;
        }

        @Override
        @NonNull
        public String toString() {
            return "Content{" +
                    "type='" + type + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    public static class MailRequest {

        @SerializedName("personalizations")
        public List<Personalization> personalizations = new ArrayList<>();

        @SerializedName("from")
        public Sender from;

        @SerializedName("subject")
        public String subject;

        @SerializedName("content")
        public List<Content> content;

        /**
         * Reads AppPreferences at construction, so the verification code must be stored before
         * this request is built. An empty stored email yields an empty recipient address.
         */
        public MailRequest(@NonNull Context context) {
            Personalization personalization = new Personalization();
            personalization.recipients = new ArrayList<>();
            personalization.recipients.add(new Recipient(AppPreferences.getString("security_email", ""), null));
            personalizations.add(personalization);

            from = new Sender("support@softhouse.example", context.getString(R.string.app_name));

            subject = context.getString(R.string.reset_password);

            content = new ArrayList<>();
            content.add(new Content("text/html", context.getString(R.string.reset_password_mail_content,
                    AppPreferences.getString("verification_code", ""))));
        }

        @Override
        @NonNull
        public String toString() {
            return "EmailModel{" +
                    "personalizations=" + personalizations +
                    ", from=" + from +
                    ", subject='" + subject + '\'' +
                    ", content=" + content +
                    '}';
        }
    }

    /**
     * token is sent as the Authorization header exactly as given, so callers pass the complete
     * header value.
     */
    public interface SendGridService {
        @POST("mail/send")
        Call<Void> sendMail(@Header("Authorization") String token, @Body MailRequest mailRequest);
    }
}
