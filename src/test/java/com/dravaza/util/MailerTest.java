/*
 * Runs Mailer against an in-process GreenMail SMTP server on the loopback address, which the rule
 * starts fresh for each test, so received counts begin at zero. The tests cover the sample sent by
 * main, a send to several recipients with attachments, the default-recipient overload, background
 * sending and rejection of an empty address.
 */
package com.dravaza.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Mailer測試，郵件伺服器為測試JVM內的GreenMail(127.0.0.1:25，帳號取自dvdt_params.sql)
 */
public class MailerTest {
	/**
	 * Port 25 is fixed, so setup fails if another process already holds it.
	 */
	@Rule
	public GreenMailRule greenMail = new GreenMailRule(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("admin@mail.example", "admin", "secret"));

	private static Multipart parts(Message msg) throws Exception {
		return (Multipart) msg.getContent();
	}

	private static byte[] bytes(Part part) throws Exception {
		return part.getInputStream().readAllBytes();
	}

	/**
	 * Looks up the GreenMail user for the address and counts its inbox, so delivery is checked per
	 * recipient rather than through the shared received list.
	 */
	private int inboxCount(String email) throws Exception {
		GreenMailUser user = greenMail.getUserManager().getUserByEmail(email);
		return greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount();
	}

	@Test
	public void mainSendsSampleNoticeWithAttachment() throws Exception {
		Mailer.main(new String[0]);
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		MimeMessage msg = received[0];
		assertEquals("recipient@mail.example", msg.getAllRecipients()[0].toString());
		assertEquals("變更密碼", msg.getSubject());
		// The From header carries an encoded personal name, so it is decoded before the
		// comparison.
		assertEquals("雲端影像調閱 <admin@mail.example>", MimeUtility.decodeText(msg.getFrom()[0].toString()));
		Multipart mp = parts(msg);
		assertEquals(2, mp.getCount());
		assertTrue(mp.getBodyPart(0).isMimeType("text/html"));
		assertTrue(((String) mp.getBodyPart(0).getContent()).contains("有一項新訂單立案"));
		assertEquals("中文檔名.xls", MimeUtility.decodeText(mp.getBodyPart(1).getFileName()));
	}

	@Test
	public void sendMailWithAttachmentsReachesEveryRecipient() throws Exception {
		ByteArrayDataSource a = new ByteArrayDataSource(new byte[] {1, 2, 3}, "application/octet-stream");
		a.setName("報表.xls");
		ByteArrayDataSource b = new ByteArrayDataSource("hello".getBytes("UTF-8"), "text/plain");
		b.setName("b.txt");
		String[] rec = {"a@one.example", "b@two.example"};
		assertTrue(Mailer.sendMail(rec, "主旨", "<p>內容</p>", new DataSource[] {a, b}));

		MimeMessage[] received = greenMail.getReceivedMessages();
		// There is one received copy per recipient, so two addresses give two messages, each in
		// its own inbox.
		assertEquals(2, received.length);
		for (String r : rec) {
			assertEquals(1, inboxCount(r));
		}
		Multipart mp = parts(received[0]);
		// Part 0 is the HTML body and the attachments follow in the order passed, so two
		// attachments give three parts.
		assertEquals(3, mp.getCount());
		assertEquals("報表.xls", MimeUtility.decodeText(mp.getBodyPart(1).getFileName()));
		assertArrayEquals(new byte[] {1, 2, 3}, bytes(mp.getBodyPart(1)));
		// An ASCII file name needs no decoding, unlike the Chinese name checked above.
		assertEquals("b.txt", mp.getBodyPart(2).getFileName());
		assertArrayEquals("hello".getBytes("UTF-8"), bytes(mp.getBodyPart(2)));
	}

	@Test
	public void sendMailWithoutRecipientsGoesToDefault() throws Exception {
		assertTrue(Mailer.sendMail("測試", "<b>測試</b>"));
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		Address[] to = received[0].getAllRecipients();
		// Only the first recipient is compared, against the first DEFAULT_TO entry.
		assertEquals(Mailer.DEFAULT_TO[0], to[0].toString());
	}

	@Test
	public void sendMailThreadDeliversInBackground() throws Exception {
		Mailer.sendMailThread(new String[] {"t@mail.example"}, "背景", "<p>背景</p>");
		// The send runs on another thread, so the test waits up to 10000 ms for one message
		// instead of reading the received list at once.
		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		assertEquals("背景", greenMail.getReceivedMessages()[0].getSubject());
	}

	@Test
	public void sendMailWithEmptyRecipientFails() throws Exception {
		// An empty address makes sendMail return false, and nothing reaches the server.
		assertFalse(Mailer.sendMail(new String[] {""}, "主旨", "內容"));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
