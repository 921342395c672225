// Stand-in for the mail server (SMTP) that SendMail and BackgroundMail send through: it takes every message and keeps it readable.
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Accepts SMTP sessions on a loopback port, one daemon thread per connection, and keeps each
 * message's text in messages and appends it to a file instead of delivering it.
 */
public class SmtpSink {

    /** The text (headers and body) of every message taken, oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private static ServerSocket socket;

    /** Listens on 127.0.0.1 (port 0 = a free one) once, and answers the port. */
    public static synchronized int start(int port) {
        if (socket == null) {
            try {
                socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Socket c = socket.accept();
                        Thread s = new Thread(() -> session(c), "smtp-session");
                        s.setDaemon(true);
                        s.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "smtp-sink");
            t.setDaemon(true);
            t.start();
        }
        return socket.getLocalPort();
    }

    public static int port() {
        return socket.getLocalPort();
    }

    static String file() {
        return System.getProperty("backend.mail", "target/mail-outbox.txt");
    }

    private static void session(Socket c) {
        try (Socket s = c) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.ISO_8859_1);
            say(out, "220 127.0.0.1 ESMTP");
            String from = "";
            List<String> to = new ArrayList<>();
            for (String line; (line = in.readLine()) != null; ) {
                String cmd = line.toUpperCase(Locale.ROOT);
                String[] words = line.trim().split(" +");
                if (cmd.startsWith("EHLO")) {
                    say(out, "250-127.0.0.1\r\n250-AUTH PLAIN LOGIN\r\n250 8BITMIME");
                } else if (cmd.startsWith("HELO")) {
                    say(out, "250 127.0.0.1");
                } else if (cmd.startsWith("AUTH LOGIN")) {
                    if (words.length < 3) {
                        say(out, "334 VXNlcm5hbWU6");
                        in.readLine();
                    }
                    say(out, "334 UGFzc3dvcmQ6");
                    in.readLine();
                    // Any credentials pass here, unlike a real SMTP server, which checks them and
                    // answers 535 when they are wrong.
                    say(out, "235 2.7.0 Authentication successful");
                } else if (cmd.startsWith("AUTH PLAIN")) {
                    if (words.length < 3) {
                        say(out, "334 ");
                        in.readLine();
                    }
                    say(out, "235 2.7.0 Authentication successful");
                } else if (cmd.startsWith("MAIL FROM:")) {
                    from = line.substring(10).trim();
                    to.clear();
                    say(out, "250 OK");
                } else if (cmd.startsWith("RCPT TO:")) {
                    to.add(line.substring(8).trim());
                    say(out, "250 OK");
                } else if (cmd.equals("DATA")) {
                    say(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder text = new StringBuilder();
                    for (String l; (l = in.readLine()) != null && !l.equals("."); ) {
                        text.append(l.startsWith(".") ? l.substring(1) : l).append('\n');
                    }
                    messages.add(text.toString());
                    Backend.append(file(), "==== mail from " + from + " to " + String.join(", ", to) + " ====\n" + text + "\n");
                    say(out, "250 OK: queued");
                } else if (cmd.equals("RSET") || cmd.equals("NOOP")) {
                    say(out, "250 OK");
                } else if (cmd.equals("QUIT")) {
                    say(out, "221 Bye");
                    return;
                } else {
                    say(out, "502 Command not implemented");
                }
            }
        } catch (IOException ignored) {
        }
    }

    private static void say(Writer out, String reply) throws IOException {
        out.write(reply + "\r\n");
        out.flush();
    }
}
