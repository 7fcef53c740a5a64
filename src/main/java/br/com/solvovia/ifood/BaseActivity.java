/*
 * Base for the app's screens. On creation it turns on an HTTP response cache if the platform has
 * one, puts any saved order, version flag and account back into the shared Aplicacao object, and
 * copies the stored login into that account. Lifecycle callbacks forward to the Facebook
 * UiLifecycleHelper and to TrackingHelper. A subclass that calls showDrawer gets a left side menu,
 * which setupDrawer rebuilds on every onResume and after a successful login result. The web
 * service agent is built on demand by getAgent and dropped in onPause. Subclasses also get one
 * reusable progress dialog and a retry alert.
 */
package br.com.solvovia.ifood;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvovia.ifood.utils.SecurityUtils;
import br.com.solvovia.ifood.utils.SharedPreferencesUtils;
import br.com.solvovia.ifood.utils.StringUtils;
import br.com.solvovia.ifood.utils.TrackingHelper;
import br.com.solvovia.ifood.webservice.WSAgent;
import br.com.solvovia.puxxa.Puxxa;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.miretec.webservice.client.Request;
import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.model.order.Order;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Classe base com funções comuns para Activities. Essa classe não cria um layout automaticamente.
 */
public abstract class BaseActivity extends SherlockFragmentActivity {

	/**
	 * Request code used when starting LoginActivity from the drawer; onActivityResult here reacts
	 * only to this code.
	 */
	protected static final int REQUEST_LOGIN_JACADASTRADO = 1;
	protected static final int REQUEST_LOGIN_ACOMPANHEPEDIDO = 2;
	/**
	 * Set true in onCreate and onStart and false in onStop, so it reads true from creation or
	 * restart until the activity stops.
	 */
	public boolean isRunning = false;
	/**
	 * Stays null unless showDrawer was called. While it is null, setupDrawer does nothing, and the
	 * home and back keys finish the activity instead of toggling a menu.
	 */
	protected MenuDrawer mDrawer;
	/**
	 * Built on demand by getAgent and set to null in every onPause, so the first getAgent call
	 * after a pause builds a new agent.
	 */
	private WSAgent wsAgent;
	private UiLifecycleHelper facebookUiHelper;
	/**
	 * Read by the drawer's home button: true finishes the activity, false only closes the menu.
	 */
	private Boolean noRestaurant = false; //Indica que não há restaurante disponível

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Ativando o cache de respostas HTTP, quando disponível
		try {
			// HttpResponseCache is looked up by reflection because older Android versions lack the
			// class; the exception from a missing class or method is swallowed and the app runs
			// without a cache. The size is 2 * 1024 * 1024 = 2,097,152 bytes, kept in an "http"
			// folder under the app cache dir.
			File httpCacheDir = new File(getCacheDir(), "http");
			long httpCacheSize = 2 * 1024 * 1024;
			Class.forName("android.net.http.HttpResponseCache")
					.getMethod("install", File.class, long.class)
					.invoke(null, httpCacheDir, httpCacheSize);
		} catch (Exception httpResponseCacheNotAvailable) {
		}

		// The helper is created before anything else uses it; every lifecycle method below
		// forwards to it. The callback field is already set because field initializers run before
		// onCreate.
		facebookUiHelper = new UiLifecycleHelper(this, facebookSessionStatusCallback);
		facebookUiHelper.onCreate(savedInstanceState);

		// If the version flag was null when the state was saved, its key is absent, so getBoolean
		// returns false and the flag comes back as false rather than null. The order is written
		// back even if the bundle held none, while the account is replaced only when one was
		// saved.
		if (savedInstanceState != null) {
			Order order = (Order) savedInstanceState.getSerializable("pedido");
			Boolean versionOk = savedInstanceState.getBoolean("versionOk");
			Account account = (Account) savedInstanceState.getSerializable("account");
			getAplicacao().setOrder(order);
			getAplicacao().setVersionOk(versionOk);
			if (account != null) {
				getAplicacao().setAccount(account);
			}
		}
		isRunning = true;

