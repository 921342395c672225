// Stand-in for the BackgroundMail library: sends one mail over SMTP with JavaMail in a background thread.
package com.creativityapps.gmailbackgroundlibrary;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class BackgroundMail {

    public interface OnSuccessCallback {
        void onSuccess();
    }

    public interface OnFailCallback {
        void onFail();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private String username;
        private String password;
        private String mailto;
        private String subject;
        private String body;
        private OnSuccessCallback onSuccessCallback;
        private OnFailCallback onFailCallback;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder withUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder withPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder withMailto(String mailto) {
            this.mailto = mailto;
            return this;
        }

        public Builder withSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withBody(String body) {
            this.body = body;
            return this;
        }

        public Builder withOnSuccessCallback(OnSuccessCallback callback) {
            onSuccessCallback = callback;
            return this;
        }

        public Builder withOnFailCallback(OnFailCallback callback) {
            onFailCallback = callback;
            return this;
        }

        public void send() {
            final Handler main = new Handler(context.getMainLooper());
            new Thread(() -> {
                boolean sent;
                try {
                    Properties props = new Properties();
                    // The talsato.smtp.host and talsato.smtp.port system properties override the
                    // server in this stub, unlike the library, which sends through Gmail; without
                    // them smtp.gmail.com on port 587 is used.
                    props.put("mail.smtp.host", System.getProperty("talsato.smtp.host", "smtp.gmail.com"));
                    props.put("mail.smtp.port", System.getProperty("talsato.smtp.port", "587"));
                    props.put("mail.smtp.auth", "true");
                    props.put("mail.smtp.starttls.enable", "true");
                    Session session = Session.getInstance(props, new javax.mail.Authenticator() {
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(username, password);
                        }
                    });
                    MimeMessage message = new MimeMessage(session);
                    message.setFrom(new InternetAddress(username));
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailto));
                    message.setSubject(subject);
                    message.setText(body);
                    Transport.send(message);
                    sent = true;
                } catch (Exception e) {
                    Log.e("BackgroundMail", "send- " + e.toString());
                    sent = false;
                }
                final boolean ok = sent;
                main.post(() -> {
                    if (ok && onSuccessCallback != null) {
                        onSuccessCallback.onSuccess();
                    } else if (!ok && onFailCallback != null) {
                        onFailCallback.onFail();
                    }
                });
            }).start();
        }
    }
}
