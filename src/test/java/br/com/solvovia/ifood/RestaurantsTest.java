/*
 * Drives the restaurant screens end to end under Robolectric against the stub server that
 * WithStubServer provides. Each test builds a TabbedActivity from an intent that carries an
 * Address, waits with Screens.waitFor until lists and fragments fill, then clicks rows and buttons
 * and checks texts, tab badges and the order held by the application. The selected tab's content
 * is reached through mTabsAdapter.getContentFragment(), so the helpers wait for that fragment's
 * class before they touch its view. Tests about rotation or timing swap the AsyncTask executor for
 * a PausedExecutorService so requests queue until runAll, and each of them sets the executor back
 * to null afterwards. Tests that change an app configuration flag restore it in a finally block.
 */
package br.com.solvovia.ifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import br.com.solvovia.ifood.adapter.RestaurantAdapter;
import br.com.solvovia.ifood.webservice.WSAgent;

import com.actionbarsherlock.widget.SearchView;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.account.Location;
import com.miretec.webservice.model.restaurant.PromoItem;
import com.miretec.webservice.model.restaurant.Restaurant;
import com.miretec.webservice.model.restaurant.RestaurantFilter;
import com.miretec.webservice.util.JSONUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.WithStubServer;

/**
 * Jobs 5-8 against the stub server: the restaurant list with pull to refresh and its filter, the
 * promotions tab, a restaurant's details and its menu down to the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class RestaurantsTest extends WithStubServer {


	// JOBS

	@Test
	public void restaurantListWithPullToRefresh() throws Exception {
		// Location 1 is the address whose list holds three restaurants, two open and one closed.
		TabbedActivity tabs = open(1L);
		ListView list = restaurantList(tabs);
		assertEquals(Arrays.asList("Pizzaria Bella Napoli", "Sushi Kenzo", "Cantina da Nonna"), names(list));
		// containsAll is used, so other texts in the row and their order do not matter.
		assertTrue(Screens.texts(row(list, 0)).containsAll(Arrays.asList("40-55min", "Aberto")));

		// The pull is only a down and a move with no up, so the refresh must already have started
		// when the move is dispatched.
		pull(list);
		assertTrue(tabs.mPullToRefreshAttacher.isRefreshing());
		// Waiting for three names as well as the end of refreshing makes sure the reloaded rows
		// arrived, not only that the spinner stopped.
		Screens.waitFor(() -> !tabs.mPullToRefreshAttacher.isRefreshing() && names(list).size() == 3);
	}

	@Test
	public void promotionsTab() throws Exception {
		TabbedActivity tabs = open(1L);
		// This waits for the first tab's list so the tabs and action bar are ready before another
		// tab is selected.
		restaurantList(tabs);
		tabs.getSupportActionBar().setSelectedNavigationItem(1);
		// The view is looked up through the content fragment only after the tab switch, because
		// each tab has its own fragment.
		ListView promos = (ListView) tabs.mTabsAdapter.getContentFragment().getView().findViewById(R.id.promo_list);
		Screens.waitFor(() -> promos.getAdapter().getCount() == 2);
		// The promotions tab's badge shows the number of promos, the same 2 the adapter holds.
		assertEquals(Arrays.asList("2"), Screens.texts(tabs.getSupportActionBar().getTabAt(1).getCustomView()));
		// A null convertView makes the adapter inflate a new row, so the clicks below go to that
		// row's own button.
		View brotinho = promos.getAdapter().getView(0, null, promos);
		assertEquals(Arrays.asList("Pizza Brotinho Quatro Queijos", "Pizzaria Bella Napoli", "Pizza", "Aberto", "de R$ 32,90 por:", "R$ 24,90", "Pedir"),
				Screens.texts(brotinho));

		// "Pedir" opens the restaurant on the first tab and goes on to the promoted item.
		brotinho.findViewById(R.id.btn_pedir).performClick();
		// The click starts an asynchronous flow, so the test waits for the add screen instead of
		// checking at once.
		Screens.waitFor(() -> tabs.mTabsAdapter.getContentFragment() instanceof AddItemFragment);
		assertEquals(0, tabs.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(Screens.texts(tabs.mTabsAdapter.getContentFragment().getView()).contains("Pizza Brotinho Quatro Queijos"));
	}

	@Test
	public void restaurantDetails() throws Exception {
		TabbedActivity tabs = open(1L);
		// Position 0 of the list for location 1 is Pizzaria Bella Napoli.
		CategoryListFragment categories = openRestaurant(tabs, 0);
		categories.getView().findViewById(R.id.restaurant_title).performClick();

		// Robolectric does not launch the started screen, so the test takes its intent from the
		// started queue and builds RestaurantActivity itself.
		RestaurantActivity details = Robolectric.buildActivity(RestaurantActivity.class, started(RestaurantActivity.class)).setup().get();
		List<String> texts = Screens.texts(Screens.root(details));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Pizzaria Bella Napoli", "Pizza,\nItaliana", "92%", "Aberto",
				"Avenida Paulista, 1500 - Bela Vista\nSão Paulo - SP - CEP 1310100", "Visa (online)", "Dinheiro")));
		// The opening hours are the text that comes right after the "Horários" label in view
		// order, and startsWith allows further lines after these two.
		assertTrue(texts.toString(), texts.get(texts.indexOf("Horários") + 1).startsWith("Dom das 18:00 às 23:30\nTer das 18:00 às 23:00"));
		details.findViewById(R.id.details).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void menuToCart() throws Exception {
		TabbedActivity tabs = open(1L);
		CategoryListFragment categories = openRestaurant(tabs, 0);
		// The list starts with the category header, then the item's name and price.
		assertEquals(Arrays.asList("Pizzas", "Pizza Margherita", "R$ 39,90"), Screens.texts(categories.mListView).subList(0, 3));

		// Position 1 skips the "Pizzas" header row and opens Pizza Margherita's options.
		click(categories.mListView, 1);
		View options = content(tabs, ItemOptionFragment.class);
		// The option picked here is the one that later shows as "1x Catupiry" on the add screen.
		click((ListView) options.findViewById(R.id.options_list), 1);
		options.findViewById(R.id.next).performClick();

		View add = content(tabs, AddItemFragment.class);
		// The quantity raised here does not carry over: after going back and on again, the new add
		// screen shows the price for one.
		add.findViewById(R.id.btn_item_add).performClick();
		tabs.onBackPressed();
		content(tabs, ItemOptionFragment.class).findViewById(R.id.next).performClick();
		add = content(tabs, AddItemFragment.class);
		// The garnish text ends with a newline after each chosen option.
		assertEquals("1x Catupiry\n", text(add, R.id.item_garnish));
		assertEquals("R$ 45,90", text(add, R.id.valor_field));
		add.findViewById(R.id.btn_item_add).performClick();
		// Pressing plus again doubles the line: 2 × 45,90 = 91,80.
		assertEquals("R$ 91,80", text(add, R.id.valor_field));
		add.findViewById(R.id.add).performClick();

		// Adding to the cart goes back to the category list, so this wait confirms the return.
		content(tabs, CategoryListFragment.class);
		// Tab 2's badge counts the item lines in the cart, here one.
		assertEquals(Arrays.asList("1"), Screens.texts(tabs.getSupportActionBar().getTabAt(2).getCustomView()));
		// compareTo is used instead of equals, because BigDecimal.equals also compares scale, so
		// 91.8 and 91.80 would not be equal.
		assertEquals(0, new BigDecimal("91.80").compareTo(tabs.getAplicacao().getOrder().getRestaurantOrder().get(0).getItens().get(0).getTotalValue()));
	}

	// RULES

	/**
	 * The filter screen's sort, cuisines and payment options narrow the list, its choices come back
	 * when it opens again; so does the search; what the list shows when nothing is left.
	 */
	@Test
	public void filterNarrowsTheList() throws Exception {
		// Location 2 gets only two restaurants, so every later result can be told apart by name.
		TabbedActivity tabs = open(2L);
		ListView list = restaurantList(tabs);
		assertEquals(Arrays.asList("Pizzaria Bella Napoli", "Sushi Kenzo"), names(list));

		TabbedFilterActivity filter = openFilter(tabs);
		ListView sorts = filterList(filter, 0);
		click(sorts, 3); // Distância
		// The sort change reverses the order of the two restaurants.
		applyFilter(tabs, filter);
		Screens.waitFor(() -> names(list).equals(Arrays.asList("Sushi Kenzo", "Pizzaria Bella Napoli")));

		filter = openFilter(tabs);
		// The reopened filter starts from the choices last applied, so position 3 is still
		// checked.
		assertTrue(((br.com.solvovia.ifood.adapter.FilterAdapter) filterList(filter, 0).getAdapter()).getChecked().get(3));
		ListView cuisines = filterList(filter, 1);
		assertEquals(Arrays.asList("Pizza", "Japonesa", "Italiana"), Screens.texts(cuisines));
		// Position 1 of the cuisines is Japonesa.
		click(cuisines, 1);
		applyFilter(tabs, filter);
		Screens.waitFor(() -> names(list).equals(Arrays.asList("Sushi Kenzo")));

		// Japanese food paid by card on delivery: nobody, so the list says none was found.
		filter = openFilter(tabs);
		// The cuisine chosen before is still checked when the filter reopens.
		assertTrue(((br.com.solvovia.ifood.adapter.FilterAdapter) filterList(filter, 1).getAdapter()).getChecked().get(1));
		ListView payments = filterList(filter, 2);
		// Checking the label first ensures position 4 is the payment option the next click means.
		assertEquals("Visa Na Entrega", Screens.texts(payments.getAdapter().getView(4, null, payments)).get(0));
		click(payments, 4);
		applyFilter(tabs, filter);
		// The empty view is looked up on the activity, not the fragment, and is checked once
		// visible.
		View empty = tabs.findViewById(R.id.empty);
		Screens.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// When nothing is left, the list itself is hidden, not just emptied.
		assertEquals(View.GONE, list.getVisibility());

		// The search looks in names, descriptions and cuisines.
		TabbedActivity home = open(1L);
		ListView all = restaurantList(home);
		// Running the menu item expands the search; the assertion fails if the window did not
		// handle the id.
		assertTrue(home.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_restaurantsearch, 0));
		SearchView search = searchView(home.getWindow().getDecorView());
		// Passing true submits the query, which is what starts the search.
		search.setQuery("japonesa", true);
		// "japonesa" is in no restaurant name here, so Sushi Kenzo can only be matched through its
		// cuisine.
		Screens.waitFor(() -> all.getVisibility() == View.VISIBLE && names(all).equals(Arrays.asList("Sushi Kenzo")));
		search.setQuery("churrasco", true);
		View noResult = home.findViewById(R.id.empty_search);
		Screens.waitFor(() -> noResult.getVisibility() == View.VISIBLE);
		assertEquals("Nenhum restaurante encontrado para \"churrasco\".", text(noResult, R.id.empty_search_text));

		// A location no restaurant delivers to offers to suggest one.
		TabbedActivity nowhere = open(5L);
		// Location 5 falls into the other zip code branch of intent, and its list has no
		// restaurants.
		View none = nowhere.findViewById(R.id.no_restaurants);
		Screens.waitFor(() -> none.getVisibility() == View.VISIBLE);
		none.findViewById(R.id.restaurant_suggest).performClick();
		// started throws an AssertionError if no intent for SuggestRestaurantActivity was queued.
		started(SuggestRestaurantActivity.class);
	}

	/** A closed restaurant warns before its menu opens and takes nothing into the cart. */
	@Test
	public void closedRestaurant() throws Exception {
		TabbedActivity tabs = open(1L);
		ListView list = restaurantList(tabs);
		// Row 2 is Cantina da Nonna, the closed one.
		assertTrue(Screens.texts(row(list, 2)).containsAll(Arrays.asList("Cantina da Nonna", "Fechado")));

		click(list, 2);
		// dialog waits for the alert and skips any progress dialog that is showing.
		Dialog dialog = dialog();
		assertEquals(tabs.getString(R.string.dialog_title_restaurantclosed), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancelling keeps the restaurant list on the first tab.
		assertTrue(tabs.mTabsAdapter.getContentFragment() instanceof RestaurantListFragment);

		click(list, 2);
		// Confirming opens the menu of the closed restaurant anyway.
		dialog().findViewById(R.id.ok).performClick();
		CategoryListFragment categories = (CategoryListFragment) tabs.mTabsAdapter.getContentFragment();
		Screens.waitFor(() -> categories.mListView.getAdapter().getCount() > 0);
		// Position 1 is the first item after the category header.
		click(categories.mListView, 1);
		View add = content(tabs, AddItemFragment.class);
		add.findViewById(R.id.add).performClick();
		// The add is refused with this toast, the cart stays empty and the add screen stays shown.
		assertEquals("O restaurante escolhido está fechado no momento.", ShadowToast.getTextOfLatestToast());
		assertTrue(tabs.getAplicacao().getOrder().isEmpty());
		assertTrue(tabs.mTabsAdapter.getContentFragment() instanceof AddItemFragment);
	}

	/** Garnish minimum and maximum: exactly n, up to n with steppers, one of a single choice; choices follow each other. */
	@Test
	public void garnishLimits() throws Exception {
		TabbedActivity tabs = open(1L);
		// Position 1 is Sushi Kenzo.
		CategoryListFragment categories = openRestaurant(tabs, 1); // Sushi Kenzo
		click(categories.mListView, 5); // Dupla de temakis: exactly 2 pieces, then up to 2 sauces
		View pieces = content(tabs, ItemOptionFragment.class);
		ListView options = (ListView) pieces.findViewById(R.id.options_list);
		assertEquals("Escolha os temakis - Mínimo:2 / Máximo:2", text(pieces, R.id.garnish_name));
		// One piece out of the required two is not enough, so next only shows the toast.
		row(options, 1).findViewById(R.id.btn_item_add).performClick();
		pieces.findViewById(R.id.next).performClick();
		assertEquals("Você deve escolher exatamente 2 item(s).", ShadowToast.getTextOfLatestToast());
		row(options, 2).findViewById(R.id.btn_item_add).performClick();
		// Two pieces reach the maximum, so the plus button of another row is disabled.
		assertFalse(row(options, 3).findViewById(R.id.btn_item_add).isEnabled());
		pieces.findViewById(R.id.next).performClick();

		View sauces = content(tabs, ItemOptionFragment.class);
		assertEquals("Molhos extras - Mínimo:0 / Máximo:2", text(sauces, R.id.garnish_name));
		options = (ListView) sauces.findViewById(R.id.options_list);
		row(options, 1).findViewById(R.id.btn_item_add).performClick();
		// Two presses on the same sauce reach the maximum of 2, which disables the plus of the
		// other rows.
		row(options, 1).findViewById(R.id.btn_item_add).performClick();
		assertFalse(row(options, 2).findViewById(R.id.btn_item_add).isEnabled());
		// Taking one away drops below the maximum and enables the other rows' plus again.
		row(options, 1).findViewById(R.id.btn_item_sub).performClick();
		assertTrue(row(options, 2).findViewById(R.id.btn_item_add).isEnabled());
		sauces.findViewById(R.id.next).performClick();

		View add = content(tabs, AddItemFragment.class);
		// The pieces and the sauce kept are listed one per line in the order they were chosen.
		assertEquals("1x Salmão\n1x Atum\n1x Tarê\n", text(add, R.id.item_garnish));
		assertEquals("R$ 46,00", text(add, R.id.valor_field));

		// One of two drinks must be chosen; choosing another replaces it.
		tabs = open(1L);
		categories = openRestaurant(tabs, 0);
		click(categories.mListView, 5); // Refrigerante lata
		View drinks = content(tabs, ItemOptionFragment.class);
		drinks.findViewById(R.id.next).performClick();
		// Next with no choice is refused with this toast.
		assertEquals("Você deve escolher uma opção para continuar.", ShadowToast.getTextOfLatestToast());
		options = (ListView) drinks.findViewById(R.id.options_list);
		click(options, 1);
		click(options, 2);
		// After choosing position 2, the radio button of position 1 is no longer checked.
		assertFalse(((android.widget.RadioButton) row(options, 1).findViewById(R.id.check_option)).isChecked());
		drinks.findViewById(R.id.next).performClick();
		add = content(tabs, AddItemFragment.class);
		assertEquals("1x Guaraná\n", text(add, R.id.item_garnish));
		assertEquals("R$ 5,50", text(add, R.id.valor_field));
	}

	/** With MOBILE.ANDROID.PAGED_CATEGORY on, the first tab pages through the categories of the order's restaurant. */
	@Test
	public void pagedCategories() throws Exception {
		// The flag is set on the stub server before the splash screen runs, and it is restored in
		// the finally block so other tests keep the plain category list.
		server.setAppConfiguration("MOBILE.ANDROID.PAGED_CATEGORY", "true");
		try {
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			// TabbedActivity is built only after the splash screen finishes.
			Screens.waitFor(splash::isFinishing);
			Intent intent = intent(1L);
			// The restaurant extra opens the first tab on Sushi Kenzo's categories, whose name
			// becomes the action bar title.
			intent.putExtra("restaurant", restaurant(2, 1L));
			TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, intent).setup().get();
			ViewGroup paged = (ViewGroup) tabs.findViewById(R.id.categorylist);
			Screens.waitFor(() -> paged.getChildCount() > 0);
			assertEquals(Arrays.asList("Combinados", "Temakis"), Screens.texts(paged));
			assertEquals("Sushi Kenzo", tabs.getSupportActionBar().getTitle());

			((ViewGroup) ((ViewGroup) paged.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
			View items = content(tabs, ItemListFragment.class);
			click((ListView) items.findViewById(R.id.itemlist), 0);
			content(tabs, AddItemFragment.class).findViewById(R.id.add).performClick();
			// After the add, the first tab goes back to the paged categories.
			content(tabs, CategoryPagedFragment.class);
			assertEquals(Arrays.asList("1"), Screens.texts(tabs.getSupportActionBar().getTabAt(2).getCustomView()));
			assertEquals("Temaki de salmão", tabs.getAplicacao().getOrder().getRestaurantOrder().get(0).getItens().get(0).getDescription());
		} finally {
			server.setAppConfiguration("MOBILE.ANDROID.PAGED_CATEGORY", "false");
		}
	}

	/** Rotated while the menu request waits: the new screen asks again; an unknown distance (-1) shows no kilometres. */
	@Test
	public void menuRotatedWhileLoading() throws Exception {
		Restaurant unknownDistance = restaurant(1, 1L);
		// A distance of -1 is the unknown value whose kilometres must not show.
		unknownDistance.setDistance(new BigDecimal(-1));
		// putExtra returns the intent itself, so it can be passed on directly.
		ActivityController<TabbedActivity> controller = Robolectric.buildActivity(TabbedActivity.class, intent(1L).putExtra("restaurant", unknownDistance)).setup();
		ListView list = restaurantList(controller.get());
		PausedExecutorService requests = new PausedExecutorService();
		// From here on, AsyncTask work queues on requests until runAll.
		ShadowPausedAsyncTask.overrideExecutor(requests);
		click(list, 0);
		requests.runAll();
		content(controller.get(), CategoryListFragment.class);

		// recreate destroys and rebuilds the activity as a rotation would, and get() returns the
		// new instance, so the old views are no longer looked at.
		TabbedActivity tabs = controller.recreate().get();
		// The executor is reset before runAll, so the new screen's own requests run at once while
		// the held ones finish late.
		ShadowPausedAsyncTask.overrideExecutor(null);
		requests.runAll();
		// The menu is looked up on the new screen, which had to ask for it again.
		ListView menu = (ListView) tabs.findViewById(R.id.categorylist);
		Screens.waitFor(() -> menu.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Pizzas", "Pizza Margherita", "R$ 39,90"), Screens.texts(menu).subList(0, 3));
		// With the distance unknown, the delivery icon is INVISIBLE, so it still takes its space
		// in the row.
		assertEquals(View.INVISIBLE, tabs.findViewById(R.id.ic_moto).getVisibility());
	}

	/** Paged categories rotated while the menu request waits: the old screen's request ends without a crash, the new one asks again. */
	@Test
	public void pagedCategoriesRotatedWhileLoading() throws Exception {
		server.setAppConfiguration("MOBILE.ANDROID.PAGED_CATEGORY", "true");
		try {
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			Screens.waitFor(splash::isFinishing);
			PausedExecutorService requests = new PausedExecutorService();
			ShadowPausedAsyncTask.overrideExecutor(requests);
			// The screen is rotated right after setup, while its menu request is still held.
			TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, intent(1L).putExtra("restaurant", restaurant(2, 1L))).setup().recreate().get();
			ShadowPausedAsyncTask.overrideExecutor(null);
			// The old screen's request completes only now, after its screen is gone; the test
			// fails if that throws.
			requests.runAll();
			ViewGroup paged = (ViewGroup) tabs.findViewById(R.id.categorylist);
			Screens.waitFor(() -> paged.getChildCount() > 0);
			assertEquals(Arrays.asList("Combinados", "Temakis"), Screens.texts(paged));
		} finally {
			server.setAppConfiguration("MOBILE.ANDROID.PAGED_CATEGORY", "false");
		}
	}

	/**
	 * Rotated while the first load waits, the list asks again; a filter applied before a rotation
	 * still holds on pull to refresh, and the pull tells the list at once that its rows went.
	 */
	@Test
	public void restaurantListRotated() throws Exception {
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		// The first load of the list is held on requests.
		ActivityController<TabbedActivity> controller = Robolectric.buildActivity(TabbedActivity.class, intent(2L)).setup();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The executor is reset before the rotation, so the new screen loads its list itself while
		// the old request is still held.
		ListView list = restaurantList(controller.recreate().get());
		// The old request ends after the new list shows, and the list must still hold the same two
		// restaurants.
		requests.runAll();
		assertEquals(Arrays.asList("Pizzaria Bella Napoli", "Sushi Kenzo"), names(list));

		TabbedFilterActivity filter = openFilter(controller.get());
		click(filterList(filter, 1), 1); // Japonesa
		applyFilter(controller.get(), filter);
		Screens.waitFor(() -> names(list).equals(Arrays.asList("Sushi Kenzo")));
		// The rotation comes after the filter is applied, and the filter must still hold on the
		// new screen.
		TabbedActivity tabs = controller.recreate().get();
		ListView rotated = restaurantList(tabs);
		pull(rotated);
		// Right after the pull, the list's own count equals its adapter's, so the list was told at
		// once that its rows changed.
		assertEquals(rotated.getAdapter().getCount(), rotated.getCount());
		Screens.waitFor(() -> !tabs.mPullToRefreshAttacher.isRefreshing() && !names(rotated).isEmpty());
		// The refreshed list is still limited to the Japanese cuisine chosen before the rotation.
		assertEquals(Arrays.asList("Sushi Kenzo"), names(rotated));
	}

	/** The filter screen rotated before its cuisines and payment options come back asks again; rotated later, it shows them. */
	@Test
	public void filterRotated() throws Exception {
		TabbedActivity tabs = open(2L);
		restaurantList(tabs);
		// The filter screen is opened through the menu, and its intent is read from the started
		// queue below.
		assertTrue(tabs.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.filters, 0));
		PausedExecutorService requests = new PausedExecutorService();
		// The filter screen's requests for cuisines and payment options are held.
		ShadowPausedAsyncTask.overrideExecutor(requests);
		ActivityController<TabbedFilterActivity> controller = Robolectric.buildActivity(TabbedFilterActivity.class,
				shadowOf(tabs).peekNextStartedActivityForResult().intent).setup();
		controller.get().getSupportActionBar().setSelectedNavigationItem(2);
		// The payment tab is shown before the rotation, so its request is among the held ones.
		Screens.waitFor(() -> controller.get().mTabsAdapter.getContentFragment() instanceof PaymentFragment);
		ShadowPausedAsyncTask.overrideExecutor(null);
		// After the rotation, with the executor reset, the new screen asks again, and the old
		// requests end afterwards.
		controller.recreate();
		requests.runAll();
		assertEquals(Arrays.asList("Pizza", "Japonesa", "Italiana"), Screens.texts(filterList(controller.get(), 1)));
		assertTrue(filterList(controller.get(), 2).getAdapter().getCount() > 0);

		// A rotation after the lists have loaded still shows the cuisines.
		controller.recreate();
		assertEquals(Arrays.asList("Pizza", "Japonesa", "Italiana"), Screens.texts(filterList(controller.get(), 1)));
	}

	/** Rows that come back change the restaurant and promo lists on the UI thread, together with the lists' notice. */
	@Test
	public void rowsChangeOnTheUiThread() throws Exception {
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		// The screen opens with its requests held, so no rows exist yet.
		TabbedActivity tabs = open(1L);
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Both lists are read from the activity so they can be checked as soon as rows arrive.
		ListView list = (ListView) tabs.findViewById(R.id.restaurant_list);
		ListView promos = (ListView) tabs.findViewById(R.id.promo_list);
		requests.runAll();
		// Idling the main looper runs the posted results, and the sleep leaves the worker threads
		// time to change the rows.
		ShadowLooper.idleMainLooper(); // the responses start their worker threads
		Thread.sleep(500);
		// The list's own count matches its adapter's, so the row changes reached it together with
		// the notice.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		assertEquals(promos.getCount(), promos.getAdapter().getCount());
		assertEquals(Arrays.asList("Pizzaria Bella Napoli", "Sushi Kenzo", "Cantina da Nonna"), names(restaurantList(tabs)));
		Screens.waitFor(() -> promos.getAdapter().getCount() == 2);
	}

	/** Coming back from a promo link of a promo already shown selects its row and leaves the list in place. */
	@Test
	public void promoLinkToLoadedPromo() throws Exception {
		ActivityController<TabbedActivity> controller = Robolectric.buildActivity(TabbedActivity.class, intent(1L)).setup();
		TabbedActivity tabs = controller.get();
		restaurantList(tabs);
		tabs.getSupportActionBar().setSelectedNavigationItem(1);
		ListView promos = (ListView) tabs.mTabsAdapter.getContentFragment().getView().findViewById(R.id.promo_list);
		// Waiting for a height greater than 0 makes sure the list is laid out, so its scroll and
		// selection mean something.
		Screens.waitFor(() -> promos.getAdapter().getCount() == 2 && promos.getHeight() > 0);
		PromoItem second = (PromoItem) promos.getAdapter().getItem(1);
		// The ids are set on the application as a promo link would set them: the promo id is the
		// promoted item's code parsed as a long.
		tabs.getAplicacao().setRestaurantId(second.getRestaurant().getRestaurantId().longValue());
		tabs.getAplicacao().setPromoId(Long.parseLong(second.getItemMenu().getCode()));
		// The stop and restart cycle makes the screen handle the link ids when it comes back.
		controller.pause().stop().restart().start().resume();
		assertEquals(0, promos.getScrollY());
		// The row of the linked promo, position 1, is selected without scrolling the list.
		assertEquals(1, promos.getSelectedItemPosition());
	}

	/** A recycled restaurant row shows the distance of its own restaurant, or none. */
	@Test
	public void recycledRestaurantRow() throws Exception {
		TabbedActivity tabs = open(1L);
		Restaurant unknown = restaurant(2, 1L);
		// A null distance is the other case in which no kilometres show.
		unknown.setDistance(null);
		RestaurantAdapter adapter = new RestaurantAdapter(tabs, Arrays.asList(restaurant(1, 1L), unknown));
		// A null parent is enough, because the adapter only inflates and fills the row.
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null);
		// Recycling restaurant 1's row for the one with no distance must clear the old distance
		// text.
		assertEquals("", text(row, R.id.restaurant_distance));
		adapter.getView(0, row, null);
		// Reusing the row again for restaurant 1 must show the delivery icon once more.
		assertEquals(View.VISIBLE, row.findViewById(R.id.ic_moto).getVisibility());
	}

	// HELPERS

	/** TabbedActivity as AddressActivity opens it for a location of data.json. */
	private static TabbedActivity open(long locationId) {
		// setup takes the activity through create, start and resume, so the screen begins loading
		// at once.
		return Robolectric.buildActivity(TabbedActivity.class, intent(locationId)).setup().get();
	}

	private static Intent intent(long locationId) {
		Location location = new Location();
		location.setLocationId(locationId);
		// Location 1 gets 1310100, location 2 gets 1305000 and any other id, such as 5, gets
		// 13083970.
		location.setZipCode(locationId == 1 ? 1310100L : locationId == 2 ? 1305000L : 13083970L);
		location.setRequireCompl(false);
		Address address = new Address();
		address.setLocation(location);
		address.setStreetNumber(100L);
		// The only extra is the address, under the "address" key.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabbedActivity.class);
		intent.putExtra("address", address);
		return intent;
	}

	/** The restaurant as the restaurant list hands it to the order. */
	private static Restaurant restaurant(int restaurantId, long locationId) {
		RestaurantFilter filter = new RestaurantFilter();
		filter.setRestaurantId(restaurantId);
		filter.setLocationId(locationId);
		// The call is synchronous against the stub server, with the filter narrowed to one
		// restaurant and location; the first element of the "list" key is taken, and an empty
		// result throws.
		return JSONUtils.getDataListKey("list", Restaurant.class,
				new WSAgent(RuntimeEnvironment.getApplication()).restaurantListWithFilter(filter).executeSync().getData()).get(0);
	}

	private static ListView restaurantList(Activity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.restaurant_list);
		// The list must be visible and hold at least one Restaurant, since header rows are not
		// counted by names.
		Screens.waitFor(() -> list.getVisibility() == View.VISIBLE && !names(list).isEmpty());
		return list;
	}

	private static CategoryListFragment openRestaurant(TabbedActivity tabs, int position) throws Exception {
		click(restaurantList(tabs), position);
		// Both the class of the fragment and a filled adapter are awaited, because the menu loads
		// after the switch.
		Screens.waitFor(() -> tabs.mTabsAdapter.getContentFragment() instanceof CategoryListFragment
				&& ((CategoryListFragment) tabs.mTabsAdapter.getContentFragment()).mListView.getAdapter().getCount() > 0);
		return (CategoryListFragment) tabs.mTabsAdapter.getContentFragment();
	}

	/** The view of the fragment the selected tab shows, once it is of the class. */
	private static View content(TabbedActivity tabs, Class<? extends BaseFragment> c) throws Exception {
		// The selected tab's fragment changes asynchronously after clicks, so the class is awaited
		// before its view is read.
		Screens.waitFor(() -> c.isInstance(tabs.mTabsAdapter.getContentFragment()));
		return tabs.mTabsAdapter.getContentFragment().getView();
	}

	private static TabbedFilterActivity openFilter(TabbedActivity tabs) {
		// The assertion fails if the window did not handle the filters menu item.
		assertTrue(tabs.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.filters, 0));
		// peek leaves the intent queued, and applyFilter later takes it with getNext, so each
		// openFilter must be matched by one applyFilter.
		Intent intent = shadowOf(tabs).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(TabbedFilterActivity.class, intent).setup().get();
	}

	/** The list of the filter screen's tab (0 sort, 1 cuisines, 2 payment options), once filled. */
	private static ListView filterList(TabbedFilterActivity filter, int tab) throws Exception {
		// Selecting the tab creates its fragment, whose view and adapter may come later.
		filter.getSupportActionBar().setSelectedNavigationItem(tab);
		Screens.waitFor(() -> filter.mTabsAdapter.getContentFragment() != null && filter.mTabsAdapter.getContentFragment().getView() != null
				&& ((ListView) filter.mTabsAdapter.getContentFragment().getView().findViewById(R.id.filter_list)).getAdapter() != null);
		return (ListView) filter.mTabsAdapter.getContentFragment().getView().findViewById(R.id.filter_list);
	}

	private static void applyFilter(TabbedActivity tabs, TabbedFilterActivity filter) {
		// The apply button sets the result and finishes the filter screen.
		filter.findViewById(R.id.filter_apply).performClick();
		assertTrue(filter.isFinishing());
		// Robolectric does not deliver results between activities built separately, so the result
		// is handed to the tabs screen with the request intent taken from its queue.
		Intent intent = shadowOf(tabs).getNextStartedActivityForResult().intent;
		shadowOf(tabs).receiveResult(intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
	}

	/** The alert the screen shows (not the progress dialog). */
	private static Dialog dialog() throws Exception {
		// The progress dialog may be the latest one while loading, so it is skipped until a shown
		// alert replaces it.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return ShadowDialog.getLatestDialog();
	}

	/** The next screen the app started of the class, skipping others. */
	private static Intent started(Class<? extends Activity> c) {
		Intent intent;
		// Intents of other classes are taken off the queue and lost, so a later call cannot find
		// them.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (intent.getComponent().getClassName().equals(c.getName()))
				return intent;
		throw new AssertionError(c.getSimpleName() + " not started");
	}

	private static List<String> names(ListView list) {
		// Only Restaurant items count, so header rows and other items in the adapter are left out.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Restaurant)
				names.add(((Restaurant) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/** The search box the expanded search item put in the action bar. */
	private static SearchView searchView(View view) {
		// The search is depth-first and returns the first SearchView found, or null when the tree
		// has none.
		if (view instanceof SearchView)
			return (SearchView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (searchView(((ViewGroup) view).getChildAt(i)) != null)
				return searchView(((ViewGroup) view).getChildAt(i));
		return null;
	}

	/** The row the list's adapter makes for the position (headers included). */
	private static View row(ListView list, int position) {
		// A null convertView gives a new, detached row built by the adapter, which also counts
		// header positions.
		return list.getAdapter().getView(position, null, list);
	}

	/** Pulls the list down as far as pull to refresh needs. */
	private static void pull(ListView list) {
		// The move goes down by the list's height, or by 200 when that is larger: with a height of
		// 0 the finger goes from y 10 to 210.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 10 + Math.max(list.getHeight(), 200), 0));
	}

	private static void click(ListView list, int position) {
		// The row, position and id are all taken from the same adapter, so header positions line
		// up with the item ids.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	private static String text(View root, int id) {
		// The view with the id must be a TextView, or the cast throws.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
