/*
 * One Robolectric test of the feedback form, opened from the main screen against a local
 * MockWebServer. The server's URL goes into preferences, and the cached FeedbackApi client is
 * dropped so it is built again against that URL. The form checks its fields one per tap, in the
 * order feedback, name, email, and marks only the first empty one. The first post meets a server
 * error and the second is answered, so the test sees both the failure toast and the thank-you
 * dialog.
 */
package com.ralroza.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ralroza.callrecorder.activity.MainActivity;
import com.ralroza.callrecorder.activity.PermissionsActivity;
import com.ralroza.callrecorder.activity.SplashActivity;
import com.ralroza.feedback.FeedbackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import app.callrecorder.core.AppPreferences;
import app.lib.feedback.FeedbackApi;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Feedback is refused while a field is empty, then posted (to a local server) and thanked for. */
public class FeedbackTest extends AppTest {
    @Test
    public void emptyFieldsRefusedOneAtATimeThenFeedbackPostedAndThanked() throws Exception {
        MockWebServer server = new MockWebServer();
        // The queue is answered in order: the first request gets 500 and the second gets the
        // default 200.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse());
        server.start();
        AppPreferences.putString("feedback_base_url", server.url("/api/").toString());
        // A retrofit kept from an earlier test would still point at an old URL, so it is cleared
        // after the new one is stored.
        FeedbackApi.retrofit = null;
        grantAll();
        SplashActivity splash = follow(start(PermissionsActivity.class), SplashActivity.class);
        splash.findViewById(R.id.btn_cancel).performClick();
        MainActivity main = follow(splash, MainActivity.class);
        main.findViewById(R.id.pref_send_feedback).performClick();
        FeedbackActivity feedback = follow(main, FeedbackActivity.class);
        String empty = feedback.getString(R.string.not_be_empty);
        TextInputLayout text = feedback.findViewById(R.id.til_feedback);
        TextInputLayout name = feedback.findViewById(R.id.til_name);
        TextInputLayout email = feedback.findViewById(R.id.til_email);

        feedback.findViewById(R.id.fab).performClick();
        // Only the first empty field gets an error, and the later ones stay clear until they are
        // reached.
        assertEquals(empty, text.getError());
        assertNull(name.getError());
        text.getEditText().setText("Works well");
        feedback.findViewById(R.id.fab).performClick();
        assertEquals(empty, name.getError());
        assertNull(email.getError());
        name.getEditText().setText("Ann");
        feedback.findViewById(R.id.fab).performClick();
        assertEquals(empty, email.getError());
        // No request leaves while any field is empty.
        assertEquals(0, server.getRequestCount());
        email.getEditText().setText("ann@example.test");
        feedback.findViewById(R.id.fab).performClick();
        // The server fails: the user is told, and the feedback stays to be sent again.
        server.takeRequest(10, TimeUnit.SECONDS);
        RecordingServiceTest.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(feedback.getString(R.string.msg_feedback_not_sent), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // The dialog shown before the resend is kept, so the wait below ends only when a new
        // dialog, the thank-you, appears.
        android.app.Dialog earlier = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.fab).performClick();

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        RecordingServiceTest.await(() -> ShadowDialog.getLatestDialog() != earlier);
        server.shutdown();
        assertEquals("/api/feedback", request.getPath());
        // The form-encoded body is decoded first. Name and email lead and the feedback comes last,
        // and any fields between them are not checked.
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(body.startsWith("name=Ann&email=ann@example.test&"));
        assertTrue(body.endsWith("&feedback=Works well"));
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(feedback.getString(R.string.thank_you_for_your_feedback),
                ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        // OK on the thank-you dialog is what finishes the form.
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(feedback.isFinishing());
    }
}
