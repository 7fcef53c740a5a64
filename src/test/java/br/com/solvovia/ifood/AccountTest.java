/*
 * Robolectric tests drive the account and address screens against a stub server from
 * WithStubServer. Each test builds activities, types into fields and clicks buttons. Results are
 * passed between activities by hand with receiveResult. Checks then cover views, toasts, dialogs,
 * stored preferences and what the server received. Server replies arrive asynchronously, so most
 * waits go through Screens.waitFor with a condition. All tests share application state through
 * app(), and storedLogin seeds the preferences of a returning user. The helpers at the end find
 * fragments, alerts and fields and fill forms.
 */
package br.com.solvovia.ifood;

import static br.com.solvovia.ifood.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.solvovia.ifood.utils.SecurityUtils;
import br.com.solvovia.ifood.webservice.WSAgent;
import br.com.solvovia.puxxa.Puxxa;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.fasterxml.jackson.databind.JsonNode;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.util.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.WithStubServer;

/**
 * Jobs 3, 4, 13, 14 and 15 against the stub server: address search and adding a place, saved
 * addresses, login / register / forgot password / logout, account settings, talk to us and
 * suggest a restaurant; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends WithStubServer {


	/** Job 3: zip code tab (adding: on to AddressAddActivity) and street tab (picking). */
	@Test
	public void addressSearchByZipCodeAndStreet() throws Exception {
		// EXTRA_ADD puts the search in adding mode: picking a zip code result opens
		// AddressAddActivity instead of ending the search at once.
		Intent adding = new Intent(RuntimeEnvironment.getApplication(), AddressSearchActivity.class)
				.putExtra(AddressSearchActivity.EXTRA_ADD, true);
		AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, adding).setup().get();
		View zip = fragment(search, AddressZipcodeFragment.class).getView();
		type(zip, R.id.zipcode, "01310100");
		type(zip, R.id.number, "1200");
		zip.findViewById(R.id.btn_procurar).performClick();
		final ListView zipList = (ListView) zip.findViewById(R.id.address_list);
		// The search reply arrives asynchronously, so the adapter is polled until it fills before
		// its count is checked.
		waitFor(() -> zipList.getAdapter().getCount() > 0);
		assertEquals(1, zipList.getAdapter().getCount());

		shadowOf(zipList).performItemClick(0);
		// Robolectric does not start the next activity; getNextStartedActivity takes the intent
		// the click fired, and the add screen is built from it.
		Intent toAdd = shadowOf(search).getNextStartedActivity();
		assertEquals(AddressAddActivity.class.getName(), toAdd.getComponent().getClassName());
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class, toAdd).setup().get();
		// The add screen comes prefilled with the street of the picked result and the number typed
		// on the search screen.
		assertEquals("Avenida Paulista", text(add, R.id.streetAddress));
		assertEquals("1200", text(add, R.id.streetNumber));
		set(add, R.id.complement, "Sala 4");
		add.findViewById(R.id.btn_ok).performClick();
		assertTrue(add.isFinishing());

		// Robolectric does not deliver results between these activities on its own, so the add
		// screen's result code and intent are handed to the search screen, which then finishes
		// with the address.
		shadowOf(search).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertTrue(search.isFinishing());
		Address added = (Address) shadowOf(search).getResultIntent().getSerializableExtra("address");
		assertEquals("Sala 4", added.getCompl());
		assertEquals(Long.valueOf(1200), added.getStreetNumber());
		// The expected location id of 1 is the same id that paulista() uses.
		assertEquals(Long.valueOf(1), added.getLocation().getLocationId());

		// street tab, picking: the state's cities come from the server, a picked street goes back
		Intent picking = new Intent(RuntimeEnvironment.getApplication(), AddressSearchActivity.class);
		search = Robolectric.buildActivity(AddressSearchActivity.class, picking).setup().get();
		search.getSupportActionBar().setSelectedNavigationItem(1);
		View street = fragment(search, AddressStreetFragment.class).getView();
		final Spinner state = (Spinner) street.findViewById(R.id.spinner_estado), city = (Spinner) street.findViewById(R.id.spinner_cidade);
		select(state, "SP");
		// The city spinner fills from the server after the state is chosen, and the wait asks for
		// more than one entry rather than any.
		waitFor(() -> city.getAdapter().getCount() > 1);
		select(city, "São Paulo");
		type(street, R.id.endereco_field, "augusta");
		type(street, R.id.numero_field, "300");
		street.findViewById(R.id.btn_procurar).performClick();
		final ListView streetList = (ListView) street.findViewById(R.id.address_list);
		waitFor(() -> streetList.getAdapter().getCount() > 0);
		assertEquals(2, streetList.getAdapter().getCount());
		// searched again without the number: the list view is told it is empty; with it, back
		type(street, R.id.numero_field, "");
		street.findViewById(R.id.btn_procurar).performClick();
		// The ListView's own count is polled here, not the adapter's, to see what the view holds
		// after the search without a number.
		waitFor(() -> streetList.getCount() == 0);
		type(street, R.id.numero_field, "300");
		street.findViewById(R.id.btn_procurar).performClick();
		waitFor(() -> streetList.getCount() == 2);
		// Position 1 picks the second of the two results. Without EXTRA_ADD, a tap ends the search
		// with that address as its result.
		shadowOf(streetList).performItemClick(1);
		assertTrue(search.isFinishing());
		Address picked = (Address) shadowOf(search).getResultIntent().getSerializableExtra("address");
		assertEquals("Rua Augusta", picked.getLocation().getAddress());
		assertEquals(Long.valueOf(300), picked.getStreetNumber());
	}

	/**
	 * Job 4: from the drawer, the saved places of a stored login; a place added through the search
	 * (the server asks for a reference) is picked for the order; the place in use cannot be
	 * removed, another can; the favourite.
	 */
	@Test
	public void savedAddresses() throws Exception {
		// The stored login must exist before TabbedActivity starts. Without it the drawer's
		// addresses entry is disabled, as loginFromTheDrawerAndLogout checks.
		storedLogin();
		TabbedActivity tabbed = Robolectric.buildActivity(TabbedActivity.class,
				new Intent(app(), TabbedActivity.class).putExtra("address", paulista())).setup().get();
		tabbed.mDrawer.getMenuView().findViewById(R.id.addresses).performClick();
		Intent toList = shadowOf(tabbed).getNextStartedActivity();
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, toList).setup().get();
		final AddressListFragment places = fragment(list, AddressListFragment.class);
		// The list is ready once places have arrived and the list view is visible; before keeps
		// the count so the added place can be counted later.
		waitFor(() -> places.mPlaceList.size() > 0 && places.mAddressListView.getVisibility() == View.VISIBLE);
		final int before = places.mPlaceList.size();
		assertEquals("Avenida Paulista, 1000", row(places, 0).get(0));

		// adding: search by zip code, a place that needs a complement, then the reference asked for
		list.findViewById(R.id.btn_action).performClick();
		Intent toSearch = shadowOf(list).getNextStartedActivity();
		AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, toSearch).setup().get();
		View zip = fragment(search, AddressZipcodeFragment.class).getView();
		type(zip, R.id.zipcode, "13083970");
		zip.findViewById(R.id.btn_procurar).performClick();
		final ListView found = (ListView) zip.findViewById(R.id.address_list);
		waitFor(() -> found.getAdapter().getCount() > 0);
		shadowOf(found).performItemClick(0);
		Intent toAdd = shadowOf(search).getNextStartedActivity();
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class, toAdd).setup().get();
		// This zip code's place hides the street number field on the add screen.
		assertEquals(View.GONE, add.findViewById(R.id.streetNumber).getVisibility());
		set(add, R.id.complement, "Bloco 2 ap 31");
		add.findViewById(R.id.btn_ok).performClick();
		shadowOf(search).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// The result goes back two hops by hand, first from add to search and then from search to
		// list, before the list acts on it.
		shadowOf(list).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

		// The reference dialog is a single-field alert that alert() finds through its ok button.
		waitFor(() -> alert() != null);
		Dialog ask = alert();
		assertEquals("Informe bloco e apartamento", ((TextView) ask.findViewById(R.id.title)).getText().toString());
		((EditText) ask.findViewById(R.id.field)).setText("Portaria 3");
		ask.findViewById(R.id.ok).performClick();
		assertFalse(ask.isShowing());
		// The list finishes only after the reference is given, so its result is read after this
		// wait.
		waitFor(() -> list.isFinishing());
		Address added = (Address) shadowOf(list).getResultIntent().getSerializableExtra("address");
		assertEquals("Bloco 2 ap 31", added.getCompl());
		assertEquals("Portaria 3", added.getReference());
		assertEquals(Long.valueOf(5), added.getLocation().getLocationId());

		// the new place goes to the order: the restaurants screen opens again for it
		shadowOf(tabbed).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		// Taking the new place makes TabbedActivity finish and start again. The reopened activity
		// is built so that the order's address can be compared with the added place.
		assertTrue(tabbed.isFinishing());
		Intent reopened = shadowOf(tabbed).getNextStartedActivity();
		Robolectric.buildActivity(TabbedActivity.class, reopened).setup();
		assertEquals(added.getAddressId(), app().getOrder().getAddress().getAddressId());

		// the list again: the place in use cannot go, the other can; the new one made favourite
		final AddressListFragment again = openList();
		assertEquals(before + 1, again.mPlaceList.size());
		int last = again.mPlaceList.size() - 1;
		assertEquals(added.getAddressId(), again.mPlaceList.get(last).getAddressId());
		// The left action button turns on the adapter's delete mode.
		again.getView().findViewById(R.id.action_button_left).performClick();
		assertTrue(again.mAdapter.isDeleteEnabled());
		// The remove button comes from a freshly made row view, not one on screen. Row last is the
		// place just added, which the order now uses.
		removeButton(again, last).performClick();
		Dialog refused = alert();
		assertEquals(app().getString(R.string.dialog_message_cant_remove_address_inuse), message(refused));
		// With the cancel button gone the refusal offers only ok, and the list keeps its size.
		assertEquals(View.GONE, refused.findViewById(R.id.cancel).getVisibility());
		refused.findViewById(R.id.ok).performClick();
		assertEquals(before + 1, again.mPlaceList.size());

		// A one-element array lets the anonymous listener hand the response back, since a local
		// variable cannot be assigned from inside it.
		final Object[] favourite = new Object[1];
		// The favourite is set through the fragment's agent, not through the screen, and the test
		// expects the reply code "00".
		com.miretec.webservice.client.Request request = again.agent.setFavoritePlace(again.mPlaceList.get(last));
		request.setOnResponseListener(new ResponseListener() {
			@Override
			public void onResponse(JSONResponse response) {
				favourite[0] = response;
			}
		});
		request.execute();
		waitFor(() -> favourite[0] != null);
		assertEquals("00", ((JSONResponse) favourite[0]).getCode());

		// Row 0 is a place not in use, so removing it asks for confirmation instead of refusing.
		removeButton(again, 0).performClick();
		Dialog confirm = alert();
		assertEquals(app().getString(R.string.dialog_message_remove_address), message(confirm));
		confirm.findViewById(R.id.ok).performClick();
		// After the removal the adapter shrinks back to before, and delete mode is off again.
		waitFor(() -> again.mAdapter.getCount() == before);
		assertFalse(again.mAdapter.isDeleteEnabled());
		AddressListFragment third = openList();
		assertEquals(before, third.mPlaceList.size());
		// In a fresh list the added place is still last and now carries the favourite flag set
		// above.
		assertEquals(added.getAddressId(), third.mPlaceList.get(before - 1).getAddressId());
		assertEquals(Boolean.TRUE, third.mPlaceList.get(before - 1).getFavorite());

		// tapping a place picks it
		shadowOf(third.mAddressListView).performItemClick(before - 1);
		assertTrue(third.getActivity().isFinishing());
		assertEquals(added.getAddressId(), ((Address) shadowOf(third.getActivity()).getResultIntent().getSerializableExtra("address")).getAddressId());
	}

	/**
	 * Job 13: logging in from the drawer (stored login, drawer switched, push client subscribed),
	 * then logging out from it.
	 */
	@Test
	public void loginFromTheDrawerAndLogout() throws Exception {
		// A device token is saved first so that login can leave a subscriber, which the wait below
		// checks. wrongPasswordAndRefusals does the same and expects none after a failed login.
		Puxxa.saveSetting(app(), "DEVICE_TOKEN", "reg-login");
		TabbedActivity tabbed = Robolectric.buildActivity(TabbedActivity.class,
				new Intent(app(), TabbedActivity.class).putExtra("address", paulista())).setup().get();
		View drawer = tabbed.mDrawer.getMenuView();
		assertEquals("Faça o Login", ((TextView) drawer.findViewById(R.id.user_name)).getText().toString());
		// With no login, the addresses entry is disabled.
		assertFalse(drawer.findViewById(R.id.addresses).isEnabled());

		drawer.findViewById(R.id.login).performClick();
		Intent toLogin = shadowOf(tabbed).getNextStartedActivity();
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
		final LoginActivity login = controller.get();
		type(login.findViewById(android.R.id.content), R.id.email_field, "cliente@exemplo.com.br");
		type(login.findViewById(android.R.id.content), R.id.senha_field, "senha123");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> login.isFinishing() && Puxxa.getSubscriber(app()) != null);
		controller.pause();
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(app().isLogged());
		// app().user() gives the password in plain form, but the shared preferences must not hold
		// it as plain text; storedLogin writes it there through SecurityUtils.encryptText.
		assertEquals("senha123", app().user().get("LoggedUserPassword"));
		assertFalse(app().getSharedPreferences(app().getCompanyGroup(), 0).getString("LoggedUserPassword", "").contains("senha123"));

		// Handing the login result to TabbedActivity makes the drawer show the user's name and a
		// logout label, and enables the addresses entry.
		shadowOf(tabbed).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertEquals("Cliente Teste", ((TextView) drawer.findViewById(R.id.user_name)).getText().toString());
		assertEquals(app().getString(R.string.menu_main_logout), ((TextView) drawer.findViewById(R.id.login)).getText().toString());
		assertTrue(drawer.findViewById(R.id.addresses).isEnabled());

		// The same drawer entry now logs out. The activity finishes, and the account e-mail, the
		// order's address id and the login token are all cleared.
		drawer.findViewById(R.id.login).performClick();
		assertTrue(tabbed.isFinishing());
		assertFalse(app().isLogged());
		assertNull(app().getAccount().getEmail());
		assertNull(app().getOrder().getAddress().getAddressId());
		assertNull(new WSAgent(app()).getLoginToken());
		assertEquals("Faça o Login", ((TextView) drawer.findViewById(R.id.user_name)).getText().toString());
	}

	/**
	 * Job 13: forgot password; Facebook login of a known user; an unknown Facebook user is sent to
	 * register (name and e-mail filled from Facebook, phone added), which logs in.
	 */
	@Test
	public void forgotPasswordFacebookAndRegister() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = controller.get();
		login.findViewById(R.id.forgot).performClick();
		final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		set(forgot, R.id.email_field, "cliente@exemplo.com.br");
		forgot.findViewById(R.id.redefine).performClick();
		waitFor(() -> alert() != null);
		assertEquals(app().getString(R.string.forgot_success), message(alert()));
		alert().findViewById(R.id.ok).performClick();
		assertTrue(forgot.isFinishing());

		// The session opens with a GraphUser from facebookUser; for this known id the login screen
		// finishes directly.
		Session.openActiveSessionWithUser(login, facebookUser("100000000000001", "cliente@exemplo.com.br", "Cliente Teste"));
		waitFor(() -> login.isFinishing());
		controller.pause();
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("100000000000001", app().user().get("LoggedUserFacebookID"));
		assertTrue(app().isLogged());
		// Logging out clears the user, so the next Facebook login starts with nobody logged in.
		app().logout(login);

		ActivityController<LoginActivity> second = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity newcomer = second.get();
		// For an id the server does not know, the login screen starts RegisterActivity instead of
		// finishing, so the wait looks for a started activity.
		Session.openActiveSessionWithUser(newcomer, facebookUser("100000000000777", "nova@exemplo.com.br", "Nova Cliente"));
		waitFor(() -> shadowOf(newcomer).peekNextStartedActivity() != null);
		second.pause();
		Intent toRegister = shadowOf(newcomer).getNextStartedActivity();
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		assertEquals("Nova Cliente", text(register, R.id.nome_field));
		assertEquals("nova@exemplo.com.br", text(register, R.id.email_field));
		// Name and e-mail are passed as null to keep what Facebook filled in; the phone is given
		// with a hyphen.
		fillRegister(register, null, null, "21", "98765-4321", "segredo1", "segredo1");
		register.findViewById(R.id.register).performClick();
		waitFor(() -> register.isFinishing());
		// The register result goes back with no intent; the login screen then finishes with
		// firstLogin set.
		shadowOf(newcomer).receiveResult(toRegister, shadowOf(register).getResultCode(), null);
		assertTrue(newcomer.isFinishing());
		assertTrue(shadowOf(newcomer).getResultIntent().getBooleanExtra("firstLogin", false));
		assertEquals("nova@exemplo.com.br", app().user().get("LoggedUserEmail"));

		// The account is read back synchronously to check the phone was stored as area code 21 and
		// number 987654321, the hyphen dropped.
		JSONResponse account = new WSAgent(app()).getAccount("nova@exemplo.com.br", "segredo1", null).executeSync();
		Account saved = JSONUtils.getDataKey("account", Account.class, account.getData());
		assertEquals(Integer.valueOf(21), saved.getPhones().get(0).getAreaCode());
		assertEquals(Long.valueOf(987654321), saved.getPhones().get(0).getPhone());
		app().logout(register);
	}

	/** Job 14: the settings show the account; name, phone (typed, the field takes digits only) and password are saved. */
	@Test
	public void accountSettingsReadAndSaved() throws Exception {
		// The stored login lets the settings screen load the account from the server.
		storedLogin();
		ConfigurationsActivity settings = openSettings("Cliente Teste");
		assertEquals("cliente@exemplo.com.br", text(settings, R.id.user_email));
		assertEquals("11", text(settings, R.id.user_ddd));
		assertEquals("999990000", text(settings, R.id.user_phone));
		// The phone is typed key by key, so the field can drop the hyphen; after reopening,
		// "3344-5566" reads as 33445566.
		saveSettings(settings, "Cliente Mudou", "3344-5566", "senha123", "senha456");

		// read again with what was stored: the new password logs in
		settings = openSettings("Cliente Mudou");
		assertEquals("33445566", text(settings, R.id.user_phone));
		assertEquals("senha456", app().user().get("LoggedUserPassword"));
		// The original name, phone and password are saved back so that later tests using
		// storedLogin still log in with senha123.
		saveSettings(settings, "Cliente Teste", "999990000", "senha456", "senha123");
	}

	/** Job 15: talk to us and suggest a restaurant, each received by the service. */
	@Test
	public void talkToUsAndSuggestRestaurant() throws Exception {
		TalkToUsActivity talk = Robolectric.buildActivity(TalkToUsActivity.class).setup().get();
		set(talk, R.id.name, "Ana");
		set(talk, R.id.email, "ana@exemplo.com.br");
		set(talk, R.id.ddd, "11");
		set(talk, R.id.phone, "91234-5678");
		set(talk, R.id.explanation, "Pedido chegou frio");
		talk.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> alert() != null);
		assertEquals(app().getString(R.string.talktous_thanks), message(alert()));
		// After sending, the explanation field is checked to be empty.
		assertEquals("", text(talk, R.id.explanation));
		// getReceived lists the bodies the stub server took on that path, and the last one is this
		// message.
		JsonNode contact = (JsonNode) last(server.getReceived("/customer/contactUs"));
		assertEquals("Pedido chegou frio", contact.path("message").asText());
		assertEquals("ana@exemplo.com.br", contact.path("email").asText());
		// The phone goes out as area code and number joined, hyphen kept: "11" and "91234-5678"
		// give "1191234-5678".
		assertEquals("1191234-5678", contact.path("phone").asText());
		alert().findViewById(R.id.ok).performClick();
		assertTrue(talk.isFinishing());

		// The suggestion carries the order's address, so an address is set before the screen
		// opens; the expected locationId of 1 comes from paulista().
		app().getOrder().setAddress(paulista());
		SuggestRestaurantActivity suggest = Robolectric.buildActivity(SuggestRestaurantActivity.class).setup().get();
		set(suggest, R.id.name, "Padaria Central");
		set(suggest, R.id.reason, "Pães frescos");
		suggest.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> alert() != null);
		assertEquals(app().getString(R.string.restaurant_suggest_thanks), message(alert()));
		@SuppressWarnings("unchecked")
		java.util.Map<String, Object> suggestion = (java.util.Map<String, Object>) last(server.getReceived("/restaurant/suggest"));
		assertEquals("Padaria Central", suggestion.get("name"));
		assertEquals(Long.valueOf(1), ((Address) suggestion.get("address")).getLocation().getLocationId());
	}

	/** Rules of the address screens: zip code and street fields, numbers, complements. */
	@Test
	public void addressFieldChecks() throws Exception {
		AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class,
				new Intent(app(), AddressSearchActivity.class).putExtra(AddressSearchActivity.EXTRA_ADD, true)).setup().get();
		View zip = fragment(search, AddressZipcodeFragment.class).getView();
		final ListView zipList = (ListView) zip.findViewById(R.id.address_list);
		zip.findViewById(R.id.btn_procurar).performClick();
		assertEquals("Preencha os campos antes de realizar a busca.", ShadowToast.getTextOfLatestToast());
		// "0131010" has seven digits, one short of a zip code, so it is refused with a toast.
		type(zip, R.id.zipcode, "0131010");
		zip.findViewById(R.id.btn_procurar).performClick();
		assertEquals("CEP inválido!", ShadowToast.getTextOfLatestToast());
		// a street that needs no complement needs its number
		type(zip, R.id.zipcode, "01310100");
		zip.findViewById(R.id.btn_procurar).performClick();
		// The number check comes with the reply, so the toast is polled for, and the results
		// container stays hidden.
		waitFor(() -> app().getString(R.string.informe_numero).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, zip.findViewById(R.id.container_results).getVisibility());
		// an unknown zip code
		type(zip, R.id.zipcode, "99999999");
		type(zip, R.id.number, "10");
		zip.findViewById(R.id.btn_procurar).performClick();
		waitFor(() -> alert() != null);
		assertEquals(app().getString(R.string.dialog_message_no_address_found), message(alert()));
		// The unknown zip code empties the list as well as showing the alert.
		assertEquals(0, zipList.getAdapter().getCount());
		alert().findViewById(R.id.ok).performClick();
		// found, then searched again without the number: the list view is told it is empty
		type(zip, R.id.zipcode, "01310100");
		zip.findViewById(R.id.btn_procurar).performClick();
		waitFor(() -> zipList.getCount() == 1);
		type(zip, R.id.number, "");
		zip.findViewById(R.id.btn_procurar).performClick();
		waitFor(() -> zipList.getCount() == 0);

		search.getSupportActionBar().setSelectedNavigationItem(1);
		View street = fragment(search, AddressStreetFragment.class).getView();
		type(street, R.id.endereco_field, "augusta");
		street.findViewById(R.id.btn_procurar).performClick();
		// The street tab refuses a search when only the street has been typed.
		assertEquals("Preencha os campos antes de realizar a busca.", ShadowToast.getTextOfLatestToast());

		// the complement: needed unless "no complement" is ticked; always where the place requires it
		Address paulista = paulista();
		paulista.setAddressId(null);
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class,
				new Intent(app(), AddressAddActivity.class).putExtra("address", paulista)).setup().get();
		// With neither a complement nor the no-complement box ticked, saving is refused with the
		// field-required toast naming Complemento.
		add.findViewById(R.id.btn_ok).performClick();
		assertFalse(add.isFinishing());
		assertEquals(String.format(app().getString(R.string.error_fieldrequired), "Complemento"), ShadowToast.getTextOfLatestToast());
		((CheckBox) add.findViewById(R.id.no_address_complement)).setChecked(true);
		add.findViewById(R.id.btn_ok).performClick();
		assertTrue(add.isFinishing());
		// With the box ticked, the place goes back with an empty complement, not a null one.
		assertEquals("", ((Address) shadowOf(add).getResultIntent().getSerializableExtra("address")).getCompl());

		paulista.getLocation().setRequireCompl(true);
		add = Robolectric.buildActivity(AddressAddActivity.class, new Intent(app(), AddressAddActivity.class).putExtra("address", paulista)).setup().get();
		// When the location requires a complement the box is hidden, so saving without a
		// complement stays refused.
		assertEquals(View.GONE, add.findViewById(R.id.no_address_complement).getVisibility());
		add.findViewById(R.id.btn_ok).performClick();
		assertFalse(add.isFinishing());
	}

	/** Rules of the account forms: nothing empty or malformed is sent. */
	@Test
	public void accountFieldChecks() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		login.findViewById(R.id.login).performClick();
		// An empty login puts errors on both fields.
		assertNotNull(error(login, R.id.email_field));
		assertNotNull(error(login, R.id.senha_field));
		controller.pause();

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Every field but the e-mail gets a bad value: no name, area code 01, a seven-digit phone,
		// a five-character password and a confirmation that differs. The e-mail with spaces is
		// accepted and trimmed.
		fillRegister(register, null, " vazio@exemplo.com.br ", "01", "1234-567", "abc12", "abc123");
		register.findViewById(R.id.register).performClick();
		for (int id : new int[] { R.id.nome_field, R.id.ddd_field, R.id.telefone_field, R.id.senha_field, R.id.repetir_senha_field }) {
			assertNotNull(((EditText) register.findViewById(id)).getError());
		}
		assertNull(error(register, R.id.email_field));
		assertEquals("vazio@exemplo.com.br", text(register, R.id.email_field));
		assertFalse(register.isFinishing());

		// The counts already received are kept, since earlier tests may have sent messages.
		int sent = server.getReceived("/customer/contactUs").size() + server.getReceived("/restaurant/suggest").size();
		TalkToUsActivity talk = Robolectric.buildActivity(TalkToUsActivity.class).setup().get();
		set(talk, R.id.ddd, "11");
		set(talk, R.id.phone, "12345678");
		talk.findViewById(R.id.btn_ok).performClick();
		assertNotNull(error(talk, R.id.name));
		assertNotNull(error(talk, R.id.email));
		assertNotNull(error(talk, R.id.explanation));
		// Eight digits are accepted, so only name, e-mail and explanation are flagged.
		assertNull(error(talk, R.id.phone));

		SuggestRestaurantActivity suggest = Robolectric.buildActivity(SuggestRestaurantActivity.class).setup().get();
		set(suggest, R.id.name, "Padaria");
		suggest.findViewById(R.id.btn_ok).performClick();
		assertNull(error(suggest, R.id.name));
		assertNotNull(error(suggest, R.id.reason));

		// A condition that never holds makes the idle run for its whole given time, so any request
		// sent anyway has time to arrive before the counts are compared.
		Screens.idleUntil(() -> false, 300);
		assertEquals(sent, server.getReceived("/customer/contactUs").size() + server.getReceived("/restaurant/suggest").size());

		// settings: phone digits, then the password change rules; none is saved
		storedLogin();
		ConfigurationsActivity settings = openSettings("Cliente Teste");
		// Each row holds phone, current password, new password and confirmation, then the expected
		// error. The first row leaves the password fields empty, so only the phone rule applies.
		String[][] refused = { { "1234567", "", "", "", "O número de telefone deve conter 8 ou 9 dígitos." },
				{ "999990000", "", "novasenha", "novasenha", "Favor digitar a senha atual" },
				{ "999990000", "errada", "novasenha", "novasenha", "A senha digitada não bate com a atual" },
				{ "999990000", "senha123", "novasenha", "outrasenha", "As duas senhas não são iguais" },
				{ "999990000", "senha123", "", "", "Nova senha não pode ser vazia" },
				{ "999990000", "senha123", "curta", "curta", "Favor inserir uma senha com pelo menos 6 caracteres." } };
		for (String[] r : refused) {
			set(settings, R.id.user_phone, r[0]);
			set(settings, R.id.password_old, r[1]);
			set(settings, R.id.password_new, r[2]);
			set(settings, R.id.password_confirm, r[3]);
			settings.findViewById(R.id.submit).performClick();
			// Each refusal shows an alert titled Erro, which is dismissed before the next row.
			assertEquals("Erro", ((TextView) alert().findViewById(R.id.title)).getText().toString());
			assertEquals(r[4], message(alert()));
			alert().findViewById(R.id.ok).performClick();
		}
		set(settings, R.id.user_ddd, "");
		set(settings, R.id.password_old, "");
		set(settings, R.id.password_new, "");
		set(settings, R.id.password_confirm, "");
		settings.findViewById(R.id.submit).performClick();
		// An empty area code alone is refused as well. The stored password is still senha123,
		// which shows that nothing was saved.
		assertEquals("Favor digitar o DDD.", message(alert()));
		alert().findViewById(R.id.ok).performClick();
		assertEquals("senha123", app().user().get("LoggedUserPassword"));
		// the current password is also taken as its MD5, leading zeros kept
		assertEquals("0cc175b9c0f1b6a831c399e269772661", ConfigurationsActivity.md5("a"));
	}

	/** Refusals of the service: a wrong password, an unknown e-mail, an e-mail already taken. */
	@Test
	public void wrongPasswordAndRefusals() throws Exception {
		// A device token is saved so that the test can show a refused login still leaves no
		// subscriber.
		Puxxa.saveSetting(app(), "DEVICE_TOKEN", "reg-wrong");
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = controller.get();
		type(login.findViewById(android.R.id.content), R.id.email_field, "cliente@exemplo.com.br");
		type(login.findViewById(android.R.id.content), R.id.senha_field, "senha999");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> alert() != null);
		assertEquals("Erro", ((TextView) alert().findViewById(R.id.title)).getText().toString());
		// trim lets the check ignore whitespace around the server's message.
		assertEquals("E-mail ou senha inválidos", message(alert()).trim());
		assertFalse(login.isFinishing());
		assertFalse(app().isLogged());
		assertNull(Puxxa.getSubscriber(app()));
		alert().findViewById(R.id.cancel).performClick();
		controller.pause();

		final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		set(forgot, R.id.email_field, "ninguem@exemplo.com.br");
		forgot.findViewById(R.id.redefine).performClick();
		waitFor(() -> alert() != null);
		assertEquals("E-mail não cadastrado", message(alert()).trim());
		assertEquals("ninguem@exemplo.com.br", text(forgot, R.id.email_field));
		alert().findViewById(R.id.cancel).performClick();

		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fillRegister(register, "Outra Pessoa", "cliente@exemplo.com.br", "11", "12345678", "qualquer1", "qualquer1");
		register.findViewById(R.id.register).performClick();
		waitFor(() -> alert() != null);
		assertEquals("Já existe uma conta com este e-mail", message(alert()).trim());
		// A refused registration shows the server's message in an alert and a general toast as
		// well.
		assertEquals("Ocorreu um erro no cadastro, por favor tente novamente!", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
		assertFalse(app().isLogged());
	}

	/**
	 * Tokens: an expired login token is renewed by logging in again with the stored login, an
	 * expired session by the keys; a stored password the service refuses asks to log in again.
	 */
	@Test
	public void tokenReLoginThroughTheApp() throws Exception {
		// The stored login supplies the credentials used to renew the tokens.
		storedLogin();
		SharedPreferences tokens = app().getSharedPreferences("preferences_ifood_ws", 0);
		// Both tokens are overwritten with expired values, so the next service call has to renew
		// them.
		tokens.edit().putString("preference_login_token", "expirado").putString("preference_session_token", "vencida").commit();
		// openList triggers a service call; once its places show, both tokens must have been
		// replaced.
		openList();
		assertNotNull(new WSAgent(app()).getLoginToken());
		assertFalse("expirado".equals(new WSAgent(app()).getLoginToken()));
		assertFalse("vencida".equals(new WSAgent(app()).getSessionToken()));

		// The stored password is replaced with one the service refuses, encrypted the same way
		// storedLogin stores it, and the login token is expired again so that renewal must fail.
		app().getSharedPreferences(app().getCompanyGroup(), 0).edit().putString("LoggedUserPassword", SecurityUtils.encryptText(Constants.USER_PASSWORD_KEY, "trocada")).commit();
		tokens.edit().putString("preference_login_token", "expirado").commit();
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		final AddressListFragment refused = fragment(list, AddressListFragment.class);
		waitFor(() -> alert() != null);
		assertEquals("Usuário Inválido", ((TextView) alert().findViewById(R.id.title)).getText().toString());
		// The refusal leaves the list empty and shows its empty view.
		assertEquals(View.VISIBLE, refused.mEmptyView.getVisibility());
		assertEquals(0, refused.mPlaceList.size());
	}

	// helpers

	/** The alert (dialog_alert or dialog_singlefield) shown last, not a progress dialog. */
	static Dialog alert() {
		// The newest dialog is checked first, and one that is dismissed or has no ok button is
		// passed over, so null means no alert is up.
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.ok) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	static Object last(java.util.List<Object> received) {
		// An empty list makes get(-1) throw IndexOutOfBoundsException.
		return received.get(received.size() - 1);
	}

	static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	/** Place 1 of the customer, as the order holds it. */
	static Address paulista() throws Exception {
		// JSONUtils's mapper builds it field by field. zipCode is a JSON number, so zip code
		// 01310100 is held as 1310100.
		return JSONUtils.getMapper().readValue("{\"addressId\":1,\"streetNumber\":1000,\"location\":{\"locationId\":1,\"zipCode\":1310100,"
				+ "\"address\":\"Avenida Paulista\",\"district\":\"Bela Vista\",\"city\":\"São Paulo\",\"state\":\"SP\",\"requireCompl\":false}}", Address.class);
	}

	/**
	 * Only the id, the name and the email property are answered, and any other property comes back
	 * null.
	 */
	static GraphUser facebookUser(final String id, final String email, final String name) {
		return new GraphUser() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getName() {
				return name;
			}

			@Override
			public Object getProperty(String property) {
				return "email".equals(property) ? email : null;
			}
		};
	}

	static ConfigurationsActivity openSettings(final String name) throws Exception {
		// The settings load the account from the server, so the screen is ready once the expected
		// name shows.
		final ConfigurationsActivity settings = Robolectric.buildActivity(ConfigurationsActivity.class).setup().get();
		waitFor(() -> name.equals(text(settings, R.id.user_name)));
		return settings;
	}

	static void saveSettings(ConfigurationsActivity settings, String name, String phone, String oldPassword, String newPassword) throws Exception {
		set(settings, R.id.user_name, name);
		set(settings, R.id.user_phone, "");
		EditText field = (EditText) settings.findViewById(R.id.user_phone);
		// The phone is cleared and then sent as key events from the virtual keyboard map, so the
		// field handles them as it handles typing.
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(phone.toCharArray()))
			field.dispatchKeyEvent(key);
		set(settings, R.id.password_old, oldPassword);
		set(settings, R.id.password_new, newPassword);
		set(settings, R.id.password_confirm, newPassword);
		settings.findViewById(R.id.submit).performClick();
		// Success shows an alert titled Aviso, and waiting for that title skips any earlier alert.
		waitFor(() -> alert() != null && "Aviso".equals(((TextView) alert().findViewById(R.id.title)).getText().toString()));
		assertEquals("As configurações foram salvas com sucesso", message(alert()));
		alert().findViewById(R.id.ok).performClick();
	}

	static Aplicacao app() {
		return (Aplicacao) RuntimeEnvironment.getApplication();
	}

	/** The login a returning user has: what LoginActivity stored. */
	static void storedLogin() {
		// The password is stored encrypted with USER_PASSWORD_KEY, as the app expects to find it.
		app().getSharedPreferences(app().getCompanyGroup(), 0).edit().putString("LoggedUserEmail", "cliente@exemplo.com.br")
				.putString("LoggedUserPassword", SecurityUtils.encryptText(Constants.USER_PASSWORD_KEY, "senha123")).putString("LoggedUser", "Cliente Teste").commit();
	}

	static AddressListFragment openList() throws Exception {
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		final AddressListFragment places = fragment(list, AddressListFragment.class);
		// The wait needs at least one place, so this helper suits only a login that has places.
		waitFor(() -> places.mPlaceList.size() > 0 && places.mAddressListView.getVisibility() == View.VISIBLE);
		return places;
	}

	static java.util.List<String> row(AddressListFragment places, int position) {
		// Reads the texts of a freshly made row view for that position, not one shown on screen.
		return Screens.texts(places.mAdapter.getView(position, null, places.mAddressListView));
	}

	static View removeButton(AddressListFragment places, int position) {
		return places.mAdapter.getView(position, null, places.mAddressListView).findViewById(R.id.btn_remove);
	}

	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		return find(activity.getSupportFragmentManager(), type);
	}

	/**
	 * Searches depth-first through child fragment managers. A null entry fails isInstance and is
	 * not searched further.
	 */
	private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
		if (manager.getFragments() != null) {
			for (Fragment f : manager.getFragments()) {
				if (type.isInstance(f)) {
					return type.cast(f);
				}
				T child = f == null ? null : find(f.getChildFragmentManager(), type);
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}

	/** Types into the field as a user does: the field takes the focus first. */
	static void type(View parent, int id, String text) {
		EditText field = (EditText) parent.findViewById(id);
		field.requestFocus();
		// Robolectric's activity reports its focus only when told
		shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		field.setText(text);
	}

	static void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static CharSequence error(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getError();
	}

	/** Fills the register form; a null leaves the field as it is. */
	static void fillRegister(RegisterActivity register, String... values) {
		// The values follow these ids in order: name, e-mail, area code, phone, password and
		// repeated password. Fewer than six values make the loop throw.
		int[] ids = { R.id.nome_field, R.id.email_field, R.id.ddd_field, R.id.telefone_field, R.id.senha_field, R.id.repetir_senha_field };
		for (int i = 0; i < ids.length; i++) {
			if (values[i] != null) {
				set(register, ids[i], values[i]);
			}
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void select(Spinner spinner, String item) throws Exception {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// Items are compared with String.valueOf, so any adapter item type works. Idling the
			// main looper lets the selection reach its listener before the method returns.
			if (item.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
				spinner.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A missing item fails the test instead of leaving the selection unchanged.
		throw new AssertionError(item + " not in the spinner");
	}
}
