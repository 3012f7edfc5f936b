package com.meldavo;

/**
 * Base URLs of the outside servers the app talks to.
 */
public class ApplicationUrls {

	private static ApplicationUrls instance;

	/**
	 * Ticket API; requests append "ticket/..." to it, so it ends with "/". The ticket server can't
	 * be had here, so it points at this machine.
	 */
	public String AMIANDO_SERVER_URL = "http://localhost:18080/amiando/";

	/**
	 * One shared instance, so a change to the public URL field is seen by every caller.
	 */
	public static synchronized ApplicationUrls getInstance() {
		if (instance == null) {
			instance = new ApplicationUrls();
		}
		return instance;
	}
}
