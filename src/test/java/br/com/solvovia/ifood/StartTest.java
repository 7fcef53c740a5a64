/*
 * Drives the start screen, the address entry and the navigation drawer through Robolectric against
 * the stub server inherited from WithStubServer, checking the intents each screen starts, the
 * dialogs and toasts it shows and the configuration it stores. Requests finish off the main
 * thread, so checks that depend on a reply go through waitFor, which idles the main looper until
 * the condition holds. The helper next waits for and consumes the next started activity, choose
 * fills the state and city spinners in that order, and configurations opens the preferences file
 * the splash screen writes. Server settings and system properties a test changes are restored in
 * finally blocks, so later tests see the defaults.
 */
package br.com.solvovia.ifood;

import static br.com.solvovia.ifood.Screens.texts;
import static br.com.solvovia.ifood.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.restaurant.Restaurant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.WithStubServer;

/** Start (Splash), the delivery address entry (Main) and the navigation drawer, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends WithStubServer {


	// Job 1

	@Test
	public void splashStoresTheConfigurationAndOpensMain() throws Exception {
		// setup() runs the activity through create, start and resume, so the splash screen starts
		// its configuration request at once; next then waits until that request has come back and
		// another activity was started.
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = next(splash);

		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// Reading the key through the same preferences file shows that the splash screen stored
		// the server's value there as a string.
		assertEquals("false", configurations(splash).getString("MOBILE.ANDROID.TOGO", null));
		// Once Main is started, the splash screen must finish rather than stay on the back stack.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashOpensPickupWithTheTogoFlagAndRetriesAFailedLoad() throws Exception {
		// a stored key that the new configuration lacks is dropped; TOGO "true" opens the pickup screen
		configurations(RuntimeEnvironment.getApplication()).edit().putString("OLD.KEY", "x").commit();
		// The stub server's configuration is shared by all tests, so the flag is set back to
		// "false" in finally, even when an assertion fails.
		server.setAppConfiguration("MOBILE.ANDROID.TOGO", "true");
		try {
			Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			assertEquals(TogoActivity.class.getName(), next(splash).getComponent().getClassName());
			assertFalse(configurations(splash).contains("OLD.KEY"));
		} finally {
			server.setAppConfiguration("MOBILE.ANDROID.TOGO", "false");
		}

		// the server answers 404 under a wrong base path: the retry dialog, and only retry
		String url = System.getProperty("ws.url");
		// The wrong base path is set before the screen is built and only restored once the dialog
		// shows, so the configuration request is sent to the wrong path and gets a 404.
		System.setProperty("ws.url", url.replace("/ifood-ws-v3", "/nada"));
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		try {
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
		} finally {
			System.setProperty("ws.url", url);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Atenção", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("404"));
		// With the cancel button hidden and the dialog not cancelable, retry is the only way on,
		// and no activity may start while the dialog is up.
		assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
		assertNull(shadowOf(splash).peekNextStartedActivity());

		// By now ws.url is restored, so the retried load succeeds and the splash screen goes on to
		// Main.
		dialog.findViewById(R.id.ok).performClick();
		assertEquals(Main.class.getName(), next(splash).getComponent().getClassName());
		assertFalse(dialog.isShowing());
	}

	// Job 2

	@Test
	public void addressEntryOpensTheRestaurantTabsOfTheChosenLocation() throws Exception {
		// Main opens on the address form; choose waits for the state's cities from the server
		// before it selects the city.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		choose(main, "SP", "São Paulo");
		((EditText) main.findViewById(R.id.endereco_field)).setText("Rua Augusta");
		((EditText) main.findViewById(R.id.numero_field)).setText("500");
		main.findViewById(R.id.search).performClick();

		// two streets of that name: the chooser lists both, the first is Consolação (location 2)
		waitFor(() -> dialogTexts().contains("Escolha o local"));
		// The chooser is the latest dialog, and its list has one row per location the server
		// returned for the street.
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView list = (ListView) chooser.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// performItemClick needs a row view, so one is built from the adapter; clicking row 0 must
		// carry that location's id and the typed number into the Address extra checked below.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		Intent next = next(main);
		assertEquals(TabbedActivity.class.getName(), next.getComponent().getClassName());
		Address address = (Address) next.getSerializableExtra("address");
		assertEquals(Long.valueOf(2), address.getLocation().getLocationId());
		assertEquals(Long.valueOf(500), address.getStreetNumber());

		// The controller is kept so that the same activity can be recreated later, as a rotation
		// does.
		ActivityController<TabbedActivity> controller = Robolectric.buildActivity(TabbedActivity.class, next).setup();
		TabbedActivity tabbed = controller.get();
		// The tabbed screen puts the intent's address on the application's order.
		assertEquals(Long.valueOf(2), tabbed.getAplicacao().getOrder().getAddress().getLocation().getLocationId());
		assertEquals(3, tabbed.getSupportActionBar().getTabCount());
		// The restaurant list arrives asynchronously, so the test waits for one expected name
		// before it reads the texts; texts collects only visible views, so a restaurant that is
		// listed but hidden would also count as absent.
		waitFor(() -> texts(Screens.root(tabbed)).contains("Sushi Kenzo"));
		List<String> shown = texts(Screens.root(tabbed));
		assertTrue(shown.contains("Pizzaria Bella Napoli"));
		assertFalse(shown.contains("Cantina da Nonna"));

		// rotated: the order stays, the restored pages still open a restaurant's menu
		Object order = tabbed.getAplicacao().getOrder();
		// recreate() destroys the activity and builds it again from its saved state; assertSame
		// proves that the order lives on the application and not on the activity.
		TabbedActivity rotated = controller.recreate().get();
		assertSame(order, rotated.getAplicacao().getOrder());
		// The pages are restored by the framework, so the list is looked up again, and it may stay
		// empty until its request returns.
		ListView restaurants = (ListView) rotated.findViewById(R.id.restaurant_list);
		waitFor(() -> restaurants.getAdapter() != null && restaurants.getAdapter().getCount() > 0);
		restaurants.performItemClick(restaurants.getAdapter().getView(0, null, restaurants), 0, 0);
		// Opening a restaurant replaces the content fragment with a CategoryListFragment, which
		// the test polls for instead of checking at once.
		waitFor(() -> rotated.mTabsAdapter.getContentFragment() instanceof CategoryListFragment);
	}

	/** With SKIP_RESTAURANTS, another address opens its open restaurant in a new screen that replaces this one. */
	@Test
	public void addressChangeSkippingRestaurantsReplacesTheScreen() throws Exception {
		// The tabbed screen is built directly with an address extra, without going through Main.
		TabbedActivity tabbed = Robolectric.buildActivity(TabbedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TabbedActivity.class).putExtra("address", AccountTest.paulista())).setup().get();
		// The flag is written after the screen is set up, so it takes effect when the new address
		// comes back and not at creation.
		configurations(tabbed).edit().putString("MOBILE.ANDROID.SKIP_RESTAURANTS", "true").commit();
		Address other = AccountTest.paulista();
		other.setAddressId(2L);
		// onActivityResult is called directly with request code 2 and RESULT_OK, as the address
		// picker's reply; the address id is changed so that it is not the address already on the
		// order.
		tabbed.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("address", other));
		// The started intent carries restaurant 1 from the stub data, and the tabbed screen
		// finishes, so the new screen replaces it instead of stacking on it.
		assertEquals(1, ((Restaurant) next(tabbed).getSerializableExtra("restaurant")).getRestaurantId().intValue());
		assertTrue(tabbed.isFinishing());
	}

	@Test
	public void addressEntryChecksItsFieldsAndTellsWhatTheServerDidNotFind() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Spinner states = (Spinner) main.findViewById(R.id.spinner_estado);
		Spinner cities = (Spinner) main.findViewById(R.id.spinner_cidade);

		// no search before every field is filled
		main.findViewById(R.id.search).performClick();
		// The empty form is refused locally, with a toast and no dialog.
		assertEquals("Preencha os campos antes de realizar a busca.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// a state the server does not serve: its error in the retry alert, no city to choose
		states.setSelection(position(states, "AC"));
		// Selecting a state sends the city request; waiting on the dialog title keeps the test
		// from reading the dialog before the error reply arrives.
		waitFor(() -> dialogTexts().contains("Erro"));
		// The exact list fixes the order of the visible texts: the title, the message with its
		// leading space, then both buttons.
		assertEquals(List.of("Erro", " Estado não atendido", "Cancelar", "Tentar novamente"), dialogTexts());
		// Cancel closes the alert without retrying, and the city spinner stays empty because no
		// city list came back.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals(0, cities.getAdapter().getCount());

		// the first city of the list can be searched too (a blank entry stays first)
		choose(main, "SP", "Campinas");
		// position() compares each item's toString(), so the blank entry at index 0 never matches
		// a city name.
		assertEquals(" ", cities.getAdapter().getItem(0).toString());
		((EditText) main.findViewById(R.id.endereco_field)).setText("Conjunto Residencial Barão Geraldo");
		((EditText) main.findViewById(R.id.numero_field)).setText("10");
		main.findViewById(R.id.search).performClick();
		// No chooser here: a single location for the street sends Main straight to the tabbed
		// screen, with location 5 from the stub data.
		assertEquals(Long.valueOf(5), ((Address) next(main).getSerializableExtra("address")).getLocation().getLocationId());

		// a street the city does not have: the not-found alert
		choose(main, "SP", "São Paulo");
		((EditText) main.findViewById(R.id.endereco_field)).setText("Rua Inexistente");
		((EditText) main.findViewById(R.id.numero_field)).setText("10");
		main.findViewById(R.id.search).performClick();
		// The not-found reply shows an alert titled Falha that carries the app's own string as its
		// message, and no screen is started.
		waitFor(() -> dialogTexts().contains("Falha"));
		assertTrue(dialogTexts().contains(main.getString(R.string.dialog_message_no_address_found)));
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	// Job 16

	@Test
	public void drawerShowsTheLoggedOutMenuThenTheCustomersAfterLogin() throws Exception {
		// The application has no logged-in customer yet, so the drawer opens on the logged-out
		// menu.
		TabbedActivity tabbed = tabbedFor(null, "Avenida Paulista", "1000");
		// An ActionMenuItem with android.R.id.home plays the action-bar home button, which opens
		// the drawer; idling lets the opening run.
		tabbed.onOptionsItemSelected(new ActionMenuItem(tabbed, 0, android.R.id.home, 0, 0, ""));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(tabbed.mDrawer.isMenuVisible());
		View menu = tabbed.mDrawer.getMenuView();
		// The header joins the street and number typed in Main as "street, number".
		assertEquals("Faça o Login", text(menu, R.id.user_name));
		assertEquals("Avenida Paulista, 1000", text(menu, R.id.user_address));
		assertFalse(menu.findViewById(R.id.orders).isEnabled());
		assertEquals("Entrar", text(menu, R.id.login));

		// Entrar opens the login; the customer logs in and the drawer turns to the logged-in menu
		menu.findViewById(R.id.login).performClick();
		// The intent is kept so that the login's result can be delivered back against it.
		Intent loginIntent = next(tabbed);
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.email_field)).setText("cliente@exemplo.com.br");
		((EditText) login.findViewById(R.id.senha_field)).setText("senha123");
		login.findViewById(R.id.login).performClick();
		// The login request runs in the background, and the login screen finishes once it
		// succeeds.
		waitFor(() -> login.isFinishing());
		// receiveResult hands the login's result code and intent to the tabbed screen's
		// onActivityResult, as the framework does when a started activity finishes.
		shadowOf(tabbed).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		// The drawer updates the menu view fetched before the login instead of replacing it, so
		// the old reference shows the customer's name.
		assertEquals("Cliente Teste", text(menu, R.id.user_name));
		assertTrue(menu.findViewById(R.id.orders).isEnabled());
		assertEquals("Sair", text(menu, R.id.login));
		menu.findViewById(R.id.configurations).performClick();
		assertEquals(ConfigurationsActivity.class.getName(), next(tabbed).getComponent().getClassName());

		// Sair logs out, shows the logged-out menu and closes the screen
		menu.findViewById(R.id.login).performClick();
		// After the login the same button reads Sair, and one click changes the application state,
		// the menu and the screen.
		assertFalse(tabbed.getAplicacao().isLogged());
		assertEquals("Faça o Login", text(menu, R.id.user_name));
		assertFalse(menu.findViewById(R.id.configurations).isEnabled());
		assertTrue(tabbed.isFinishing());
	}

	/** Through Main (opened by the intent, or as the launcher does): a street with one location opens the restaurant tabs straight away. */
	static TabbedActivity tabbedFor(Intent intent, String street, String number) throws Exception {
		// Because the street has a single location, search starts TabbedActivity directly, and
		// next(main) returns that intent without a chooser dialog.
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		choose(main, "SP", "São Paulo");
		((EditText) main.findViewById(R.id.endereco_field)).setText(street);
		((EditText) main.findViewById(R.id.numero_field)).setText(number);
		main.findViewById(R.id.search).performClick();
		return Robolectric.buildActivity(TabbedActivity.class, next(main)).setup().get();
	}

	/** The texts of the latest dialog while it shows. */
	private static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty list, not null, while no dialog shows, so conditions such as contains("Erro")
		// can be polled before any dialog exists.
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : List.of();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity activity) throws Exception {
		// peek only checks that an activity was started; getNextStartedActivity then removes its
		// intent, so a second call waits for the next start instead of returning the same intent.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static SharedPreferences configurations(Context context) {
		// The name must match the preferences file the splash screen writes.
		return context.getSharedPreferences("br.com.solvovia.ifood.configurations", Context.MODE_PRIVATE);
	}

	/** Picks the state, waits for its cities from the server and picks the city. */
	private static void choose(Main main, String state, String city) throws Exception {
		Spinner states = (Spinner) main.findViewById(R.id.spinner_estado);
		Spinner cities = (Spinner) main.findViewById(R.id.spinner_cidade);
		states.setSelection(position(states, state));
		// The city spinner fills only when the state's city request returns, so the test polls for
		// the city by its text.
		waitFor(() -> position(cities, city) >= 0);
		cities.setSelection(position(cities, city));
		// Idling lets any selection callback posted to the main looper run before the caller fills
		// in the fields.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static int position(Spinner spinner, String text) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (text.equals(spinner.getAdapter().getItem(i).toString()))
				return i;
		// -1 when no item matches, which choose's wait treats as not loaded yet.
		return -1;
	}
}
