/*
 * Sends HTML e-mail with optional attachments through JavaMail. The public sendMail overloads fill
 * in the class defaults and pass everything to the full sendMail, which calls post and turns any
 * exception into a false result. sendMailThread runs the three-argument form on a new thread. post
 * reads the SMTP host, login and sender identity from the dvdt_params table through DBUtil on
 * every call, builds an authenticated session, assembles a multipart message and hands it to
 * Transport.send. main builds sample content and sends it with one attachment.
 */
package com.dravaza.util;

import com.dravaza.db.DBUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.apache.log4j.Logger;

/**
 * 網站共用元件
 * 封裝郵件送件元件
 *
 */
public class Mailer {
	/**
	 * 預設郵件伺服器
	 */
	public final static String DEFAULT_SMTP = "172.16.201.194";
	
	/**
	 * 預設郵件伺服器
	 */
	public final static String DEFAULT_POP3 = "172.16.201.194";
	
	/**
	 * 預設寄件者
	 */
	public final static String DEFAULT_FROM = "雲端影像調閱<admin@mail.example>";
	
	/**
	 * 測試收件者
	 */
	public final static String[] DEFAULT_TO = new String[] {"recipient@mail.example"};
	
    /**
     * 預設字集
     */
	public final static String DEFAULT_CHARSET = "UTF-8";
	
	/**
	 * 預設內容格式(text/plain || text/html)
	 */
	public final static String DEFAULT_CONTENTTYPE = "html";
	
	/**
     * 是否採用java郵件元件自身的除錯功能(所有寄信資訊會顯示在console screen)
     */
	public final static boolean DEFAULT_DEBUG = true;
    
	/**
	 * log4j紀錄器
	 */
    protected static Logger log = Logger.getLogger(Mailer.class);
    
    /**
     * 郵件傳送
     * @param sendMailSMTPServer smtp server位址
     * @param charset 內容字集
     * @param contentType 內容格式
     * @param debug 是否採用java郵件元件自身的除錯功能
     * @param sendMailFrom 寄件者
     * @param rec 收件者
     * @param sendMailSubject 郵件主旨
     * @param message 郵件內容
     * @param attachFileDataSource 郵件附加檔案
     * @return 執行結果
     */
    public static boolean sendMail(String sendMailSMTPServer, String charset, String contentType, boolean debug, String sendMailFrom, Object[] rec, String sendMailSubject, String message, DataSource[] attachFileDataSource) {
        // Starts true and only flips when post throws, so a false result can come from any step,
        // from the parameter lookups to the SMTP send; the exception itself is only printed to
        // standard error.
        boolean processedflag = true;
        try {
        	post(sendMailSMTPServer, charset, contentType, debug, sendMailFrom, rec, sendMailSubject, message, attachFileDataSource);
        } catch(Exception e) {
        	processedflag = false;
        	e.printStackTrace();
        }
        return processedflag;
    }
    
    /**
     * Keeps the caller's sender argument but uses the default server, UTF-8, html, debug on and no
     * attachments.
     */
    public static boolean sendMail(String sendMailFrom, Object[] rec, String sendMailSubject, String message) {
    	return sendMail(DEFAULT_SMTP, DEFAULT_CHARSET, DEFAULT_CONTENTTYPE, DEFAULT_DEBUG, sendMailFrom, rec, sendMailSubject, message, null);
    }
    
    /**
     * Same defaults as the overload above, with DEFAULT_FROM passed as the sender.
     */
    public static boolean sendMail(Object[] rec, String sendMailSubject, String message) {
    	return sendMail(DEFAULT_SMTP, DEFAULT_CHARSET, DEFAULT_CONTENTTYPE, DEFAULT_DEBUG, DEFAULT_FROM, rec, sendMailSubject, message, null);
    }
    
    /**
     * The only overload besides the full form that passes attachments through; a null array means
     * none.
     */
    public static boolean sendMail(Object[] rec, String sendMailSubject, String message, DataSource[] attachFileDataSource) {
    	return sendMail(DEFAULT_SMTP, DEFAULT_CHARSET, DEFAULT_CONTENTTYPE, DEFAULT_DEBUG, DEFAULT_FROM, rec, sendMailSubject, message, attachFileDataSource);
    }
    
