/*
 * Drives the order screens under Robolectric against the stub server from WithStubServer, tapping
 * and typing as a customer would, then checking the texts on screen and the Order that checkout
 * hands to the status screen. When a screen starts another, the test takes the started intent from
 * the activity's shadow, builds the target activity itself and returns its result with
 * receiveResult. Server answers arrive asynchronously, so each check on them first waits for a
 * condition through Screens.waitFor. The helpers reach any view through view(). sent() keeps the
 * status-screen intent in sentIntent, which order(), orderStatus, lostOrder and statusRecreated
 * reuse within one test.
 */
package br.com.solvovia.ifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.solvovia.ifood.webservice.WSAgent;

import com.miretec.webservice.client.IFoodAgentIntegrator;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.account.Location;
import com.miretec.webservice.model.order.ItemOrder;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.restaurant.CategoryMenu;
import com.miretec.webservice.model.restaurant.ItemMenu;
import com.miretec.webservice.model.restaurant.Restaurant;
import com.miretec.webservice.model.restaurant.RestaurantFilter;
import com.miretec.webservice.util.JSONUtils;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.WithStubServer;

/**
 * The order jobs against the stub server: cart (PreviewOrderFragment, CouponDialog), payment and
 * checkout (PreviewPaymentFragment, CreditCardDialog, CreditCardFragment), order status
 * (StatusOrderActivity), previous orders (PreviousOrdersActivity, OrderDetailsActivity) and pickup
 * (TogoActivity, TogoListActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends WithStubServer {


	/** Job 9: the cart lists the items, takes a coupon logged out, asks for login, then offers the saved place and the server's fee. */
	@Test
	public void cart() throws Exception {
		// Logged out here, so delivery() leaves the address without an id; the saved place is only
		// chosen after login further down.
		TabbedActivity tabs = delivery(1, "103", "202");
		PreviewOrderFragment cart = cartTab(tabs);
		View v = cart.getView();
		assertEquals(2, ((ListView) v.findViewById(R.id.order_list)).getAdapter().getCount());
		// The subtotal of the two items; with pickup() showing 24,90 for item 103 alone, item 202
		// accounts for the other 4,00.
		assertTrue(Screens.texts(v).toString(), Screens.texts(v).contains("R$ 28,90"));
		// coupon() returns once a toast shows; an unknown code leaves the dialog open so the same
		// dialog can take a second code.
		Dialog coupon = coupon(cart, "NAOEXISTE");
		assertTrue(coupon.isShowing());
		// The server's refusal appears in a separate message dialog, found by its R.id.message
		// view, while the coupon dialog stays open beneath it.
		assertEquals(" Cupom inválido", text(dialog(R.id.message), R.id.message));
		fill(coupon, R.id.field, "BEMVINDO10");
		tap(coupon, R.id.ok);
		// A valid code closes the coupon dialog, and the discount is already on the application's
		// order even though no one is logged in yet.
		Screens.waitFor(() -> !coupon.isShowing());
		// compareTo is used rather than equals so that a scale difference such as 10 against 10.00
		// still passes.
		assertEquals(0, new BigDecimal("10").compareTo(tabs.getAplicacao().getOrder().getDiscount()));

		// Going on from the cart while logged out starts LoginActivity; peekNextStartedActivity
		// leaves the intent in place so logIn(tabs) can take it.
		tap(v, R.id.next);
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).peekNextStartedActivity().getComponent().getClassName());
		// After the login result comes back, the app asks which saved place to deliver to, in a
		// dialog that holds an R.id.list.
		logIn(tabs);
		Dialog places = dialog(R.id.list);
		ListView list = (ListView) places.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// performItemClick needs a row view, so one is built from the adapter; picking the only
		// place starts the delivery fee request.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		PreviewPaymentFragment payment = payment(tabs);
		// Worked total: 28,90 items + 5,00 fee − 10,00 coupon = 23,90.
		assertEquals("R$ 5,00", text(payment, R.id.taxa_entrega_field));
		assertEquals("R$ 10,00", text(payment, R.id.desc_cupom_field));
		assertEquals("R$ 23,90", text(payment, R.id.total_pedido_field));
	}

	/** Job 10: an online card typed in CreditCardDialog pays the order; the card is kept encrypted and offered again. */
	@Test
	public void onlineCard() throws Exception {
		// logIn(null) logs the application in without an opener, so delivery() can give the
		// address the saved place's id and the cart goes straight to payment.
		logIn(null);
		TabbedActivity tabs = delivery(1, "103", "202");
		PreviewPaymentFragment payment = toPayment(tabs);
		// Row 0 of the payment list is the online card; tapping it with no saved card opens
		// CreditCardDialog, found by its R.id.number field.
		pick(payment, 0);
		Dialog card = dialog(R.id.number);
		// Pairs of field id and text, typed in order by fill().
		fill(card, R.id.name, "Cliente Teste", R.id.number, "4111111111111111", R.id.month, "12", R.id.year, "30", R.id.cvc, "123");
		tap(card, R.id.ok);
		Screens.waitFor(() -> !card.isShowing());
		// The new card becomes row 0, labelled by brand and its last four digits.
		assertEquals("Visa Com Final ...1111", row(payment, 0));
		tap(payment, R.id.send);
		Order sent = sent(tabs);
		assertEquals("VIS", sent.getPayment().get(0).getPaymentOption().getCode());
		// Only the first six and last four digits travel with the order; the middle six are
		// masked.
		assertEquals("411111******1111", sent.getPayment().get(0).getCreditCardOrder().getNumber());
		// 33,90 = 28,90 items + 5,00 fee, with no coupon on this order.
		assertEquals(0, new BigDecimal("33.90").compareTo(sent.getPayment().get(0).getValue()));
		// The saved cards sit in the shared preferences named by the company group; the check only
		// proves the stored text holds no plain run of the number.
		String saved = tabs.getSharedPreferences(tabs.getAplicacao().getCompanyGroup(), 0).getString("SETTING_CREDITCARDS", "");
		assertTrue(saved.length() > 0 && !saved.contains("4111"));

		// A second order in a new TabbedActivity: the stored card is read back, and sending with
		// it asks for the CVV again in a dialog with R.id.field.
		tabs = delivery(1, "101");
		payment = toPayment(tabs);
		assertEquals("Visa Com Final ...1111", row(payment, 0));
		pick(payment, 0);
		tap(payment, R.id.send);
		Dialog cvv = dialog(R.id.field);
		fill(cvv, R.id.field, "123");
		tap(cvv, R.id.ok);
		sent = sent(tabs);
		assertEquals("411111******1111", sent.getPayment().get(0).getCreditCardOrder().getNumber());
	}

	/** Job 11: the status screen shows what the server reports once the restaurant confirms, then asks for the app's evaluation. */
	@Test
	public void orderStatus() throws Exception {
		// order() places a card-on-delivery order and leaves its status intent in sentIntent,
		// which is how the status screen is opened below.
		logIn(null);
		Order sent = order(1, "103", "202");
		ActivityController<StatusOrderActivity> controller = Robolectric.buildActivity(StatusOrderActivity.class, sentIntent).setup();
		StatusOrderActivity status = controller.get();
		// A freshly sent order shows a countdown in mm'm'ss's' form; the pattern accepts 03m00s to
		// 04m59s, so the exact second read is not fixed.
		Screens.waitFor(() -> text(status, R.id.status_time).matches("0[34]m\\d\\ds"));
		assertEquals(View.GONE, status.findViewById(R.id.status_btn_detalhes_pedido).getVisibility());

		// The restaurant side is driven through a second client logged in as the kitchen account,
		// on the same server as the app.
		IFoodAgentIntegrator kitchen = kitchen();
		// Changing the order's status on the server is what the status screen's polling picks up
		// next; "00" is the response code the tests treat as success.
		assertEquals("00", kitchen.updateOrderStatus(sent.getIntegrationCode(), "CFM", null).executeSync().getCode());
		// Once confirmed, the details button appears and the countdown is hidden.
		Screens.waitFor(() -> status.findViewById(R.id.status_btn_detalhes_pedido).getVisibility() == View.VISIBLE);
		assertEquals("Seu pedido foi enviado ao restaurante!", text(status, R.id.status_title));
		assertEquals(View.GONE, status.findViewById(R.id.status_time).getVisibility());

		// Advancing the main looper's clock by five seconds lets the delayed evaluation dialog
		// come up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Dialog evaluate = dialog(R.id.message);
		assertEquals(status.getString(R.string.dialog_title_evaluate), text(evaluate, R.id.title));
		tap(evaluate, R.id.ok);
		// Accepting opens the store page for the app's own package and records in preferences that
		// the evaluation was asked, so it is not asked again.
		assertEquals("market://details?id=" + status.getPackageName(), shadowOf(status).getNextStartedActivity().getDataString());
		assertTrue(status.getSharedPreferences(status.getAplicacao().getCompanyGroup(), 0).getBoolean("SETTING_AVALIACAO", false));

		// The details button starts OrderDetailsActivity; its intent is built into a real activity
		// to read its texts.
		tap(status, R.id.status_btn_detalhes_pedido);
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(status).getNextStartedActivity()).setup().get();
		List<String> texts = Screens.texts(details.getWindow().getDecorView());
		// The order number shows as its last four digits, zero-padded: 123456 gives "#3456", 7
		// gives "#0007".
		assertTrue(texts.toString(), texts.containsAll(List.of(String.format("#%04d", sent.getNumber() % 10000), "entrega R$ 5,00",
				"R$ 33,90", "40-55 min.", "Cartão na entrega")));
		controller.pause().stop().destroy();
	}

	/** Job 12: previous orders list the favourite first; ordering one again puts it in the cart and on to payment. */
	@Test
	public void previousOrders() throws Exception {
		logIn(null);
		// Two orders are placed and the older one is marked favourite, so the list shows it first
		// despite being older.
		Order favourite = order(1, "103", "202");
		order(1, "101");
		WSAgent agent = new WSAgent(RuntimeEnvironment.getApplication());
		agent.setAccount(account("cliente@exemplo.com.br", "senha123"));
		// WSAgent is used directly with the same customer account to mark the favourite before the
		// screen loads.
		assertEquals("00", agent.favoriteOrder(favourite.getNumber(), true).executeSync().getCode());

		TabbedActivity tabs = delivery(2);
		// The drawer item starts PreviousOrdersActivity; the intent is kept so the result can
		// later be matched to it in receiveResult.
		tabs.mDrawer.getMenuView().findViewById(R.id.previous_orders).performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		PreviousOrdersActivity previous = Robolectric.buildActivity(PreviousOrdersActivity.class, intent).setup().get();
		ListView list = (ListView) previous.findViewById(R.id.order_list);
		// The list fills asynchronously; more than one row means both orders came back.
		Screens.waitFor(() -> list.getAdapter().getCount() > 1);
		View row = list.getAdapter().getView(0, null, list);
		List<String> texts = Screens.texts(row);
		assertTrue(texts.toString(), texts.containsAll(List.of("Pizzaria Bella Napoli", "Pizza Brotinho Quatro Queijos", "Água Mineral", "R$ 33,90")));

		// "Order again" finishes the screen with a result instead of starting another activity, so
		// the result is handed back to tabs by hand.
		tap(row, R.id.btn_order_again);
		assertTrue(previous.isFinishing());
		shadowOf(tabs).receiveResult(intent, Activity.RESULT_OK, shadowOf(previous).getResultIntent());
		PreviewPaymentFragment payment = payment(tabs);
		// The reordered cart keeps the favourite's number until it is sent; the server then gives
		// the new order a higher number.
		assertEquals(favourite.getNumber(), tabs.getAplicacao().getOrder().getNumber());
		assertEquals("R$ 33,90", text(payment, R.id.total_pedido_field));
		pick(payment, 1);
		tap(payment, R.id.send);
		assertTrue(sent(tabs).getNumber() > favourite.getNumber());

		// "Editar" while the emptied cart tab is shown fills it with the order's items.
		tabs.mDrawer.getMenuView().findViewById(R.id.previous_orders).performClick();
		// The third order has just been sent, so the list now has more than two rows; row 0 is
		// still the favourite.
		Intent again = shadowOf(tabs).getNextStartedActivity();
		previous = Robolectric.buildActivity(PreviousOrdersActivity.class, again).setup().get();
		ListView orders = (ListView) previous.findViewById(R.id.order_list);
		Screens.waitFor(() -> orders.getAdapter().getCount() > 2);
		tap(orders.getAdapter().getView(0, null, orders), R.id.btn_edit);
		shadowOf(tabs).receiveResult(again, Activity.RESULT_OK, shadowOf(previous).getResultIntent());
		// The edit result lands on the cart tab, whose subtotal 28,90 and two rows match the
		// favourite's items 103 and 202.
		assertEquals("R$ 28,90", text(tabs.mTabsAdapter.getContentFragment(), R.id.subtotal_field));
		assertEquals(2, ((ListView) view(tabs.mTabsAdapter.getContentFragment()).findViewById(R.id.order_list)).getAdapter().getCount());
	}

	/** Job 17: pickup lists the restaurants that serve it and orders without address or delivery fee, logging in from the cart. */
	@Test
	public void pickup() throws Exception {
		// Pickup starts from TogoActivity; its button opens TogoListActivity, built here from the
		// started intent.
		TogoActivity start = Robolectric.buildActivity(TogoActivity.class).setup().get();
		tap(start, R.id.togo);
		TogoListActivity togo = Robolectric.buildActivity(TogoListActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		ListView list = (ListView) togo.findViewById(R.id.list);
		Screens.waitFor(() -> list.getAdapter().getCount() > 0);
		// Three restaurants come back for pickup; the first row shows only its name and street
		// address.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(List.of("Pizzaria Bella Napoli", "Avenida Paulista, 1500"), Screens.texts(first));
		// Picking an open restaurant starts TabbedActivity directly, with no warning dialog.
		list.performItemClick(first, 0, 0);

		TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, shadowOf(togo).getNextStartedActivity()).setup().get();
		add(tabs, 1, "103");
		tap(cartTab(tabs), R.id.next);
		// The cart's "next" started LoginActivity, so logIn(tabs) logs in and returns the result
		// to the cart.
		logIn(tabs);
		PreviewPaymentFragment payment = payment(tabs);
		// Without delivery the fee row is hidden and the total is the item alone, 24,90.
		assertEquals(View.GONE, view(payment).findViewById(R.id.taxa_entrega_field).getVisibility());
		assertEquals("R$ 24,90", text(payment, R.id.total_pedido_field));
		pick(payment, 1);
		tap(payment, R.id.send);
		Order sent = sent(tabs);
		assertTrue(sent.getTogo());
		assertEquals(0, BigDecimal.ZERO.compareTo(sent.getDeliveryFee()));
	}

	// RULES

	/** Quantities, a percent coupon, the server's fee and the cash change (at least the total) make up what is sent. */
	@Test
	public void totalsAndChange() throws Exception {
		logIn(null);
		TabbedActivity tabs = delivery(1, "103", "202");
		PreviewOrderFragment cart = cartTab(tabs);
		ListView items = (ListView) cart.getView().findViewById(R.id.order_list);
		// The add button on row 0 raises that item's quantity from 1 to 2, which the subtotal and
		// the sent order both reflect.
		items.getAdapter().getView(0, null, items).findViewById(R.id.btn_item_add).performClick();
		// 53,80 = 2 × 24,90 + 4,00.
		assertEquals("R$ 53,80", text(cart, R.id.subtotal_field));
		// This code is accepted, as the toast shows; PIZZA15 is taken off the items only, not the
		// fee.
		coupon(cart, "PIZZA15");
		assertEquals(tabs.getString(R.string.campaign_valid), ShadowToast.getTextOfLatestToast());

		tap(cart, R.id.next);
		PreviewPaymentFragment payment = payment(tabs);
		assertEquals("R$ 53,80", text(payment, R.id.total_itens_field));
		assertEquals("R$ 5,00", text(payment, R.id.taxa_entrega_field));
		assertEquals("R$ 8,07", text(payment, R.id.desc_cupom_field));
		// Worked total: 15% of 53,80 is 8,07, and 53,80 + 5,00 − 8,07 = 50,73.
		assertEquals("R$ 50,73", text(payment, R.id.total_pedido_field));
		// Row 2 is cash; it asks in a dialog for the amount the change is counted from.
		pick(payment, 2);
		Dialog change = dialog(R.id.field);
		fill(change, R.id.field, "50");
		tap(change, R.id.ok);
		// 50 is below the 50,73 total, so the dialog stays open with a toast; 60 is accepted and
		// closes it.
		assertTrue(change.isShowing());
		assertEquals("Troco inválido!", ShadowToast.getTextOfLatestToast());
		fill(change, R.id.field, "60");
		tap(change, R.id.ok);
		assertFalse(change.isShowing());
		tap(payment, R.id.send);
		Order sent = sent(tabs);
		assertEquals("DIN", sent.getPayment().get(0).getPaymentOption().getCode());
		assertEquals(0, new BigDecimal("60").compareTo(sent.getPayment().get(0).getChange()));
		// The sent order is passed straight to OrderDetailsActivity to check how cash with change
		// is described.
		Intent details = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("order", sent);
		assertTrue(Screens.texts(view(Robolectric.buildActivity(OrderDetailsActivity.class, details).setup().get()))
				.contains(String.format("Dinheiro (troco p/ R$ %.2f)", 60.0)));
		// The total sent matches the one shown, and the item went out with quantity 2.
		assertEquals(0, new BigDecimal("50.73").compareTo(sent.getTotalOrder()));
		assertEquals(2, sent.getRestaurantOrder().get(0).getItens().get(0).getQty().intValue());
	}

	/** An unknown coupon, one of another restaurant or none at all is refused and leaves no discount. */
	@Test
	public void invalidCoupon() throws Exception {
		logIn(null);
		// Restaurant 2 with item 302 gives a total of 117,90 with fee and no discount, as the end
		// of the test checks.
		TabbedActivity tabs = delivery(2, "302");
		PreviewOrderFragment cart = cartTab(tabs);
		Dialog coupon = coupon(cart, "NAOEXISTE");
		assertTrue(coupon.isShowing());
		assertEquals(tabs.getString(R.string.campaign_invalid), ShadowToast.getTextOfLatestToast());
		assertNull(tabs.getAplicacao().getOrder().getCampaignCode());
		// Resetting makes the wait below see only the toast of the second request, not the first
		// one's.
		ShadowToast.reset();
		// A valid code of another restaurant is refused just like an unknown one.
		fill(coupon, R.id.field, "PIZZA15");
		tap(coupon, R.id.ok);
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(tabs.getString(R.string.campaign_invalid), ShadowToast.getTextOfLatestToast());
		// An empty code closes the dialog without a toast, and the order keeps no campaign code.
		fill(coupon, R.id.field, "");
		tap(coupon, R.id.ok);
		Screens.waitFor(() -> !coupon.isShowing());

		tap(cart, R.id.next);
		PreviewPaymentFragment payment = payment(tabs);
		assertEquals(View.GONE, view(payment).findViewById(R.id.desc_cupom_field).getVisibility());
		assertEquals("R$ 117,90", text(payment, R.id.total_pedido_field));
	}

	/** The cart of a screen without restaurant is empty; removing the last item empties it; leaving with items asks first. */
	@Test
	public void emptyCart() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabbedActivity.class).putExtra("address", paulista());
		// Without a restaurant extra the cart tab shows its empty view and hides the order layout.
		View empty = cartTab(Robolectric.buildActivity(TabbedActivity.class, intent).setup().get()).getView();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.order_layout).getVisibility());

		TabbedActivity tabs = delivery(1, "103");
		View cart = cartTab(tabs).getView();
		// Leaving with items asks first; cancel keeps the activity alive.
		tabs.onBackPressed();
		Dialog leave = dialog(R.id.message);
		assertEquals(tabs.getString(R.string.dialog_title_cart), text(leave, R.id.title));
		tap(leave, R.id.cancel);
		assertFalse(tabs.isFinishing());

		// The remove button reveals a delete button on each row; the deletion is confirmed in a
		// message dialog.
		tap(cart, R.id.btn_removeritens);
		ListView items = (ListView) cart.findViewById(R.id.order_list);
		items.getAdapter().getView(0, null, items).findViewById(R.id.btn_order_delete).performClick();
		dialog(R.id.message).findViewById(R.id.ok).performClick();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.order_layout).getVisibility());
		assertTrue(tabs.getAplicacao().getOrder().isEmpty());
		// With the cart empty, back finishes at once without asking.
		tabs.onBackPressed();
		assertTrue(tabs.isFinishing());
	}

	/** A closed restaurant is warned about on the pickup list, and the server refuses its order. */
	@Test
	public void closedRestaurant() throws Exception {
		logIn(null);
		TogoListActivity togo = Robolectric.buildActivity(TogoListActivity.class).setup().get();
		ListView list = (ListView) togo.findViewById(R.id.list);
		Screens.waitFor(() -> list.getAdapter().getCount() > 0);
		// Searches the adapter for the closed restaurant by name rather than relying on its
		// position in the list.
		int nonna = 0;
		while (!((Restaurant) list.getAdapter().getItem(nonna)).getName().equals("Cantina da Nonna"))
			nonna++;
		list.performItemClick(list.getAdapter().getView(nonna, null, list), nonna, nonna);
		Dialog warning = dialog(R.id.message);
		assertTrue(text(warning, R.id.message).contains("fechado"));
		// Cancelling the warning starts nothing; choosing again and confirming goes on to the
		// restaurant.
		tap(warning, R.id.cancel);
		assertNull(shadowOf(togo).getNextStartedActivity());
		list.performItemClick(list.getAdapter().getView(nonna, null, list), nonna, nonna);
		dialog(R.id.message).findViewById(R.id.ok).performClick();

		TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, shadowOf(togo).getNextStartedActivity()).setup().get();
		// Item 401 of restaurant 3 is added; the closed state is only refused by the server when
		// the order is sent.
		add(tabs, 3, "401");
		PreviewPaymentFragment payment = toPayment(tabs);
		pick(payment, 0);
		tap(payment, R.id.send);
		// The refusal keeps the user on the payment screen; no status activity is started.
		Dialog refused = dialog(R.id.message);
		assertEquals(" Cantina da Nonna está fechado no momento", text(refused, R.id.message));
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}

	/** The server refuses an order below the minimum and an expired card typed on CreditCardFragment; sending again works. */
	@Test
	public void checkoutRefused() throws Exception {
		logIn(null);
		TabbedActivity tabs = delivery(2, "311");
		PreviewPaymentFragment payment = toPayment(tabs);
		// Cash is picked for an order under the restaurant's minimum; the server's message gives
		// the minimum.
		pick(payment, 2);
		tap(payment, R.id.send);
		Dialog refused = dialog(R.id.message);
		assertEquals(" O pedido mínimo de Sushi Kenzo é R$ 40.00", text(refused, R.id.message));
		assertNull(shadowOf(tabs).getNextStartedActivity());
		// The send button stays clickable after a refusal, so the order can be sent again.
		assertTrue(payment.getView().findViewById(R.id.send).isClickable());

		TabbedActivity byCard = delivery(1, "103");
		payment = toPayment(byCard);
		pick(payment, 0);
		// Cancelling the card dialog leaves the online payment picked without a card, so sending
		// switches the tab to CreditCardFragment.
		dialog(R.id.number).cancel();
		tap(payment, R.id.send);
		Screens.waitFor(() -> byCard.mTabsAdapter.getContentFragment() instanceof CreditCardFragment);
		View card = byCard.mTabsAdapter.getContentFragment().getView();
		// The form shows the amount to charge, 24,90 + 5,00 fee.
		assertEquals("R$ 29,90", text(card, R.id.preco));
		// Year "20" makes the card expired for the server; it is changed to "30" after the
		// refusal.
		fill(card, R.id.numero_field, "4111111111111111", R.id.validade_mes, "12", R.id.validade_ano, "20", R.id.cod_seg_field, "123");
		tap(card, R.id.send);
		// The form checks locally that a brand is picked before sending anything.
		assertEquals("Selecione a bandeira do cartão de crédito.", ShadowToast.getTextOfLatestToast());
		((RadioGroup) card.findViewById(R.id.bandeiraGroup)).getChildAt(0).performClick();
		tap(card, R.id.send);
		refused = dialog(R.id.message);
		assertEquals(" Cartão recusado, validade vencida ou inválida", text(refused, R.id.message));
		refused.dismiss();
		fill(card, R.id.validade_ano, "30");
		tap(card, R.id.send);
		assertEquals("411111******1111", sent(byCard).getPayment().get(0).getCreditCardOrder().getNumber());
		// A successful checkout records in preferences that the customer has ordered before.
		assertTrue(byCard.getSharedPreferences(byCard.getAplicacao().getCompanyGroup(), 0).getBoolean("alreadyHasOrder", false));
	}

	/** The status screen that cannot reach the server when the restaurant's time is up opens OrderErrorActivity. */
	@Test
	public void lostOrder() throws Exception {
		logIn(null);
		Order sent = order(1, "103");
		// The order time is written in the form the app reads, in São Paulo time, so the countdown
		// is computed from it.
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		time.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
		// Moving the order time 288 seconds back puts the countdown near its end; the wait below
		// expects it under ten seconds.
		sent.setTime(time.format(new Date(System.currentTimeMillis() - 288000)));
		sentIntent.putExtra("order", sent);
		String url = System.getProperty("ws.url");
		// The previous ws.url is kept in url so the finally block can put it back for the later
		// tests.
		ActivityController<StatusOrderActivity> controller = Robolectric.buildActivity(StatusOrderActivity.class, sentIntent).setup();
		StatusOrderActivity status = controller.get();
		try {
			Screens.waitFor(() -> text(status, R.id.status_time).startsWith("00m0"));
			// A socket on port 0 gets a free port; once closed, nothing listens there, so the
			// screen's next requests fail to connect.
			ServerSocket closed = new ServerSocket(0);
			closed.close();
			System.setProperty("ws.url", "http://127.0.0.1:" + closed.getLocalPort() + "/ifood-ws-v3");
			Screens.waitFor(() -> shadowOf(status).peekNextStartedActivity() != null);
		} finally {
			// Restored even when a wait fails, since kitchen() and the app read this property on
			// each request.
			System.setProperty("ws.url", url);
		}
		Intent intent = shadowOf(status).getNextStartedActivity();
		OrderErrorActivity error = Robolectric.buildActivity(OrderErrorActivity.class, intent).setup().get();
		String number = String.valueOf(sent.getNumber());
		// The error screen names the order by the last four digits of its number.
		assertTrue(text(error, R.id.error_descr).contains("#" + number.substring(number.length() - 4)));
		assertEquals("1130-000001", text(error, R.id.restaurant_phone));
		// Cancelling the error screen finishes the status screen too.
		shadowOf(status).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertTrue(status.isFinishing());
		controller.pause().stop().destroy();
	}

	/** Status screens recreated (rotated) before their requests answer send them again; a running countdown goes on where it was, one second a second. */
	@Test
	public void statusRecreated() throws Exception {
		logIn(null);
		order(1, "103");
		// The paused executor holds every AsyncTask, so the recreations below happen before any
		// request answers.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Opened without an intent and recreated twice, alongside the status screen of the sent
		// order, recreated once.
		ActivityController<StatusOrderActivity> history = Robolectric.buildActivity(StatusOrderActivity.class).setup().recreate().recreate();
		ActivityController<StatusOrderActivity> sent = Robolectric.buildActivity(StatusOrderActivity.class, sentIntent).setup().recreate();
		// Running the held tasks can queue more, so the loop runs them and drains the main looper
		// until none are left.
		while (background.runAll() > 0)
			shadowOf(Looper.getMainLooper()).idle();
		// Passing null restores the default executor so later tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		Screens.waitFor(() -> remaining(history.get()) > 0 && remaining(sent.get()) > 0);

		// remaining() is -1 until a countdown shows, so both screens are first waited on to show
		// one.
		int start = remaining(sent.get());
		// idleUntil with a condition that never holds just advances the screens for 2,5 seconds.
		Screens.idleUntil(() -> false, 2500);
		sent.recreate();
		// After a recreation the countdown must resume below its earlier value instead of starting
		// over.
		Screens.waitFor(() -> remaining(sent.get()) >= 0);
		int after = remaining(sent.get());
		assertTrue(start + " -> " + after, after < start);
		Screens.idleUntil(() -> false, 3000);
		// At most 4 seconds off in 3 seconds; a larger drop would mean the countdown ticks faster
		// than once a second.
		assertTrue(after + " -> " + remaining(sent.get()), after - remaining(sent.get()) <= 4);
		sent.pause().stop().destroy();
		history.pause().stop().destroy();
	}

	/** After the server refuses the delivery fee, the payment types can still be picked (sending stays blocked). */
	@Test
	public void refusedDeliveryFee() throws Exception {
		logIn(null);
		TabbedActivity tabs = delivery(1, "103");
		// Location 4 makes the server refuse the fee, shown in a message dialog.
		tabs.getAplicacao().getOrder().getAddress().getLocation().setLocationId(4L);
		tap(cartTab(tabs), R.id.next);
		assertEquals(" O restaurante não entrega neste endereço", text(dialog(R.id.message), R.id.message));
		// payment() waits for a clickable send button, which never comes here, so the fragment is
		// taken as it is.
		PreviewPaymentFragment payment = (PreviewPaymentFragment) tabs.mTabsAdapter.getContentFragment();
		pick(payment, 1);
		// A payment type can still be picked, but send stays unclickable.
		assertFalse(payment.getView().findViewById(R.id.send).isClickable());
	}

	/** A card number edited into no known brand is refused by CreditCardDialog; CreditCardFragment sends the brand picked. */
	@Test
	public void cardBrands() throws Exception {
		logIn(null);
		TabbedActivity tabs = delivery(1, "103");
		PreviewPaymentFragment payment = toPayment(tabs);
		pick(payment, 0);
		Dialog card = dialog(R.id.number);
		fill(card, R.id.name, "Cliente Teste", R.id.number, "4111111111111111", R.id.month, "12", R.id.year, "30", R.id.cvc, "123");
		// Replacing the number after filling the form leaves a number of no known brand; the
		// dialog refuses it and stays open.
		fill(card, R.id.number, "9111111111111111");
		tap(card, R.id.ok);
		assertTrue(card.isShowing());
		card.cancel();

		tap(payment, R.id.send);
		Screens.waitFor(() -> tabs.mTabsAdapter.getContentFragment() instanceof CreditCardFragment);
		View form = tabs.mTabsAdapter.getContentFragment().getView();
		// Child 1 of the brand group is the brand sent as "MC".
		fill(form, R.id.numero_field, "5555555555554444", R.id.validade_mes, "12", R.id.validade_ano, "30", R.id.cod_seg_field, "123");
		((RadioGroup) form.findViewById(R.id.bandeiraGroup)).getChildAt(1).performClick();
		tap(form, R.id.send);
		assertEquals("MC", sent(tabs).getPayment().get(0).getPaymentOption().getCode());
	}

	/** The details of an order that carries no order time still open. */
	@Test
	public void detailsWithoutTime() throws Exception {
		logIn(null);
		Order sent = order(1, "103");
		// A null time is the case covered; the screen still shows the 29,90 total.
		sent.setTime(null);
		Intent details = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("order", sent);
		assertTrue(Screens.texts(view(Robolectric.buildActivity(OrderDetailsActivity.class, details).setup().get())).contains("R$ 29,90"));
	}

	// SETUP: the order as the menu screens leave it, and the screens the app opens

	/** TabbedActivity for a delivery to the customer's saved place (Paulista 1000), with the items in the cart. */
	private TabbedActivity delivery(int restaurantId, String... items) throws Exception {
		// The saved place only exists for a logged-in customer, so the address id is set only
		// then; logged out, the cart asks for login first.
		Address address = paulista();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabbedActivity.class);
		if (((Aplicacao) RuntimeEnvironment.getApplication()).isLogged())
			address.setAddressId(1L);
		intent.putExtra("address", address);
		// The restaurant is fetched from the server so it carries what the list would hand over.
		intent.putExtra("restaurant", restaurant(restaurantId));
		TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, intent).setup().get();
		// Items are added after setup, so the tabs are built with an empty cart and read the order
		// afterwards.
		add(tabs, restaurantId, items);
		return tabs;
	}

	/** The address that Main hands on for Avenida Paulista 1000. */
	private static Address paulista() {
		Location location = new Location();
		location.setLocationId(1L);
		location.setZipCode(1310100L);
		location.setAddress("Avenida Paulista");
		location.setRequireCompl(false);
		Address address = new Address();
		address.setLocation(location);
		address.setStreetNumber(1000L);
		return address;
	}

	/** The restaurant as the restaurant list hands it to the order. */
	private static Restaurant restaurant(int restaurantId) {
		// Filtering by restaurant id and location 1 returns that one restaurant, taken as the
		// first of the "list" key.
		RestaurantFilter filter = new RestaurantFilter();
		filter.setRestaurantId(restaurantId);
		filter.setLocationId(1L);
		JSONResponse r = new WSAgent(RuntimeEnvironment.getApplication()).restaurantListWithFilter(filter).executeSync();
		return JSONUtils.getDataListKey("list", Restaurant.class, r.getData()).get(0);
	}

	/** Adds one of each menu item to the order as AddItemFragment does. */
	private static void add(TabbedActivity tabs, int restaurantId, String... codes) {
		// Each code is matched against every item of every category; a code not on the menu adds
		// nothing, and a code given twice adds the item twice.
		JSONResponse r = new WSAgent(tabs).restaurantMenu((long) restaurantId).executeSync();
		List<CategoryMenu> menu = JSONUtils.getDataListKey("menu", CategoryMenu.class, r.getData());
		for (String code : codes)
			for (CategoryMenu c : menu)
				for (ItemMenu i : c.getItens())
					if (i.getCode().equals(code)) {
						ItemOrder item = new ItemOrder(i);
						item.setQty(BigDecimal.ONE);
						tabs.getAplicacao().getOrder().addItem(item);
					}
		// Sets the application's updated-order flag after the items are added, as the menu screens
		// leave it.
		tabs.getAplicacao().setUpdatedOrder(true);
	}

	/** Logs the customer in on the login screen (the one the activity opened for a result, handing the result back). */
	private static void logIn(Activity from) throws Exception {
		// With no opener the login screen is built without an intent and its result goes nowhere;
		// the application is logged in either way.
		Intent intent = from == null ? null : shadowOf(from).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		fill(login, R.id.email_field, "cliente@exemplo.com.br", R.id.senha_field, "senha123");
		tap(login, R.id.login);
		// The login finishes the activity only after the server accepts, so this waits for that.
		Screens.waitFor(login::isFinishing);
		// The opener gets the same result code and intent the login screen set.
		if (from != null)
			shadowOf(from).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/** The payment screen once the server's delivery fee came back. */
	private static PreviewPaymentFragment payment(TabbedActivity tabs) throws Exception {
		// Both parts are needed: the tab must be payment, and its send button becomes clickable
		// only after the fee came back.
		Screens.waitFor(() -> tabs.mTabsAdapter.getContentFragment() instanceof PreviewPaymentFragment
				&& tabs.mTabsAdapter.getContentFragment().getView().findViewById(R.id.send).isClickable());
		return (PreviewPaymentFragment) tabs.mTabsAdapter.getContentFragment();
	}

	/** Types the code in the cart's CouponDialog and waits for the server's answer. */
	private static Dialog coupon(PreviewOrderFragment cart, String code) throws Exception {
		// Clears older toasts so the wait below ends on this request's answer.
		ShadowToast.reset();
		tap(cart, R.id.btn_codpromocional);
		Dialog coupon = dialog(R.id.field);
		((EditText) coupon.findViewById(R.id.field)).setText(code);
		tap(coupon, R.id.ok);
		// Every server answer shows a toast, valid or not, so a toast marks the end of the
		// request.
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
		return coupon;
	}

	/** The dialog on top once it shows the view (R.id.field, R.id.message...). */
	private static Dialog dialog(int id) throws Exception {
		// Several dialogs can be open at once; the latest one is taken only once it shows the
		// wanted view, which tells them apart.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The text of the view on a screen, fragment, dialog or view. */
	private static String text(Object on, int id) {
		// Throws if the view is not a TextView or is absent.
		return ((TextView) view(on).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view with that id on an activity, dialog, fragment or view, as resolved by
	 * view().
	 */
	private static void tap(Object on, int id) {
		view(on).findViewById(id).performClick();
	}

	/** Types the texts in the fields: id, text, id, text... */
	private static void fill(Object on, Object... idsAndTexts) {
		// Even entries are ids and odd ones their texts; an odd count throws at the last id.
		for (int i = 0; i < idsAndTexts.length; i += 2)
			((EditText) view(on).findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
	}

	/**
	 * Resolves the root view to search in: an activity's or dialog's decor view, a BaseFragment's
	 * view, or the object itself cast to View.
	 */
	private static View view(Object on) {
		return on instanceof Activity ? ((Activity) on).getWindow().getDecorView() : on instanceof Dialog ? ((Dialog) on).getWindow().getDecorView()
				: on instanceof BaseFragment ? ((BaseFragment) on).getView() : (View) on;
	}

	/** From the cart tab to the payment screen (logged in, delivery to a saved place or pickup). */
	private static PreviewPaymentFragment toPayment(TabbedActivity tabs) throws Exception {
		// Expects the customer logged in with a saved place or pickup, so no login or place dialog
		// comes between cart and payment.
		tap(cartTab(tabs), R.id.next);
		return payment(tabs);
	}

	/** Taps a row of the payment list. */
	private static void pick(PreviewPaymentFragment payment, int position) {
		ListView list = (ListView) payment.getView().findViewById(R.id.payment_list);
		// A row view is built from the adapter because performItemClick needs one; id and position
		// are the same.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * The label shown on a payment row, such as a saved card's brand and last digits.
	 */
	private static String row(PreviewPaymentFragment payment, int position) {
		ListView list = (ListView) payment.getView().findViewById(R.id.payment_list);
		return text(list.getAdapter().getView(position, null, list), R.id.payment_name);
	}

	/** The status screen that the last checkout opened. */
	private Intent sentIntent;

	/** The order the server stored, as the status screen that the checkout opened receives it. */
	private Order sent(TabbedActivity tabs) throws Exception {
		// Waits until checkout starts an activity, then takes it out of the queue so later checks
		// see only newer ones.
		Screens.waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
		sentIntent = shadowOf(tabs).getNextStartedActivity();
		// A failure here means the checkout started some other screen instead of the status
		// screen.
		assertEquals(StatusOrderActivity.class.getName(), sentIntent.getComponent().getClassName());
		// The order as the server stored it, carried in the intent's "order" extra.
		return (Order) sentIntent.getSerializableExtra("order");
	}

	/** Places a delivery order paid by card on delivery; sentIntent is the status screen it opened. */
	private Order order(int restaurantId, String... items) throws Exception {
		TabbedActivity tabs = delivery(restaurantId, items);
		PreviewPaymentFragment payment = toPayment(tabs);
		// Row 1 of the payment list is the card on delivery, which needs no dialog.
		pick(payment, 1);
		tap(payment, R.id.send);
		return sent(tabs);
	}

	/** The restaurant's integrator (the kitchen of restaurant 1) on the same server. */
	private static IFoodAgentIntegrator kitchen() {
		// Subclassed so its requests go to the stub server's URL and its keys come from the fields
		// the constructor filled.
		IFoodAgentIntegrator agent = new IFoodAgentIntegrator("dev-secret-key", "dev-access-key") {
			// Read on each call, so a change to ws.url reaches this client too.
			public String getUrl() { return System.getProperty("ws.url"); }
			public String getAccessKey() { return accessKey; }
			public String getSecretKey() { return securityKey; }
		};
		// Logged in as the restaurant's kitchen account, which may change the order's status.
		agent.setAccount(account("cozinha@bellanapoli.com.br", "pizza123"));
		return agent;
	}

	/**
	 * Only email and password are set, enough for the clients that log in with it.
	 */
	private static Account account(String email, String password) {
		Account account = new Account();
		account.setEmail(email);
		account.setPassword(password);
		return account;
	}

	/** The seconds the status screen's countdown shows, -1 before it shows any. */
	private static int remaining(StatusOrderActivity status) {
		String t = text(status, R.id.status_time);
		// Worked example: "04m59s" gives 4 × 60 + 59 = 299; any other text, such as a hidden or
		// empty countdown, gives -1.
		return t.matches("\\d\\dm\\d\\ds") ? Integer.parseInt(t.substring(0, 2)) * 60 + Integer.parseInt(t.substring(3, 5)) : -1;
	}

	/** Taps the cart tab. */
	private static PreviewOrderFragment cartTab(TabbedActivity tabs) throws Exception {
		// Tab index 2 is the cart; selecting it is asynchronous, so the content fragment is waited
		// on.
		tabs.getSupportActionBar().getTabAt(2).select();
		Screens.waitFor(() -> tabs.mTabsAdapter.getContentFragment() instanceof PreviewOrderFragment);
		return (PreviewOrderFragment) tabs.mTabsAdapter.getContentFragment();
	}
}
