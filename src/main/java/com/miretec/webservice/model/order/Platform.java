/*
 * Lists client platforms and maps a browser string to a platform name.
 */
package com.miretec.webservice.model.order;

public enum Platform {
	ANDROID, IOS, WINDOWS_PHONE, DESKTOP, OTHER, CALL_CENTER;
	
	/**
	 * The checks ignore case and run in order: iOS markers first, then ANDROID, then WINDOWS
	 * together with PHONE. A null or unmatched string yields DESKTOP, so OTHER and CALL_CENTER are
	 * never returned. For example, "Windows Phone; Android" gives ANDROID.
	 */
	public static String getPlatform(String browser){
		
		if( browser != null && (browser.toUpperCase().contains("IPHONE") || browser.toUpperCase().contains("IPAD") || browser.toUpperCase().contains("IPOD") || browser.toUpperCase().contains("IOS"))){
			return Platform.IOS.name();
		}
		else if( browser != null && browser.toUpperCase().contains("ANDROID") ){
			return Platform.ANDROID.name();
		}
		else if( browser != null && (browser.toUpperCase().contains("WINDOWS") && browser.toUpperCase().contains("PHONE")) ){
			return Platform.WINDOWS_PHONE.name();
		}
		else{
			return Platform.DESKTOP.name();
		}
	
	}

}
