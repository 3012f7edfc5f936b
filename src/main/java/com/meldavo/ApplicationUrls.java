package com.meldavo;

/**
 * Base URLs of the outside servers the app talks to.
 */
public class ApplicationUrls {

	private static ApplicationUrls instance;

	/** Amiando ticket API; requests append "ticket/..." to it, so it ends with "/". */
	public String AMIANDO_SERVER_URL = "https://www.amiando.com/api/";

	public static synchronized ApplicationUrls getInstance() {
		if (instance == null) {
			instance = new ApplicationUrls();
		}
		return instance;
	}
}