		// Login values live in a preferences file named after the company group. Each value is
		// applied only when present: email and password go to both the application and its
		// account, name and Facebook id only to the account. getAccount() must return non-null
		// whenever a value is found.
		SharedPreferences settings = getSharedPreferences(getAplicacao().getCompanyGroup(), MODE_PRIVATE);
		String email = settings.getString("LoggedUserEmail", null);
		String password = SecurityUtils.decryptText(Constants.USER_PASSWORD_KEY, settings.getString("LoggedUserPassword", null));
		String name = settings.getString("LoggedUser", null);
		String fbid = settings.getString("LoggedUserFacebookID", null);

		if (email != null) {
			getAplicacao().setEmail(email);
			getAplicacao().getAccount().setEmail(email);
		}
		if (password != null) {
			getAplicacao().setPassword(password);
			getAplicacao().getAccount().setPassword(password);
		}
		if (name != null) {
			getAplicacao().getAccount().setName(name);
		}
		if (fbid != null) {
			getAplicacao().getAccount().setFacebookId(fbid);
		}

		// Runs on every creation of any subclass, including recreation after a configuration
		// change.
		TrackingHelper.trackAppOpen(this);

		// Rastreando se foi aberta através de notificação
		String notificationId = getIntent().getStringExtra("NOTIFICATION_ID");
		// Only a non-empty id other than "0" counts as opened from a notification; a missing
		// message is tracked as "".
		if (notificationId != null && !notificationId.equals("") && !notificationId.equals("0")) {
			String message = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
			if (message == null) {
				message = "";
			}

			TrackingHelper.trackPushReceivedWithText(this, message);
			// Puxxa
			String pushId = String.valueOf(getIntent().getStringExtra("NOTIFICATION_ID"));
			Puxxa.trackNotificationOpened(this, pushId);
		}

		// Se houver uma action bar, habilita o botão de voltar
		if (getSupportActionBar() != null) {
			// The up arrow shown here is handled in onOptionsItemSelected.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		isRunning = true;
	}

	@Override
	protected void onResume() {
		// The drawer is rebuilt on each resume so it reflects a login or logout done on another
		// screen.
		super.onResume();
		// Cria o menu de navegação
		setupDrawer();
		// Analytics
		TrackingHelper.trackOnResume(this);

		facebookUiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the agent here means onActivityResult, which runs before onResume, sees
		// wsAgent only if something set it after the pause.
		wsAgent = null;
		// Analytics
		TrackingHelper.trackOnPause(this);

		facebookUiHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isRunning = false;
		// Analytics
		TrackingHelper.trackOnStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed first.
		if (progress != null) {
			progress.dismiss();
		}

		// Alertando o analytics quando a activity principal for destruída
		if (this instanceof Main) {
			TrackingHelper.trackAppClose();
		}
		facebookUiHelper.onDestroy();
	}

