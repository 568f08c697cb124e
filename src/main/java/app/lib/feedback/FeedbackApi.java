/*
 * Retrofit client for the feedback form. getService builds one shared Retrofit on first use and
 * returns a FeedbackService, whose sendFeedback posts six form fields to the "feedback" path under
 * the base URL.
 */
package app.lib.feedback;

import app.promo.RemoteConfigHelper;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Posts the feedback form to the feedback service, whose base URL comes from remote config.
 */
public class FeedbackApi {
    public static Retrofit retrofit;

    /**
     * Created lazily once and shared through the static field. No converter is added, so the
     * fields go as plain form strings and the reply is read as Void.
     */
    public static FeedbackService getService() {
        // The base URL is read only on this first call, so a later change to feedback_base_url is
        // not seen while the process lives. Retrofit rejects a base URL whose path does not end in
        // "/".
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(RemoteConfigHelper.getFeedbackBaseUrl())
                    .build();
        }
        // The returned Call sends nothing until the caller executes or enqueues it.
        return retrofit.create(FeedbackService.class);
    }

    public interface FeedbackService {
        @FormUrlEncoded
        @POST("feedback")
        Call<Void> sendFeedback(@Field("name") String name,
                                @Field("email") String email,
                                @Field("device") String device,
                                @Field("app_name") String appName,
                                @Field("package_name") String packageName,
                                @Field("feedback") String feedback);
    }
}
