/*
 * Sends a short "ready" mail for each file-ready notice request queued to this worker. At client
 * init it looks up the SMTP host name in a notification properties file, searching the config
 * directory first and then the install's default_config directory. It builds one SendMails
 * instance from that name and reuses it for every request. _processRequest casts each request to
 * FileReadyNoticeRequest, sends the mail, and logs any failure rather than rethrowing it. If no
 * server could be set up, each request only logs a warning.
 */
package com.ibm.es.wc.smtp;

import com.ibm.es.crawler.utilities.logging.LogManager;
import com.ibm.es.crawler.utilities.logging.Logger;
import com.ibm.es.oss.BaseException;
import com.ibm.es.oss.ProductInfo;
import com.ibm.es.util.ExtendedProperties;
import com.ibm.es.util.SendMails;
import com.ibm.es.wc.Ant;
import com.ibm.es.wc.WebCrawlerException;
import com.ibm.es.wc.err.OperationFailedException;
import com.ibm.es.wc.err.adm.OpCompletedNotice;
import com.ibm.es.wc.err.smtp.SendMailException;
import com.ibm.es.wc.req.WCRequest;
import com.ibm.es.wc.th.WCQRunnableImpl;

import java.io.File;

public class WCMailer extends WCQRunnableImpl
{

  private static Logger logger = LogManager.instance().getLogger(WCMailer.class);
  public static final String s_agent = "Mailer";

  /**
   * _clientInit calls _setQueueSizes again, this time with the single size 10.
   */
  public WCMailer() throws WebCrawlerException { super(s_agent); _setQueueSizes(new int[] { 10, 5 }); }
    
  /*****************************************************************************
  * _clientInit hook
  *****************************************************************************/

  public void _clientInit() throws Exception {
    _setQueueSizes(new int[] { 10 });
    // Setup failures are never thrown from here. They leave m_smtpServer null, so every later
    // request takes the warning branch in _processRequest.
    _initSMTPServer();
    _assignThread("Ant", s_agent);
    } 

  /******************************************************
  * _processRequest - send a "file ready" notice by mail
  ******************************************************/

  protected void _processRequest(WCRequest r) throws Exception
    {FileReadyNoticeRequest req = (FileReadyNoticeRequest) r;
    if (m_smtpServer == null)
      {
      logger.warn(new OperationFailedException(
        1073743411, "send mail: no server").getCrawlerMessage());
      }
    else
      {try
        {String from = "crawler@" + m_smtpServer.getSmtpHostName();
        // The same text goes in both of the first two arguments of send. For example, path
        // /data/x.csv gives "/data/x.csv ready", sent from "crawler@" plus the server's host name.
        String message = req.m_pathname + " ready";
        // The sub run levels around send show whether the worker is still inside the send or past
        // it.
        _setSubRunLevel("Sending");
        m_smtpServer.send(message, message, from, req.m_emailAddress);
        _setSubRunLevel("Sent");
        }
        
      catch (BaseException e)
        {_setSubRunLevel("Logging");
        SendMailException se = new SendMailException(1073743411, e, req.m_emailAddress);
        logger.error(se.getCrawlerMessage());
        // Only BaseException failures are also added to the Ant status messages. Other exceptions
        // are only logged.
        Ant.instance().getAntStatus().addMessageStatus(se);
        _setSubRunLevel("Logged");
        }

      catch (Exception e)
        {_setSubRunLevel("Logging");
        SendMailException sme = new SendMailException(1073743411, e, req.m_emailAddress);
        logger.error(sme.getCrawlerMessage());
        _setSubRunLevel("Logged");
        }
      }
    }

  /**
   * Stays null until _initSMTPServer finds a host name.
   */
  private SendMails m_smtpServer;
  public static final String S_NOTIFICATION_FILENAME = "system.notification.ini";
  public static final String S_SMTP_SERVER_HOSTNAME = "smtp.server";
  public static final int S_IS_UNINIT = 0;
  public static final int S_IS_INIT_OKAY = 1;
  public static final int S_IS_INIT_FAILED = 2;

  /*****************************************************
  * _initSMTPServer - read the SMTP server name from the
  * notification file and create the mailer interface
  *****************************************************/

  private void _initSMTPServer()
    {String m = "SMTP init";
    // After one finished attempt the state is OKAY or FAILED, never UNINIT again. Later calls do
    // nothing, so a failed lookup is not retried.
    if (m_smtpServer == null && m_smtpServerInitState == S_IS_UNINIT)
      {String[] configdirs = null;
      try
        {configdirs = new String[] {
          ProductInfo.getConfigDirectory(),
          ProductInfo.getInstallDirectory() + File.separator + "default_config"};
        }
      
      catch (Exception e)
        {m_smtpServerInitState = S_IS_INIT_FAILED;
        // configdirs stays null here, so the loop below is skipped and the "get server name"
        // warning follows.
        logger.warn(new OperationFailedException(
          1073743412, m + ": get dir names", e).getCrawlerMessage());
        }

      // first config directory holding the notification file wins
      File f = null;
      String s = null;
      // The first directory whose file exists and has the smtp.server key wins. A missing file, a
      // missing key, or any exception while reading falls through to the next directory.
      for (int i = 0; s == null && configdirs != null && i < configdirs.length; i++)
        {
        try
          {f = new File(configdirs[i] + File.separator + S_NOTIFICATION_FILENAME);
          if (f.exists() == true)
            {
            ExtendedProperties eps = new ExtendedProperties(f.getPath());
            s = eps.getProperty(S_SMTP_SERVER_HOSTNAME);
            }              
          }
        catch (Exception e) {}
        }

      if (s == null)
        {m_smtpServerInitState = S_IS_INIT_FAILED;
        logger.warn(new OperationFailedException(
          1073743412, m + ": get server name").getCrawlerMessage());
        }
        
      if (s != null)
        m_smtpServer = new SendMails(s);
  
      if (m_smtpServer != null)
        {m_smtpServerInitState = S_IS_INIT_OKAY;
        logger.info(new OpCompletedNotice(1073743412, m).getCrawlerMessage());
        }
      }
    }

  /**
   * Holds one of S_IS_UNINIT, S_IS_INIT_OKAY or S_IS_INIT_FAILED.
   */
  private int m_smtpServerInitState = S_IS_UNINIT;

  /***************************************************************
  * REQUEST OBJECT 
  ***************************************************************/

  public static class FileReadyNoticeRequest extends WCRequest
    {public String m_emailAddress;
    public String m_pathname;
    /**
     * getHandlerClass ties this request to WCMailer, whose _processRequest casts to this type.
     */
    public FileReadyNoticeRequest(String pathname, String emailAddress) {m_pathname = pathname; m_emailAddress = emailAddress;}
    public String toString() {return "FRNR: path=" + m_pathname + ", email=" + m_emailAddress;}
    public Class getHandlerClass() {return WCMailer.class;}
    }

  }