	/**
	 * Cria o menu de navegação lateral
	 */
	public void showDrawer() {
		// Calling this again attaches a new drawer and replaces mDrawer. setupDrawer must come
		// after setMenuView because it looks up views inside the menu view.
		mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.LEFT, 1);
		mDrawer.setMenuView(R.layout.main_menu);
		setupDrawer();
		mDrawer.setSlideDrawable(R.drawable.ic_drawer);
		mDrawer.setDrawerIndicatorEnabled(true);
	}

	/* ------------------- Menu de navegação lateral ------------------- */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ActionBar Icone
		switch (item.getItemId()) {
			// Home toggles the drawer when there is one; otherwise it closes the screen like up
			// navigation.
			case android.R.id.home:
				if (mDrawer != null) {
					mDrawer.toggleMenu();
				} else {
					finish();
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Trata o retorno do login
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login, the stored credentials are copied into a fresh Account on the
		// current agent, if one exists, and the drawer switches to its logged-in state. Other
		// request codes and canceled results are left to subclasses.
		if (requestCode == REQUEST_LOGIN_JACADASTRADO) {
			if (resultCode == RESULT_OK) {
				if (wsAgent != null) {
					Account account = new Account();
					account.setEmail(getAplicacao().user().get("LoggedUserEmail"));
					account.setPassword(getAplicacao().user().get("LoggedUserPassword"));
					wsAgent.setAccount(account);
				}
				setupDrawer();
			}
		}
	}

	/**
	 * Salva o estado da aplicação para garantir persistência das informações mínimas
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// versionOk is written only when non-null, because putBoolean takes a primitive and
		// unboxing null would throw.
		outState.putSerializable("pedido", getAplicacao().getOrder());
		if (getAplicacao().getVersionOk() != null) {
			outState.putBoolean("versionOk", getAplicacao().getVersionOk());
		}
		outState.putSerializable("account", getAplicacao().getAccount());
		facebookUiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Trata o botão físico de voltar para fechar o menu, a menos que ele esteja fechado
	 */
	@Override
	public void onBackPressed() {
		// When the drawer is open, back only closes it; a second press then runs the normal back
		// behavior.
		if (mDrawer != null && mDrawer.isMenuVisible()) {
			mDrawer.toggleMenu();
		} else {
			super.onBackPressed();
		}
	}

	public Aplicacao getAplicacao() {
		// The cast requires the manifest's application class to be Aplicacao; any other class
		// throws ClassCastException.
		return (Aplicacao) getApplication();
	}

	protected WSAgent getAgent() {
		// When the user is logged in, the new agent gets the shared application Account itself,
		// with its email and password overwritten from the stored user values.
		if (wsAgent == null) {
			wsAgent = new WSAgent(this);
			if (getAplicacao().isLogged()) {
				Account account = getAplicacao().getAccount();
				account.setEmail(getAplicacao().user().get("LoggedUserEmail"));
				account.setPassword(getAplicacao().user().get("LoggedUserPassword"));
				wsAgent.setAccount(account);
			}
		}
		return wsAgent;
	}

	protected void setAgent(WSAgent wsAgent) {
		// A value set here lasts only until the next onPause clears it.
		this.wsAgent = wsAgent;
	}

	/**
	 * Rebinds every listener on each call, so running it again after a login or logout change
	 * replaces the previous state's handlers.
	 */
	private void setupDrawer() {
		if (mDrawer != null) {
			final ImageView userPicture = (ImageView) mDrawer.getMenuView().findViewById(R.id.user_picture);
			final TextView userName = (TextView) mDrawer.getMenuView().findViewById(R.id.user_name);
			final TextView address = (TextView) mDrawer.getMenuView().findViewById(R.id.user_address);
			// Order, its address and location must be non-null. Example: location "Rua A" and
			// number "10" give "Rua A, 10" (after capitalizeSentences) when getRequireCompl is
			// false, and just "Rua A" when it is true.
			address.setText(StringUtils.capitalizeSentences(getAplicacao().getOrder().getAddress().getLocation().getAddress()) + (getAplicacao().getOrder().getAddress().getLocation().getRequireCompl() ? "" : ", " + getAplicacao().getOrder().getAddress().getStreetNumber()));

			final Button home = (Button) mDrawer.getMenuView().findViewById(R.id.home);
			final Button orders = (Button) mDrawer.getMenuView().findViewById(R.id.orders);
			final Button previousOrders = (Button) mDrawer.getMenuView().findViewById(R.id.previous_orders);
			final Button addresses = (Button) mDrawer.getMenuView().findViewById(R.id.addresses);
			final Button suggestRestaurants = (Button) mDrawer.getMenuView().findViewById(R.id.suggest_restaurants);
			Button talkToUs = (Button) mDrawer.getMenuView().findViewById(R.id.talk_to_us);
			final Button configurations = (Button) mDrawer.getMenuView().findViewById(R.id.configurations);
			final Button buttonLogin = (Button) mDrawer.getMenuView().findViewById(R.id.login);

			home.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					//Sem restaurante, finaliza a activity
					if (noRestaurant) {
						finish();
					} else {
						mDrawer.closeMenu(true);
					}
				}
			});

			suggestRestaurants.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseActivity.this, SuggestRestaurantActivity.class);
					startActivity(intent);
				}
			});

			talkToUs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseActivity.this, TalkToUsActivity.class);
					startActivity(intent);
				}
			});

			previousOrders.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseActivity.this, PreviousOrdersActivity.class);
					// The result of this request arrives in onActivityResult as RequestCode.PREVIOUS_ORDERS.
					startActivityForResult(intent, RequestCode.PREVIOUS_ORDERS);
				}
			});


			// Esconde botão de suggerir restaurante no caso de estar desabilitado
			if (SharedPreferencesUtils.getBoolean(this, "MOBILE.ANDROID.SKIP_RESTAURANTS", R.bool.pulaRestaurantes)) {
				suggestRestaurants.setVisibility(View.GONE);
			}

			// Logged out: the account buttons are greyed and disabled and get empty listeners that
			// replace any logged-in handlers. Both the user name and the login button open
			// LoginActivity with REQUEST_LOGIN_JACADASTRADO, so a successful login refreshes this
			// drawer through onActivityResult.
			if (!getAplicacao().isLogged()) {

				userPicture.setImageDrawable(getResources().getDrawable(R.drawable.thumb_user));
				userName.setText("Faça o Login");
				userName.setClickable(true);
				userName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(BaseActivity.this, LoginActivity.class), REQUEST_LOGIN_JACADASTRADO);
					}
				});

				orders.setEnabled(false);
				previousOrders.setEnabled(false);
				addresses.setEnabled(false);
				configurations.setEnabled(false);
				previousOrders.setTextColor(getResources().getColor(R.color.drawer_button_inactive));
				configurations.setTextColor(getResources().getColor(R.color.drawer_button_inactive));
				orders.setTextColor(getResources().getColor(R.color.drawer_button_inactive));
				addresses.setTextColor(getResources().getColor(R.color.drawer_button_inactive));
				orders.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				addresses.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				configurations.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				buttonLogin.setText(R.string.menu_main_login);
				buttonLogin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_lateral_entrar, 0, 0, 0);
				buttonLogin.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(BaseActivity.this, LoginActivity.class), REQUEST_LOGIN_JACADASTRADO);
					}
				});

			} else {

				// The picture is loaded from the Facebook Graph picture URL only when a Facebook
				// id is known; otherwise whatever image the view already shows stays.
				if (getAplicacao().getAccount() != null && getAplicacao().getAccount().getFacebookId() != null) {
					ImageLoader.getInstance().displayImage("http://graph.facebook.com/" + getAplicacao().getAccount().getFacebookId() + "/picture?width=200&height=200", userPicture);
				}

				userName.setText(StringUtils.capitalizeSentences(getAplicacao().getAccount().getName()));
				userName.setClickable(false);
				userName.setOnClickListener(null);
				orders.setEnabled(true);

				configurations.setEnabled(true);
				addresses.setEnabled(true);
				previousOrders.setEnabled(true);

				configurations.setTextColor(getResources().getColor(R.color.drawer_button_active));
				previousOrders.setTextColor(getResources().getColor(R.color.drawer_button_active));
				orders.setTextColor(getResources().getColor(R.color.drawer_button_active));
				addresses.setTextColor(getResources().getColor(R.color.drawer_button_active));

				orders.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BaseActivity.this, StatusOrderActivity.class);
						intent.putExtra("fromAddressList", true);
						startActivity(intent);
					}
				});

				addresses.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//Inibindo a lista de endereços caso o delivery seja retirada no local
						if (getAplicacao().getOrder().getTogo() != null && getAplicacao().getOrder().getTogo()) {
							finish(); //Não faz nada e fecha a activity
						} else {
							Intent intent = new Intent(BaseActivity.this, AddressListActivity.class);
							// RequestCode.ADDRESS_LIST has the same value as REQUEST_LOGIN_ACOMPANHEPEDIDO,
							// so subclasses see both results under one code.
							startActivityForResult(intent, RequestCode.ADDRESS_LIST);
						}

					}
				});

				configurations.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BaseActivity.this, ConfigurationsActivity.class);
						startActivity(intent);
					}
				});

				buttonLogin.setText(R.string.menu_main_logout);
				buttonLogin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_lateral_sair, 0, 0, 0);
				buttonLogin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logout resets the drawer to its logged-out look in place and binds the
						// login action again, then finishes the current activity.
						getAplicacao().logout(BaseActivity.this);
						userPicture.setImageDrawable(getResources().getDrawable(R.drawable.thumb_user));
						userName.setText("Faça o Login");
						orders.setEnabled(false);
						addresses.setEnabled(false);
						configurations.setEnabled(false);
						previousOrders.setEnabled(false);

						orders.setTextColor(getResources().getColor(R.color.drawer_button_inactive));
						addresses.setTextColor(getResources().getColor(R.color.drawer_button_inactive));
						configurations.setTextColor(getResources().getColor(R.color.drawer_button_inactive));
						previousOrders.setTextColor(getResources().getColor(R.color.drawer_button_inactive));


						orders.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
						addresses.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
						buttonLogin.setText(R.string.menu_main_login);
						buttonLogin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_lateral_entrar, 0, 0, 0);
						buttonLogin.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivityForResult(new Intent(BaseActivity.this, LoginActivity.class), REQUEST_LOGIN_JACADASTRADO);
							}
						});

						//Finaliza a activity após o logout
						finish();
					}
				});
			}
		}
	}

	/* ------------------- Barra de progresso ------------------- */
	ProgressDialog progress;

	/**
	 * One ProgressDialog in the package-visible field progress is created on first use and reused
	 * after that; it is null until then.
	 */
	public void startProgress() {
		startProgress(null);
	}

	public void startProgress(String message) {
		if (progress == null) {
			progress = new ProgressDialog(this);
		}
		// The dialog cannot be canceled by the user; only stopProgress or onDestroy closes it. A
		// null message shows the default text, and a call while it is already showing just changes
		// the text.
		progress.setCancelable(false);
		if (message == null) {
			progress.setMessage("Aguarde. Carregando...");
		} else {
			progress.setMessage(message);
		}
		if (!progress.isShowing()) {
			progress.show();
		}
	}

	public void setProgressMessage(String... message) {
		// Only message[0] is used; any further arguments are ignored.
		setProgressMessage(message[0]);
	}

	/**
	 * Does nothing until startProgress has created the dialog.
	 */
	public void setProgressMessage(String message) {
		if (progress != null) {
			progress.setMessage(message);
		}
	}

	public void stopProgress() {
		// Any exception from dismiss is printed and swallowed so the caller continues.
		if (progress != null && progress.isShowing()) {
			try {
				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a full-screen translucent alert whose OK button is relabeled with R.string.tryagain.
	 * OK runs reDoRequest, if given, and then closes; cancel only closes.
	 */
	public void onAlert(String title, String message, final Request reDoRequest) {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_alert);
		dialog.setTitle(null);
		TextView textTitle = (TextView) dialog.findViewById(R.id.title);
		textTitle.setText(title);
		TextView text = (TextView) dialog.findViewById(R.id.message);
		text.setText(message);
		Button btn_continuar_popin = (Button) dialog.findViewById(R.id.ok);
		btn_continuar_popin.setText(R.string.tryagain);
		btn_continuar_popin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reDoRequest != null) {
					reDoRequest.execute();
				}
				dialog.dismiss();
			}
		});
		Button btn_cancelar_popin = (Button) dialog.findViewById(R.id.cancel);
		btn_cancelar_popin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/* ------------------- Facebook ------------------- */

	/*Escuta as mudanças de estado da sessão facebook*/
	private Session.StatusCallback facebookSessionStatusCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Every session change goes to the overridable onSessionStateChange.
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Empty hook; a subclass overrides it to react to Facebook session changes.
	 */
	public void onSessionStateChange(Session session, SessionState state, Exception exception) {
	}

	/*------------------- Getters e setters -------------------*/
	public Boolean getNoRestaurant() {
		return noRestaurant;
	}
	public void setNoRestaurant(Boolean noRestaurant){
		this.noRestaurant = noRestaurant;
	}
}
