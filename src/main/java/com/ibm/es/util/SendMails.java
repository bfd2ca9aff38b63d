/*
 * Builds one plain-text message per send call and hands it to JavaMail's Transport, on a new
 * session whose settings are the system properties plus the configured host. A MessagingException,
 * including one for a malformed address, becomes a BaseException naming the recipients.
 */
package com.ibm.es.util;

import com.ibm.es.oss.BaseException;

import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain text mails through an SMTP server. The port is the mail package's setting
 * mail.smtp.port (a system property), 25 when it is not set.
 */
public class SendMails
{
  public SendMails(String smtpHost)
  {
    m_smtpHost = smtpHost;
  }

  public String getSmtpHostName()
  {
    return m_smtpHost;
  }

  public void send(String subject, String body, String from, String to) throws BaseException
  {
    Properties props = new Properties();
    // Copying the system properties lets mail.smtp settings such as the port reach the session.
    props.putAll(System.getProperties());
    // Set after the copy, so the constructor's host wins over a mail.smtp.host system property.
    props.put("mail.smtp.host", m_smtpHost);
    try {
      MimeMessage msg = new MimeMessage(Session.getInstance(props));
      msg.setFrom(new InternetAddress(from));
      // to may hold several comma-separated addresses, which InternetAddress.parse splits.
      msg.setRecipients(javax.mail.Message.RecipientType.TO, InternetAddress.parse(to));
      msg.setSubject(subject);
      msg.setText(body);
      // Connection and delivery failures surface here as MessagingException.
      Transport.send(msg);
    } catch (MessagingException e) {
      BaseException be = new BaseException(S_FUNCTION_ID, S_MSG_SEND_FAILED, e);
      be.getErrorMessage().addArgument(to);
      throw be;
    }
  }

  private final String m_smtpHost;

  private static final int S_FUNCTION_ID = 0x18000005;
  private static final int S_MSG_SEND_FAILED = 0x18000501;
}