    /**
     * Sends to DEFAULT_TO, so the caller picks only the subject and body.
     */
    public static boolean sendMail(String sendMailSubject, String message) {
    	return sendMail(DEFAULT_SMTP, DEFAULT_CHARSET, DEFAULT_CONTENTTYPE, DEFAULT_DEBUG, DEFAULT_FROM, DEFAULT_TO, sendMailSubject, message, null);
    }

    /**
    * 透過java郵件機制寄送郵件(伺服器、帳號密碼及寄件者資訊取自dvdt_params)
    * @param sendMailSMTPServer 郵件伺服器
    * @param charset 主旨字集
    * @param contentType 內容格式
    * @param debug 是否採用java郵件元件自身的除錯功能
    * @param from 寄件者
    * @param recipients 收件者
    * @param subject 郵件主旨
    * @param message 郵件內容
    * @param attachFileDataSource 郵件附加檔案
    * @throws MessagingException 寄信相關異常
    */
    private static void post(String sendMailSMTPServer, String charset, String contentType, boolean debug,
    		String from, Object[] recipients, String subject, String message, DataSource[] attachFileDataSource) throws MessagingException, UnsupportedEncodingException {

    	// Each call runs a separate query for every setting, so a change in dvdt_params is used by
    	// the next message; getData is told to read the dv_param_value column.
    	DBUtil dbUtil = DBUtil.getInstance();
    	String mailServerString = dbUtil.getData("select * from dvdt_params where dv_param_key='EMAIL_SERVER_IP'", "dv_param_value");
     
    	final String userId = dbUtil.getData("select * from dvdt_params where dv_param_key='EMAIL_LOGIN_ID'", "dv_param_value");
   		final String userPwd = dbUtil.getData("select * from dvdt_params where dv_param_key='EMAIL_LOGIN_PASSWORD'", "dv_param_value");
           	
   		
        final String fromAddr = dbUtil.getData("select * from dvdt_params where dv_param_key='EMAIL_FROM_ADDR'", "dv_param_value");
        final String fromName = dbUtil.getData("select * from dvdt_params where dv_param_key='EMAIL_FROM_NAME'", "dv_param_value");
        
    	// The host comes from the EMAIL_SERVER_IP row, and mail.smtp.auth set to true makes the
    	// transport ask the authenticator below for credentials.
    	Properties props = new Properties();
    	props.put("mail.transport.protocol", "smtp");
    	props.put("mail.smtp.host", mailServerString);
    	props.put("mail.smtp.auth", "true");    	
        
        // The anonymous class captures userId and userPwd from the enclosing method, which is why
        // those locals are declared final.
        Authenticator auth = new Authenticator() {
        	public PasswordAuthentication getPasswordAuthentication() {
        		return new PasswordAuthentication(userId, userPwd);
        	}   
        };
        
        // getInstance builds a new session for each message rather than the shared default one, so
        // one call's properties and authenticator are not reused by another.
        Session session = Session.getInstance(props, auth);        
        // When debug is true, JavaMail prints the SMTP dialogue to the console.
        session.setDebug(debug);
        
        MimeMessage msg = new MimeMessage(session);
        //設定來源
        InternetAddress address_from = new InternetAddress();
        // Address and display name come from the EMAIL_FROM_ADDR and EMAIL_FROM_NAME rows;
        // setPersonal can throw UnsupportedEncodingException, which post declares.
        address_from.setAddress(fromAddr);
        address_from.setPersonal(fromName);
        msg.setFrom(address_from);
        
        //設定目的地
        InternetAddress[] address_to = new InternetAddress[recipients.length];
        // Joins every recipient with a trailing semicolon for the log line only, e.g. entries a
        // and b give a;b;.
        String recipient = "";
        for (int i = 0; i < recipients.length; i++) {
            // Each element is turned into text with toString, so a null element throws and
            // sendMail returns false; a malformed address throws AddressException with the same
            // result. An empty array gives an empty TO list.
            address_to[i] = new InternetAddress(recipients[i].toString());
            recipient += recipients[i].toString() + ";";
        }
        // All recipients go in the TO header; no CC or BCC is set.
        msg.setRecipients(Message.RecipientType.TO, address_to);
        
        //建立郵件兩部分component(文字內容 & 附加檔案)
		Multipart mp = new MimeMultipart();
		// The first part always holds the body as HTML in UTF-8, whatever the charset and
		// contentType arguments say.
		MimeBodyPart textPart = new MimeBodyPart();
		textPart.setContent(message, "text/html; charset=UTF-8");
		mp.addBodyPart(textPart);
		
		// A null array adds no attachment parts, leaving a one-part multipart.
		if (attachFileDataSource != null) {
	        //附加檔案
			for (DataSource ds : attachFileDataSource) {
				MimeBodyPart attachFilePart = new MimeBodyPart();
		        attachFilePart.setDataHandler(new DataHandler(ds));
		        // The file name is written as a MIME encoded word in the Big5 charset with Base64
		        // (B) encoding, so a non-ASCII name can travel in the header.
		        attachFilePart.setFileName(MimeUtility.encodeText(ds.getName(), "Big5", "B"));
		        mp.addBodyPart(attachFilePart);
			}
		}
		 
        msg.setContent(mp);
        
        // The subject is the only part that uses the charset argument.
        msg.setSubject(subject, charset);
        msg.setSentDate(new Date());
        
        // Logs the full body and the joined recipient list at debug level.
        log.debug("收件人:" + recipient + " ,內文：" + message);
        
        // Connects, authenticates and sends in one blocking call; any failure reaches sendMail as
        // an exception.
        Transport.send(msg);
    }

