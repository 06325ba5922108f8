/*
 * Supplies one fixed username and password pair whenever the mail session asks for authentication.
 */
package com.fenlalin.utils;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class PassAuthenticator extends Authenticator {

	public PasswordAuthentication getPasswordAuthentication() {
		String username = "sender@mail.example";
		String pwd = "YOUR_PASSWORD";
		return new PasswordAuthentication(username, pwd);
	}
}
