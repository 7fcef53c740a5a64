/*
 * Holds the shared key strings: setting and configuration names, the company group key, and the
 * preference keys under which ConfigurationsActivity.save records the logged-in user in the
 * preferences file named by the company group.
 */
package br.com.solvovia.ifood;

public class Constants {
	public static final String SETTING_AVALIACAO = "SETTING_AVALIACAO";
	public static final String SETTING_CREDITCARDS = "SETTING_CREDITCARDS";
	public static final String MOBILE_ANDROID_HOCKEYAPP = "MOBILE.ANDROID.HOCKEYAPP";
	public static final String COMPANY_GROUP = "company_group";
	public static final String MOBILE_ANDROID_BACKGROUND_COLOR = "MOBILE.ANDROID.BACKGROUND_COLOR";
	public static final String MOBILE_ANDROID_SKIP_RESTAURANTS = "MOBILE.ANDROID.SKIP_RESTAURANTS";
	public static final String MOBILE_ANDROID_PAGED_CATEGORY = "MOBILE.ANDROID.PAGED_CATEGORY";
	public static final String MOBILE_ANDROID_TOGO = "MOBILE.ANDROID.TOGO";
	
	
	// informacoes do usuario logadas
	public static final String USER_EMAIL = "LoggedUserEmail";	
	/**
	 * The value saved under this key is the encrypted text from SecurityUtils.encryptText, not the
	 * password as typed.
	 */
	public static final String USER_PASSWORD = "LoggedUserPassword";
	// chave da cifragem da senha salva (SecurityUtils.encryptText)
	public static final String USER_PASSWORD_KEY = "USER_PASSWORD_KEY";
	public static final String USER_FACEBOOK_ID = "LoggedUserFacebookID";
	/**
	 * The key string for the user's name is "LoggedUser", as written.
	 */
	public static final String USER_NAME = "LoggedUser";
}