    /**
     * Manual entry point that builds sample HTML bodies and sends one message to a fixed address.
     */
    public static void main(String[] args) {
    	
    	StringBuilder sb = new StringBuilder();
        sb.append(" <html><body>");
        sb.append("<p>").append("Alex").append("您好，").append("</p>");
        sb.append("<p>").append("您因為忘記密碼而申請重新設定密碼，請前往以下網址：").append("<br/>");
        sb.append("<a href=''>重設我的密碼</a></p>");
        sb.append("<p>這個請求是在&nbsp;").append(Calendar.getInstance().getTime()).append("&nbsp;提出的。");
        sb.append("基於安全理由，密碼重設連結僅限申請當日有效，逾期請重新申請。</p>");
        
        sb.append("<p>");
        sb.append("<font color='#C00000'>請詳細閱讀以下說明後再開始進行密碼變更作業。</font><br>");
        sb.append("一、     密碼必須符合本局「個人電腦管理要點」之規範，同時亦須遵循以下規定：");
        sb.append("<ol>");
        sb.append("<li>密碼長度需至少8碼</li>");
        sb.append("<li>密碼複雜性需英數字及特殊符號夾雜</li>");
        sb.append("<li>密碼不可與帳號雷同。例如：帳號10388不可為10388XXX或XXX10388</li>");
        sb.append("</ol>");
        sb.append("二、     密碼變更完成後，下次登入系統就可以使用新密碼;密碼有效期間為三個月，到期系統自動要求更換密碼。<br>");
        sb.append("三、     輸入密碼或進行密碼變更時，若連續錯誤次數累積3次，帳號會被鎖定30分鐘。<br>");
        sb.append("四、     若忘記密碼，本局人員請於首頁點選「忘記密碼」，輸入員工編號，系統即自動寄送「密碼通知函」至員工郵件信箱，以進行密碼變更。<br>");
        sb.append("五、     密碼變更連結僅限申請當日有效。");
        sb.append("</p>");
        sb.append("<p>謝謝您！</p>");
        sb.append("<br/><hr style='height:1px;color:darkblue'><font style='font-size: smaller;color:darkblue'>本郵件由系統自動發送，請勿回覆給寄件人。</font>");
        sb.append(" </body> </html>");
        
    	String orderNo = "";
    	String orderDateFull = "";
    	String clientKey = "";
    	String clientName = "";
    	String tmClientName = "";
    	String tmClientKey = "";
    	String orderKind = "";
    	String clientPOKey = "";
    	// Builds an HTML order summary. The outer table's dark background, seen through
    	// cellspacing 1, draws the cell borders, and the cells are filled with the empty values
    	// declared above.
    	StringBuilder sbContent = new StringBuilder("");
    	sbContent.append("<p>有一項新訂單立案，明細如下：</p>");
        sbContent.append("<style>");
        sbContent.append("TR {font-size:13px}");
        sbContent.append("TD {font-size:13px}");
        sbContent.append("</style>");
        sbContent.append("<table width=90%  border=0 align=center cellpadding=0 cellspacing=0 bgcolor=#333333>");
        sbContent.append("<tr>");
        sbContent.append("<td >");
        sbContent.append("<table width=100%  border=0 cellspacing=1 cellpadding=4>");
        sbContent.append("<tr>");
        sbContent.append("<td align=right bgcolor=#F0F2F4>Order No.：</td>");
        sbContent.append("<td colspan=3 bgcolor=#FFFFFF>").append(orderNo).append("</td>");
        sbContent.append("</tr>");
        sbContent.append("<tr> ");
        sbContent.append("<td align=right bgcolor=#F0F2F4>立案人：</td>");
        sbContent.append("<td bgcolor=#FFFFFF>").append("").append("/").append("").append("</td>");
        sbContent.append("<td align=right nowrap bgcolor=#F0F2F4>立案時間：</td>");
        sbContent.append("<td bgcolor=#FFFFFF>").append(orderDateFull).append("</td>");
        sbContent.append("</tr>");
        sbContent.append("<tr> ");
        sbContent.append("<td align=right id=authorLabel bgcolor=#F0F2F4>客戶：</td>");
        sbContent.append("<td bgcolor=#FFFFFF>").append(clientKey).append("/").append(clientName).append("</td>");
        sbContent.append("<td align=right bgcolor=#F0F2F4>終端客戶：</td>");
        sbContent.append("<td bgcolor=#FFFFFF>").append(tmClientKey).append("/").append(tmClientName).append("</td>");
        sbContent.append("</tr>");
        sbContent.append("<tr> ");
        sbContent.append("<td align=right id=authorLabel bgcolor=#F0F2F4>訂單單別：</td>");
        sbContent.append("<td bgcolor=#FFFFFF>").append(orderKind).append("</td>");
        sbContent.append("<td align=right bgcolor=#F0F2F4>客戶PO No.：</td>");
        sbContent.append("<td bgcolor=#FFFFFF>").append(clientPOKey).append("</td>");
        sbContent.append("</tr>");
        sbContent.append("<tr>");
        sbContent.append("<td align=right bgcolor=#F0F2F4>產品：</td>");
        sbContent.append("<td colspan=3 bgcolor=#FFFFFF ><table width=100% border=0 cellpadding=4 cellspacing=1 bgcolor=#333333>");
		sbContent.append("<tr >");
		sbContent.append("<td width=5% align=center nowrap  bgcolor=#BCC8D4>項次</td>");
		sbContent.append("<td width=8% align=center  bgcolor=#BCC8D4>產品</td>");
		sbContent.append("<td width=13% align=center  bgcolor=#BCC8D4>產品系列</td>");
		sbContent.append("<td width=9% align=center  bgcolor=#BCC8D4>類別</td>");
		sbContent.append("<td width=9% align=center  bgcolor=#BCC8D4>型式</td>");
		sbContent.append("<td width=8% align=center  bgcolor=#BCC8D4>容量</td>");
		sbContent.append("<td width=8% align=center  bgcolor=#BCC8D4>速度</td>");
		sbContent.append("<td width=8% align=center  bgcolor=#BCC8D4>單價</td>");
		sbContent.append("<td width=8% align=center  bgcolor=#BCC8D4>數量</td>");
		sbContent.append("<td width=11% align=center  bgcolor=#BCC8D4>客戶需求日</td>");
		sbContent.append("</tr>");
        sbContent.append("<tr >");
		sbContent.append("<td align=center bgcolor=#FFFFFF>").append("").append("</td>");
		sbContent.append("<td bgcolor=#FFFFFF>").append("").append("</td>");
		sbContent.append("<td bgcolor=#FFFFFF nowrap=nowrap>").append("").append("</td>");
		sbContent.append("<td bgcolor=#FFFFFF>").append("").append("</td>");
		sbContent.append("<td bgcolor=#FFFFFF>").append("").append("</td>");
		sbContent.append("<td bgcolor=#FFFFFF>").append("").append("</td>");
		sbContent.append("<td bgcolor=#FFFFFF>").append("").append("</td>");
		sbContent.append("<td bgcolor=#FFFFFF align=right>").append("").append("</td>");
		sbContent.append("<td bgcolor=#FFFFFF align=right>").append("").append("</td>");
		sbContent.append("<td bgcolor=#FFFFFF>").append("").append("</td>");
        sbContent.append("</tr>");
        sbContent.append("</table></td>");
        sbContent.append("</tr>");
        sbContent.append("<tr> ");
        sbContent.append("<td align=right bgcolor=#F0F2F4>客戶訂單說明：</td>");
        sbContent.append("<td colspan=3 bgcolor=#FFFFFF>").append("</td>");
        sbContent.append("</tr>");        
        sbContent.append("</table>");
        sbContent.append("</table></td></tr></table>");
		sbContent.append("<p>&nbsp;</p>");
		// orderNo is empty here, so the link ends right after uid=.
		sbContent.append("<p><a href='").append("http://127.0.0.1/DemandPlanning/OrderDetailTab.aspx?uid=").append(orderNo).append("'>請點選這裡檢視訂單明細</a></p>");
		sbContent.append("<hr style='height:1px;color:darkblue'><font style='font-size: smaller;color:darkblue'>本郵件由系統自動發送，請勿回覆給寄件人。若對本自動郵件功能有任何建議，歡迎向IT提出。</font>");
        
    	
        //組附加檔案
    	ArrayList<ByteArrayDataSource> attFiles = new ArrayList<ByteArrayDataSource>();
    	// Nothing is written to os, so toByteArray returns an empty array and the attachment is a
    	// zero-byte file.
    	ByteArrayOutputStream os = new ByteArrayOutputStream(); 
    	
    	String[] headerList = {"縣市", "表單編號", "填表時間", "調閱時間(起)", "調閱時間(迄)", "影機編號", "攝影機位置", "調閱原因", "下載時間", "應回報期限"};	
        int[] colWidth = {10, 15, 20, 20, 20, 20, 20, 20, 20, 15}; 
        
        String[][] data = new String[0][0];
        
        ByteArrayDataSource attFile = new ByteArrayDataSource(os.toByteArray(),"application/octet-stream");
        // This name goes through the Big5 encoding in post when the part is added.
        attFile.setName("中文檔名.xls");
        attFiles.add(attFile);               
          
        
        // Uses the attachment overload, so the default sender and server apply; the boolean result
        // is ignored.
        sendMail(new String[] {"recipient@mail.example"}, "變更密碼", sbContent.toString(), attFiles.toArray(new ByteArrayDataSource[] {}));
    	
    }
    
    /**
     * 郵件傳送執行緒
     * @param rec 收件人
     * @param sendMailSubject 主旨
     * @param message 內容
     */
    public static void sendMailThread(final Object[] rec, final String sendMailSubject, final String message) {
    	// The thread is started and never joined, so the call returns at once and the caller never
    	// sees the sendMail result; failures show only as the stack trace printed in sendMail.
    	Thread mail = new Thread() {
			@Override
			public void run() {
				Mailer.sendMail(rec, sendMailSubject, message);
			}
    	};
    	mail.start();
    }
}
