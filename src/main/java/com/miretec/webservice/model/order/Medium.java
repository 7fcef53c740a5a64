/*
 * Maps how an order arrived to a one-letter code. getMediumCode returns MOBILE's code when the
 * browser string, ignoring case, mentions an iOS device, Android, or Windows together with phone.
 * It returns WEB's code otherwise, including for null.
 */
package com.miretec.webservice.model.order;

public enum Medium {

	MOBILE("M"), WEB("S"), MANUAL("N");
	private String code;

	private Medium(String code) {
		this.code = code;
	}

	public String code() {
		return code;
	}

	public static String getMediumCode(String browser) {
		return ((browser != null && 
				(browser.toUpperCase().contains("IPHONE")
						|| browser.toUpperCase().contains("IPAD") 
						|| browser.toUpperCase().contains("IPOD")
						|| browser.toUpperCase().contains("IOS")
						|| browser.toUpperCase().contains("ANDROID") 
						|| (browser.toUpperCase().contains("WINDOWS") && browser.toUpperCase().contains("PHONE")))) ? 
								MOBILE.code : 
								WEB.code);
	}
}
