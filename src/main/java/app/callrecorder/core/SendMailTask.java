/*
 * Sends the reset-password email over SMTP on a background thread and reports success or failure
 * on the main thread. The constructor captures the app name, the stored security email, the
 * subject, and the HTML body with the stored verification code, so the message reflects
 * preferences at construction rather than at execution. doInBackground builds a JavaMail session
 * that uses SSL and authenticates with credentials from RemoteConfigHelper, sends one message, and
 * turns any exception into false. onPostExecute passes that boolean to the optional MailListener.
 */
package app.callrecorder.core;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.ralroza.callrecorder.R;

import java.util.Properties;

import app.promo.RemoteConfigHelper;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SendMailTask extends AsyncTask<Void, Void, Boolean> {
    public String appName, email, subject, body;
    public MailListener listener;

    public SendMailTask(@NonNull Context context, MailListener listener) {
        this.appName = context.getString(R.string.app_name);
        this.email = AppPreferences.getString("security_email", "");
        this.subject = context.getString(R.string.reset_password);
        this.body = context.getString(R.string.reset_password_mail_content,
                AppPreferences.getString("verification_code", ""));
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        Properties props = new Properties();
        props.put("mail.smtp.host", RemoteConfigHelper.getSmtpHost());
        // With this socket factory class, TLS starts at connect time on the SMTP port, so both port
        // settings must match.
        props.put("mail.smtp.socketFactory.port", RemoteConfigHelper.getSmtpPort());
        props.put("mail.smtp.socketFactory.class",
                "javax.net.ssl.SSLSocketFactory");
        // With auth set to true, the session asks the Authenticator below for credentials when it
        // connects.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", RemoteConfigHelper.getSmtpPort());

        try {
            Session mailSession = Session.getInstance(props,
                    new javax.mail.Authenticator() {
                        @Override
                        public PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(RemoteConfigHelper.getGsuitUsername(),
                                    RemoteConfigHelper.getGsuitPassword());
                        }
                    });

            MimeMessage message = new MimeMessage(mailSession);
            // The sender is the configured username, with the app name as its display name,
            // encoded as UTF-8.
            InternetAddress senderAddress = new InternetAddress(RemoteConfigHelper.getGsuitUsername(), appName, "utf-8");
            message.setFrom(senderAddress);
            InternetAddress receiverAddress = new InternetAddress(email);
            message.setRecipient(Message.RecipientType.TO, receiverAddress);
            message.setSubject(subject, "utf-8");
            // The "html" subtype sends the body as text/html in UTF-8.
            message.setText(body, "utf-8", "html");
            Transport.send(message);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (listener != null) {
            // A null result counts as failure, which also avoids unboxing a null Boolean.
            listener.onResult(result != null && result);
        }
    }

    public interface MailListener {
        void onResult(boolean isSuccess);
    }
}
