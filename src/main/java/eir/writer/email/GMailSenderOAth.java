/*
 * Builds a new mail session on each call from the properties set here, addresses a UTF-8 text
 * message from the sending user to the parsed recipients and submits it over one SMTP connection.
 */
package eir.writer.email;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail through Gmail's SMTP submission server (STARTTLS), authenticated by SASL
 * XOAUTH2 with an OAuth2 token. The mail.smtp.host and mail.smtp.port system properties, when set,
 * name another server.
 */
public class GMailSenderOAth {
	private final String user;
	private final String token;

	public GMailSenderOAth(String user, String token) {
		this.user = user;
		this.token = token;
	}

	public synchronized void sendEmail(String recipient, String subject, String body) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
		Session session = Session.getInstance(props);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(user));
		// A comma-separated recipient string gives several To addresses; a malformed one throws
		// AddressException.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");

		Transport transport = session.getTransport("smtp");
		try {
			// With the XOAUTH2 mechanism the token is passed where a password would go.
			transport.connect(user, token);
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			// Closing in finally releases the connection even when connect or sendMessage throws;
			// the exception still reaches the caller.
			transport.close();
		}
	}
}
