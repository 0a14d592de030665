/*
 * Holds one static JavaMail session, which configureMailAccount builds from the system properties,
 * so mail.smtp settings apply, with an authenticator for the given address and password. sendEmail
 * builds each message on whichever session was configured last, so configureMailAccount must run
 * first.
 */
package venice.comms;

import java.io.*;

import javax.mail.*;
import javax.mail.internet.*;

public class MailUtilities {

    private static Session session;

    /** Keeps a session that logs in as address; with check, says whether that works. */
    public static boolean configureMailAccount(final String address, final String password, boolean check) {
        session = Session.getInstance(System.getProperties(), new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(address, password);
            }
        });
        // The session is kept even when this test connect fails, so a later send still uses it.
        if (check) {
            try (Transport transport = session.getTransport("smtp")) {
                transport.connect();
            } catch (MessagingException e) {
                return false;
            }
        }
        return true;
    }

    public static void sendEmail(String from, String to, String header, String headerVal, String subject,
            String text, File attachment) throws MessagingException, IOException {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(from);
        message.setRecipients(MimeMessage.RecipientType.TO, to);
        message.setSubject(subject);
        message.setHeader(header, headerVal);
        MimeBodyPart body = new MimeBodyPart();
        body.setText(text);
        MimeBodyPart file = new MimeBodyPart();
        file.attachFile(attachment);
        // The text part is first and the attachment second, so readers find the file at body part
        // index 1.
        message.setContent(new MimeMultipart(body, file));
        Transport.send(message);
    }
}
