/*
 * Sends real mail through SendMail to an in-process GreenMail SMTP server and inspects what
 * arrives: sender, recipients, body, attachments, and turn-taking among the EmailFrom accounts.
 * The server is shared by the class and emptied before each test, and files to attach are made in
 * a temporary folder.
 */
package com.landerex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SendMailTest {
	private static GreenMail greenMail;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void smtp() {
		// A dynamic port avoids clashing with anything already listening.
		greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
		// Sends are expected to reach GreenMail through this property, which stop clears again.
		System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
		String account = Config.value("email.username");
		// Every sending account is created with its configured password so its SMTP login
		// succeeds.
		greenMail.setUser(account, account, Config.value("email.password"));
		for (String from : SendMail.EmailFrom) {
			greenMail.setUser(from, from, Config.value("email.EmailFromPwd"));
		}
	}

	@AfterClass
	public static void stop() {
		greenMail.stop();
		System.clearProperty("mail.smtp.port");
	}

	@Before
	public void purge() throws Exception {
		// Emptying the mailboxes first lets received assert an exact count for the current test
		// alone.
		greenMail.purgeEmailFromAllMailboxes();
	}

	/**
	 * Asserts how many messages arrived and returns the first.
	 */
	private static MimeMessage received(int count) {
		MimeMessage[] messages = greenMail.getReceivedMessages();
		assertEquals(count, messages.length);
		return messages[0];
	}

	/**
	 * Part 0 is the body, so attachment names start at part 1.
	 */
	private static String[] fileNames(MimeMessage message) throws Exception {
		MimeMultipart mp = (MimeMultipart) message.getContent();
		String[] names = new String[mp.getCount() - 1];
		for (int idx = 1; idx < mp.getCount(); idx++) {
			names[idx - 1] = mp.getBodyPart(idx).getFileName();
		}
		return names;
	}

	private File file(String name) throws Exception {
		File file = folder.newFile(name);
		// Each file's content is its own name, which the attachment check below relies on.
		Files.write(file.toPath(), name.getBytes());
		return file;
	}

	@Test
	public void sendsFromTheConfiguredAccount() throws Exception {
		// SendMail(true) sends from the configured account under the name PIM and wraps the body
		// in a centred div.
		assertTrue(new SendMail(true).send("Hello", "to@mail.example", "the body"));
		MimeMessage message = received(1);
		assertEquals("Hello", message.getSubject());
		assertEquals(new InternetAddress("to@mail.example"), message.getRecipients(Message.RecipientType.TO)[0]);
		assertEquals(new InternetAddress(Config.value("email.username"), "PIM"), message.getFrom()[0]);
		String body = (String) ((MimeMultipart) message.getContent()).getBodyPart(0).getContent();
		assertTrue(body, body.contains("<div align=center>the body</div>"));
		// A null recipient makes send return false.
		assertFalse(new SendMail(true).send("Hello", null, "the body"));
	}

	@Test
	public void senderAccountsAreTakenInTurn() throws Exception {
		// Without the flag each send takes the next EmailFrom account.
		assertTrue(new SendMail().send("one", "to@mail.example", "1"));
		assertTrue(new SendMail().send("two", "to@mail.example", "2"));
		MimeMessage[] messages = greenMail.getReceivedMessages();
		String first = ((InternetAddress) messages[0].getFrom()[0]).getAddress();
		String second = ((InternetAddress) messages[1].getFrom()[0]).getAddress();
		int idx = SendMail.EmailFrom.indexOf(first);
		assertTrue(first, idx >= 0);
		// The following account is the next in the list, wrapping after ten entries.
		assertEquals(SendMail.EmailFrom.get((idx + 1) % 10), second);
	}

	@Test
	public void webSendCopiesTheOtherRecipientsWithAnAttachment() throws Exception {
		ArrayList<String> files = new ArrayList<String>(Arrays.asList(file("report.txt").getPath()));
		// The first address goes to TO and the rest to CC, and the message is stored once per
		// recipient, hence two received.
		assertTrue(new SendMail(true).webSend("Me", "Web", "a@mail.example,b@mail.example", "<b>hi</b>", files));
		MimeMessage message = received(2);
		assertEquals("Web", message.getSubject());
		assertEquals(new InternetAddress("a@mail.example"), message.getRecipients(Message.RecipientType.TO)[0]);
		assertEquals(new InternetAddress("b@mail.example"), message.getRecipients(Message.RecipientType.CC)[0]);
		assertEquals("Me", ((InternetAddress) message.getFrom()[0]).getPersonal());
		assertArrayEquals(new String[] { "report.txt" }, fileNames(message));
	}

	@Test
	public void sendAllAttachesTwoFilesFromUrl() throws Exception {
		file("one.txt");
		file("two.txt");
		SendMail mail = new SendMail(true);
		// Names given to sendAll are taken from this directory.
		mail.url = folder.getRoot().getPath();
		assertTrue(mail.sendAll("All", "to@mail.example", "files", "one.txt", "two.txt"));
		MimeMessage message = received(1);
		assertArrayEquals(new String[] { "one.txt", "two.txt" }, fileNames(message));
		assertEquals("one.txt", ((MimeMultipart) message.getContent()).getBodyPart(1).getContent());
	}
}
