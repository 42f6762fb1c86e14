/*
 * Builds and sends one plain-text mail about an event on a document class. The constructor only
 * captures the event, object id, object type and user name; run, on the thread that start()
 * begins, calls send. send looks up the class name, gathers the group addresses and mails them all
 * in one message through the SMTP host read from EnvironmentBean. Any exception thrown anywhere in
 * send ends as one warning log record, and no retry follows.
 */
package com.torretro.dms.manager;

import com.torretro.dms.data.NotificationEvent;
import com.torretro.dms.dataaccess.DocumentClassDAO;
import com.torretro.dms.db.DBConnection;
import com.torretro.dms.util.EnvironmentBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails an event on a document class to the email of every group with rights on the class.
 * start() sends on its own thread, so the page does not wait; a failed send is only logged.
 */
public class NotificationManager extends Thread {
	private static final Logger kLogger = Logger.getLogger("com.torretro.dms.manager");

	private final NotificationEvent event;

	private final short objectId;

	private final String objectType;

	private final String userName;

	public NotificationManager(NotificationEvent event, short objectId, String objectType, String userName) {
		this.event = event;
		this.objectId = objectId;
		this.objectType = objectType;
		this.userName = userName;
	}

	@Override
	public void run() {
		try {
			send();
		} catch (Exception e) {
			kLogger.log(Level.WARNING, "Notification mail not sent: " + event.getDescription(), e);
		}
	}

	private void send() throws Exception {
		// The class is looked up first, so a failed lookup ends the send before the database query
		// or any mail work.
		String className = DocumentClassDAO.getInstance().readDocumentClassById(objectId).getClassName();
		ArrayList<InternetAddress> recipients = new ArrayList<InternetAddress>();
		try (Connection con = DBConnection.getConnection()) {
			// DISTINCT makes two groups that share one address yield that address once; ACL > 0
			// keeps only groups with at least one permission bit set on this object.
			try (PreparedStatement ps = con.prepareStatement("SELECT DISTINCT G.GROUPEMAIL FROM ACCESSCONTROL A, USERGROUPS G"
					+ " WHERE A.GROUPID=G.GROUPID AND A.OBJECTID=? AND A.OBJECTTYPE=? AND A.ACL > 0")) {
				ps.setInt(1, objectId);
				ps.setString(2, objectType);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						String email = rs.getString(1);
						// Blank or null addresses are skipped; a malformed one makes the
						// InternetAddress constructor throw, which aborts the whole send.
						if (email != null && email.trim().length() > 0)
							recipients.add(new InternetAddress(email.trim()));
					}
				}
			}
		}
		// With no recipients the method returns before reading any settings or contacting SMTP.
		if (recipients.isEmpty())
			return;
		EnvironmentBean eb = EnvironmentBean.getInstance();
		// SMTPHost is "host" or "host:port"
		String host = eb.getString("SMTPHost").trim();
		Properties props = new Properties();
		// The last colon splits host and port, e.g. "smtp.local:2525" gives host "smtp.local" and
		// port "2525"; a colon at index 0 is not split.
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			props.put("mail.smtp.port", host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		props.put("mail.smtp.host", host);
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(eb.getString("SMTPFrom")));
		message.setRecipients(Message.RecipientType.TO, recipients.toArray(new InternetAddress[0]));
		message.setSubject(event.getDescription() + " in " + className);
		message.setText("Event: " + event.getDescription() + "\nDocument class: " + className
				+ "\nUser: " + userName + "\n");
		// Blocks this notification thread, not the caller of start(), until the SMTP exchange ends
		// or fails.
		Transport.send(message);
	}
}
