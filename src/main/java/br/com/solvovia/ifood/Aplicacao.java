/*
 * Holds app-wide state for the life of the process: the current order, the logged-in account and
 * its credentials, notifications and their topics, and the selected restaurant and promotion ids,
 * exposed through getters and setters. At start-up it configures the image loader, creates an
 * empty account and order, starts tracking and registers for push with the stored user email.
 * Login data lives in SharedPreferences named after the company group; user() copies it into the
 * account and fields, and logout() wipes it.
 */
package br.com.solvovia.ifood;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.com.solvovia.ifood.utils.SecurityUtils;
import br.com.solvovia.ifood.utils.TrackingHelper;
import br.com.solvovia.puxxa.Puxxa;
import br.com.solvovia.puxxa.model.Notification;
import br.com.solvovia.puxxa.model.Topic;

import com.facebook.Session;
import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.model.order.Order;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Aplicacao extends Application {

	/**
	 * Set from preferences by user(), or through the setters, and cleared by logout().
	 */
	private String email;
	private String password;
	private Order order;
	private List<Notification> notifications;
	private List<Topic> notificationsTopics;
	private Account account;
	/**
	 * Boxed, so it stays null until setVersionOk is called.
	 */
	private Boolean versionOk;
	private boolean updatedOrder;
	private Long restaurantId;
	private Long promoId;

	@Override
	public void onCreate() {
		super.onCreate();

		initUniversalImageLoader();

		// The account must exist before user() runs below, because user() writes the stored values
		// into it.
		account = new Account();
		order = new Order();
		setUpdatedOrder(false);

		notifications = new ArrayList<Notification>();
		notificationsTopics = new ArrayList<Topic>();

		// Initialize Tracking
		TrackingHelper.initializeSDKs(this, getCompanyGroup());

		String gcmProjectId = getString(R.string.google_project_id);
		// Registers with the project id from resources and the stored email, which is null when no
		// email is stored.
		Puxxa.registrar(this, gcmProjectId,
				user().get("LoggedUserEmail"));

		Puxxa.trackApplicationOpened(this);
	}

	private void initUniversalImageLoader() {
		// Images are cached in memory and on disk and fade in over 800 ms only when loaded from
		// the network.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(800, true, false, false))
				.build();

		// getExternalCacheDir() returns null when external storage is unavailable, so the internal
		// cache directory is used instead.
		File cacheDir = getExternalCacheDir();

		if (cacheDir == null) {
			cacheDir = getCacheDir();
		}

		// One loader thread and an unlimited disk cache in the chosen directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(defaultOptions).threadPoolSize(1)
				.build();

		ImageLoader.getInstance().init(config);
	}

	public String getCompanyGroup() {
		return getResources().getString(R.string.companyGroup);
	}

	/**
	 * Builds a new map from the company-group preferences and adds only the keys that hold a
	 * value. As a side effect it copies each value found into the account, and the email and
	 * password into the fields as well; "company_group" is always added.
	 */
	public Map<String, String> user() {
		Map<String, String> user;
		user = new HashMap<String, String>();
		SharedPreferences setting = getSharedPreferences(getCompanyGroup(),
				Activity.MODE_PRIVATE);
		if (setting != null) {
			String e = setting.getString("LoggedUserEmail", null);
			if (e != null) {
				email = e;
				account.setEmail(email);
				user.put("LoggedUserEmail", e);
			}

			// The stored password is decrypted with Constants.USER_PASSWORD_KEY before it is kept
			// or returned.
			String p = SecurityUtils.decryptText(Constants.USER_PASSWORD_KEY, setting.getString("LoggedUserPassword", null));
			if (p != null) {
				password = p;
				account.setPassword(password);
				user.put("LoggedUserPassword", p);
			}

			String n = setting.getString("LoggedUser", null);
			if (n != null) {
				account.setName(n);
				user.put("LoggedUser", n);
			}

			String f = setting.getString("LoggedUserFacebookID", null);
			if (f != null) {
				account.setFacebookId(f);
				user.put("LoggedUserFacebookID", f);
			}
		}

		user.put("company_group", getCompanyGroup());

		return user;
	}

	/**
	 * Checks only the raw stored strings: email and stored password must both be present and
	 * non-empty, and nothing is decrypted.
	 */
	public boolean isLogged() {
		SharedPreferences setting = getSharedPreferences(getCompanyGroup(),
				Activity.MODE_PRIVATE);
		String e = setting.getString("LoggedUserEmail", null);
		String p = setting.getString("LoggedUserPassword", null);

		return !(e == null || p == null || e.equals("") || p.equals(""));
	}

	public void logout(BaseActivity activity) {

		// The agent's login token is cleared before the activity drops its agent reference.
		activity.getAgent().saveLoginToken(null);
		activity.setAgent(null);

		SharedPreferences settings = getSharedPreferences(getCompanyGroup(),
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		// Clears every entry in the company-group preferences, not only the login keys.
		e.clear();
		e.commit();

		email = null;
		password = null;

		account = new Account();

		// The order and its address are kept; only the address id is set to null.
		if (order.getAddress() != null)
			order.getAddress().setAddressId(null);

		// Any open Facebook session is closed and its token information cleared.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
	}

	public Boolean getVersionOk() {
		return versionOk;
	}

	public void setVersionOk(Boolean versionOk) {
		this.versionOk = versionOk;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns the versionName of this package, or null when the package manager cannot find it.
	 */
	public static String getVersion(Context context) {
		PackageManager manager = context.getPackageManager();
		String version = null;
		PackageInfo info;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	public List<Notification> getNotifications() {
		return notifications;
	}

	public void setNotifications(List<Notification> notifications) {
		this.notifications = notifications;
	}

	public List<Topic> getNotificationsTopics() {
		return notificationsTopics;
	}

	public void setNotificationsTopics(List<Topic> notificationsTopics) {
		this.notificationsTopics = notificationsTopics;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	
	public boolean getUpdatedOrder() {
		return updatedOrder;
	}

	
	public void setUpdatedOrder(boolean updatedOrder) {
		this.updatedOrder = updatedOrder;
	}

	/**
	 * Counts notifications whose getRead() is false; for example three notifications with one
	 * unread give 1, and a null or empty list gives 0.
	 */
	public int getUnreadNotifications() {
		int unreadedNotifications = 0;

		if (notifications != null && notifications.size() > 0) {
			for (Notification notification : notifications) {
				if (!notification.getRead()) {
					unreadedNotifications++;
				}
			}
		}

		return unreadedNotifications;
	}

	
	public Long getRestaurantId() {
		return restaurantId;
	}

	
	public void setRestaurantId(Long restaurantId) {
		this.restaurantId = restaurantId;
	}

	
	public Long getPromoId() {
		return promoId;
	}

	
	public void setPromoId(Long promoId) {
		this.promoId = promoId;
	}
}
