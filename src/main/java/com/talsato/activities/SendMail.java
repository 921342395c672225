/*
 * Sends one mail on the task's background thread. It builds an SMTP session with authentication
 * and STARTTLS, logs in with Config.EMAIL and Config.PASSWORD, and sends a UTF-8 subject and body
 * to the given address. The outcome is only logged; the task returns null, so callers get no
 * result.
 */
package com.talsato.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talsato.Util.Config;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain text mail from Config.EMAIL in the background. The SMTP server is read from the
 * talsato.smtp.host and talsato.smtp.port settings (smtp.gmail.com:587 by default).
 */
public class SendMail extends AsyncTask<Void, Void, Void> {

    private final String email;
    private final String subject;
    private final String message;

    /**
     * The recipient is parsed only when the task runs. A malformed address therefore surfaces as a
     * logged MessagingException, not here.
     */
    public SendMail(Context context, String email, String subject, String message) {
        this.email = email;
        this.subject = subject;
        this.message = message;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Properties props = new Properties();
        // The system properties are read again each time the task runs, so a change applies to
        // later sends.
        props.put("mail.smtp.host", System.getProperty("talsato.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", System.getProperty("talsato.smtp.port", "587"));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");

        // JavaMail asks this authenticator for the credentials when Transport connects.
        Session session = Session.getInstance(props, new javax.mail.Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(Config.EMAIL, Config.PASSWORD);
            }
        });

        try {
            MimeMessage mm = new MimeMessage(session);
            mm.setFrom(new InternetAddress(Config.EMAIL));
            mm.addRecipient(Message.RecipientType.TO, new InternetAddress(email));
            mm.setSubject(subject, "UTF-8");
            mm.setText(message, "UTF-8");
            // Opens the connection, sends and closes it, blocking this background thread. Any
            // connection, login or address failure goes to the catch below and is only logged.
            Transport.send(mm);
            Log.e("SendMail", "sent to " + email);
        } catch (MessagingException e) {
            Log.e("SendMail", e.toString());
        }
        return null;
    }
}
