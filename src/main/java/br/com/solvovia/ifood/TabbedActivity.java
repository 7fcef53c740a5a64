/*
 * Runs the main tabbed screen and keeps the application-wide order in step with it. onCreate
 * builds the order from the optional "address", "restaurant" and "togo" extras, sets up three tabs
 * (category or restaurant list, promo, cart) on the pager, and fetches notifications and topics
 * through Puxxa. onResume and onActivityResult pick a tab from the promo and restaurant ids held
 * on the application object. When the user picks a new address, the activity finishes and launches
 * itself again. It asks first if the order has items, and it may first look up a restaurant for
 * the new location when a preference says to skip the restaurant list.
 */
package br.com.solvovia.ifood;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.solvovia.ifood.ui.NonSwipeableViewPager;
import br.com.solvovia.ifood.ui.tab.Tab;
import br.com.solvovia.ifood.ui.tab.TabAdapter;
import br.com.solvovia.ifood.utils.SharedPreferencesUtils;
import br.com.solvovia.puxxa.NotificationCallback;
import br.com.solvovia.puxxa.Puxxa;
import br.com.solvovia.puxxa.TopicCallback;
import br.com.solvovia.puxxa.model.Notification;
import br.com.solvovia.puxxa.model.Topic;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.order.RestaurantOrder;
import com.miretec.webservice.model.restaurant.Restaurant;
import com.miretec.webservice.model.restaurant.RestaurantFilter;
import com.miretec.webservice.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

public class TabbedActivity extends BaseTabbedActivity {

	public PullToRefreshAttacher mPullToRefreshAttacher;
	/**
	 * Null until onCreateOptionsMenu inflates the menu's action view; updateNotificationBadge
	 * checks for null, so earlier calls from onResume or the notifications callback change
	 * nothing.
	 */
	TextView notificationBadge;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Every extra is optional: address and restaurant may be null and togo falls back to
		// false.
		Address address = (Address) intent.getSerializableExtra("address");
		Restaurant restaurant = (Restaurant) intent.getSerializableExtra("restaurant");
		Boolean togo = intent.getBooleanExtra("togo", false);
		mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
		// Each new launch replaces the application's order with a new one, so relaunching this
		// activity drops whatever was in the cart; a recreation (rotation) keeps it.
		if (savedInstanceState == null) {
			getAplicacao().setOrder(new Order());
		}
		// Runs on recreation too, and sets a null address when the launch intent carried none.
		getAplicacao().getOrder().setAddress(address);
		// A restaurant extra, as sent by the skip-restaurants flow in onActivityResult, goes into
		// the first RestaurantOrder slot, and a one-element list is created when the order has
		// none; togo is stored only in this case.
		if(restaurant !=null){
			if(getAplicacao().getOrder().getRestaurantOrder() == null){
				List<RestaurantOrder> listRestaurantOrder = new ArrayList<RestaurantOrder>();
				listRestaurantOrder.add(new RestaurantOrder());
				getAplicacao().getOrder().setRestaurantOrder(listRestaurantOrder);
			}
			getAplicacao().getOrder().getRestaurantOrder().get(0).setRestaurant(restaurant);
			getAplicacao().getOrder().setTogo(togo);
		}
		
		showDrawer();
		
		// Tab order matters: indexes 0, 1 and 2 are the list, promo and cart tabs that
		// goToRestaurantTab, goToPromoTab and goToChartTab select, and updateTabBadge takes the
		// same tabs as positions 1 to 3.
		mTabs = new ArrayList<Tab.Type>();
		// A preference read together with R.bool.categoriaPaginada chooses the paged category tab
		// when true and the flat restaurant list when false.
		if (SharedPreferencesUtils
				.getBoolean(this,
						"MOBILE.ANDROID.PAGED_CATEGORY",
						R.bool.categoriaPaginada)) {
			mTabs.add(Tab.Type.CATEGORY);
		} else {
			mTabs.add(Tab.Type.RESTAURANT);
		}
        mTabs.add(Tab.Type.PROMO);
		mTabs.add(Tab.Type.CART);
		showTabBar();

		mViewPager = (NonSwipeableViewPager) findViewById(R.id.pager);
		mViewPager.setSwipe(false);
		// The adapter is built only after mTabs and the pager exist, since it takes both.
		mTabsAdapter = new TabAdapter(this, mViewPager, mTabs);

		getSupportActionBar().setTitle(R.string.title_restaurants_list);
		

		// Update content
		updateTabBadge(2, 0);
		// Together with the call above, this clears the promo badge (position 2) and the cart
		// badge (position 3); a zero leaves the count text invisible.
		updateTabBadge(3, 0);
		
		// Reselects the tab index stored under "tab" in the saved state, or the first tab when it
		// is absent, after the adapter exists.
		if(savedInstanceState != null){
			getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt("tab",0));
		}
		
		// The fetched list is stored on the application, and the badge refresh is handed to
		// runOnUiThread; a failure leaves the stored notifications unchanged.
		Puxxa.getNotifications(this, new NotificationCallback() {
			
			@Override
			public void onSucess(List<Notification> notifications) {
				getAplicacao().setNotifications(notifications);
				if(TabbedActivity.this != null)
				TabbedActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						updateNotificationBadge();
					}
				});
			}
			
			@Override
			public void onFail(String message) {
			}
		});
		
		// Topics are only stored on the application; no view changes, and a failure leaves them as
		// they were.
		Puxxa.getTopics(this, new TopicCallback() {
			
			@Override
			public void onSuccess(List<Topic> topics) {
				getAplicacao().setNotificationsTopics(topics);
			}
			
			@Override
			public void onFail(String message) {
			}
		});
		
		

	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// Recounts unread notifications on each resume; on the first resume the menu is not
		// inflated yet, so this does nothing.
		updateNotificationBadge();
		// The promo tab needs both a promo id and a restaurant id. A restaurant id alone opens the
		// restaurant tab. RequestCode.NOTIFICATIONS repeats this rule.
		if(getAplicacao().getPromoId() != null && getAplicacao().getRestaurantId() != null){
			goToPromoTab();
		}else if(getAplicacao().getRestaurantId() != null){
			// On the first resume the pager has not made its pages yet: they exist after its layout.
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
					goToRestaurantTab();
				}
			});
		}
	}

	
	 @Override
     public boolean onCreateOptionsMenu(Menu menu) {
        // The notifications item shows a custom RelativeLayout action view holding the count
        // TextView, and taps on that view reach the click listener below.
        getSupportMenuInflater().inflate(R.menu.menu_tabbed, menu);
        MenuItem menuNotifications = menu.findItem(R.id.action_notifications);
        RelativeLayout badgeLayout =  (RelativeLayout) menuNotifications.getActionView();
        notificationBadge = (TextView) badgeLayout.findViewById(R.id.actionbar_notifcation_textview);
        // The badge view exists only from this point, so the count is applied now.
        updateNotificationBadge();
        badgeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the menu-item path in onOptionsItemSelected, this uses startActivity, so
				// no RequestCode.NOTIFICATIONS result comes back and any tab change relies on
				// onResume.
				Intent intent = new Intent(TabbedActivity.this, NotificationsListActivity.class);
				startActivity(intent);
			}
		});
        return super.onCreateOptionsMenu(menu);
    }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 // Only the notifications item is handled here; every other item goes to the superclass.
		 boolean handled = false;
		  switch (item.getItemId()) {
		     case R.id.action_notifications:
		        Intent intent = new Intent(this, NotificationsListActivity.class);
		        // RequestCode.NOTIFICATIONS is handled in onActivityResult, which may switch tabs on
		        // RESULT_OK.
		        startActivityForResult(intent, RequestCode.NOTIFICATIONS);
		        handled = true;
		  }
		  if(!handled)
			  handled = super.onOptionsItemSelected(item);
		  return handled;

	 }
	
	@Override
	public void onBackPressed() {
		// The cart counts as non-empty only when the first RestaurantOrder has a non-null item
		// list with at least one entry; each null check guards the getter after it.
		Boolean hasItensOnCart = getAplicacao().getOrder() != null &&
				getAplicacao().getOrder().getRestaurantOrder() != null &&
				getAplicacao().getOrder().getRestaurantOrder().get(0) != null &&
				getAplicacao().getOrder().getRestaurantOrder().get(0).getItens() != null &&
				getAplicacao().getOrder().getRestaurantOrder().get(0).getItens().size() != 0;
		
		Boolean backPressedHandled = false;
		// When finishFragment() returns true, nothing more happens here; when it returns false,
		// the activity is left, and it asks first if the cart has items.
		if(!finishFragment()){
			backPressedHandled = true;
		}
		if(backPressedHandled){
			if (!hasItensOnCart) {
				super.onBackPressed();
	
			} else {
				// OK calls TabbedActivity.super.onBackPressed(), which skips this override, so the
				// cart check and the dialog do not run again; cancel only dismisses.
				final Dialog dialog = new Dialog(this,
						android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(R.layout.dialog_alert);
				dialog.setTitle(null);
	
				TextView textTitle = (TextView) dialog
						.findViewById(R.id.title);
				textTitle.setText(R.string.dialog_title_cart);
	
				TextView textDialog = (TextView) dialog
						.findViewById(R.id.message);
				textDialog.setText(R.string.dialog_message_hasitensoncart);
	
				Button btn_continuar_popin = (Button) dialog
						.findViewById(R.id.ok);
				btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						TabbedActivity.super.onBackPressed();
					}
				});
	
				Button btn_cancelar_popin = (Button) dialog
						.findViewById(R.id.cancel);
				btn_cancelar_popin.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	
				dialog.show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RequestCode.ADDRESS_LIST is an address choice. It acts only when the returned address has an id
		// that differs from the order's current address.
		if (requestCode == RequestCode.ADDRESS_LIST) {
			if (resultCode == RESULT_OK) {
				mDrawer.closeMenu();
				final Address address = (Address) data.getSerializableExtra("address");

				// A null address, an address without an id, or the same id as the current address
				// does nothing beyond closing the drawer.
				if ((address != null) 
						&& (address.getAddressId() != null) 
						&& (!address.getAddressId().equals(getAplicacao().getOrder().getAddress().getAddressId()))) {
					// Relaunching discards a non-empty order, because onCreate with no saved state
					// creates a new Order, so the user must confirm first.
					if (!getAplicacao().getOrder().isEmpty()) {
						final Dialog dialog = new Dialog(
								TabbedActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.dialog_alert);
						dialog.setTitle(null);

						TextView textTitle = (TextView) dialog
								.findViewById(R.id.title);
						textTitle
						.setText(R.string.dialog_title_alreadyhasorder);

						TextView textDialog = (TextView) dialog
								.findViewById(R.id.message);
						textDialog
						.setText(R.string.dialog_message_alreadyhasorder);

						Button btn_continuar_popin = (Button) dialog
								.findViewById(R.id.ok);
						btn_continuar_popin
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								
								// Clears the cart badge, then finishes and relaunches with only
								// the new address, so the new instance starts with an empty order.
								updateTabBadge(3, 0);
								finish();
								Intent i = new Intent(TabbedActivity.this, TabbedActivity.class);
								i.putExtra("address", address);
								startActivity(i);
								}
						});

						Button btn_cancelar_popin = (Button) dialog
								.findViewById(R.id.cancel);
						btn_cancelar_popin
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						dialog.show();

					} else {
                                                 // With the skip-restaurants preference, the first
                                                 // restaurant returned for the new location is chosen
                                                 // for the user. Without it, the activity relaunches
                                                 // with just the address.
                                                 if(SharedPreferencesUtils.getBoolean(this, "MOBILE.ANDROID.SKIP_RESTAURANTS", R.bool.pulaRestaurantes)){
						// Asks for page 1 of delivery restaurants at the new address's location
						// id.
						RestaurantFilter rf = new RestaurantFilter();
						rf.setPage(1);
						rf.setDelivery(true);
						rf.setLocationId(address.getLocation().getLocationId());
						final Request request = getAgent()
								.restaurantListWithFilter(rf);
						request.setOnRequestListener(new RequestListener() {

							@Override
							public void onProgressUpdate(String... values) {
								setProgressMessage(values);
							}

							@Override
							public void onPreExecute() {
								startProgress("Verificando se o endereço é atendido pelo restaurante");
							}

							@Override
							public void onPostExecute(JSONResponse jsonResponse) {
								stopProgress();
							}

							@Override
							public void onAlert(String title, String message) {
								TabbedActivity.this.onAlert(title, message, null);
							}
						});
						request.setOnResponseListener(new ResponseListener() {

							@Override
							public void onResponse(JSONResponse jsonResponse) {
								// "00" is the success code this class checks, as createPlace also
								// does; a null response or any other code falls through, and this
								// listener shows nothing.
								if (jsonResponse != null && 
										jsonResponse.getCode().equals("00")) {

									List<Restaurant> respRestaurantList = JSONUtils
											.getDataListKey("list",
													Restaurant.class,
													jsonResponse.getData());

									// Only the first restaurant of the returned list is used; an
									// empty list shows the "does not deliver here" warning.
									if (respRestaurantList.size() >= 1) {

										// Atualiza o restaurante para conferir se está aberto ou fechado

										
										final Restaurant rest = respRestaurantList.get(0);
										// A null getClosed() counts as open. For a closed
										// restaurant, OK still relaunches with it, while cancel
										// keeps the current screen.
										if(rest.getClosed() != null && rest.getClosed()){
											//Warning, este restaurante está fechado
											final Dialog dialog = new Dialog(
													TabbedActivity.this,
													android.R.style.Theme_Translucent_NoTitleBar);
											dialog.setContentView(R.layout.dialog_alert);
											dialog.setTitle(null);

											TextView textTitle = (TextView) dialog
													.findViewById(R.id.title);
											textTitle
											.setText(getString(R.string.warning));

											TextView textDialog = (TextView) dialog
													.findViewById(R.id.message);
											textDialog
											.setText("O restaurante escolhido está fechado no momento, não será possível colocar pedido.");

											Button btn_continuar_popin = (Button) dialog
													.findViewById(R.id.ok);
											btn_continuar_popin.setText(R.string.ok);
											btn_continuar_popin
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent(
															TabbedActivity.this,
															TabbedActivity.class);
													intent.putExtra(
															"address", address);
													intent.putExtra(
															"restaurant", rest);
													finish();
													startActivity(intent);
													dialog.dismiss();
												}
											});

											Button btn_cancelar_popin = (Button) dialog
													.findViewById(R.id.cancel);
											btn_cancelar_popin
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});

											dialog.show();
										}else{
											// An open restaurant relaunches at once with both
											// extras, so onCreate puts it into the new order.
											Intent intent = new Intent(TabbedActivity.this,
													TabbedActivity.class);
											intent.putExtra("address", address);
											intent.putExtra("restaurant", rest);
											finish();
											startActivity(intent);
										}
									} else {
										// Warning, este restaurante
										// não entrega neste endereço
										final Dialog dialog = new Dialog(
												TabbedActivity.this,
												android.R.style.Theme_Translucent_NoTitleBar);
										dialog.setContentView(R.layout.dialog_alert);
										dialog.setTitle(null);

										TextView textTitle = (TextView) dialog
												.findViewById(R.id.title);
										textTitle
										.setText(getString(R.string.warning));

										TextView textDialog = (TextView) dialog
												.findViewById(R.id.message);
										textDialog
										.setText("O restaurante escolhido não atende essa região.");

										Button btn_continuar_popin = (Button) dialog
												.findViewById(R.id.ok);
										// Only cancel is offered, as there is no restaurant to go
										// on with.
										btn_continuar_popin
										.setVisibility(Button.GONE);
										Button btn_cancelar_popin = (Button) dialog
												.findViewById(R.id.cancel);
										btn_cancelar_popin
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});

										dialog.show();
									}
								}
							}
						});
						// Both listeners are attached before execute(), so progress and response
						// callbacks are in place when the request runs.
						request.execute();
                                                 }else{
                                                    // The order is empty on this branch, so relaunching
                                                    // with only the address loses nothing.
                                                    finish();
                    					Intent intent = new Intent(this, TabbedActivity.class);
                    					intent.putExtra("address", address);
                    					startActivity(intent);
                                                 }
					}
				}
			}
		} else if (requestCode == RequestCode.PREVIEW_ADDRESS) {
			// RequestCode.PREVIEW_ADDRESS sets the new address on the order right away. createPlace then swaps
			// it for the server's copy when the response succeeds.
			if (resultCode == RESULT_OK) {
				Address address = (Address) data.getSerializableExtra("address");
				if (address != null) {
					// Set before the request, so createPlace can copy this address's location onto
					// the server's copy.
					getAplicacao().getOrder().setAddress(address);
					final Request request = getAgent().createPlace(address);
					request.setOnRequestListener(new RequestListener() {

						@Override
						public void onProgressUpdate(String... values) {
							setProgressMessage(values);
						}

						@Override
						public void onPreExecute() {
							startProgress();
						}

						@Override
						public void onPostExecute(JSONResponse jsonResponse) {
							stopProgress();
						}

						@Override
						public void onAlert(String title, String message) {
							TabbedActivity.this.onAlert(title, message, request);
						}
					});
					request.setOnResponseListener(new ResponseListener() {

						@Override
						public void onResponse(JSONResponse jsonResponse) {
							createPlace(jsonResponse);
						}
					});
					request.execute();
				}
			}
		} else if (requestCode == RequestCode.NOTIFICATIONS) {
			// onResume runs after this result and applies the same rule again, so the same tab may
			// be selected twice.
			if(resultCode == RESULT_OK){
				if(getAplicacao().getPromoId() != null && getAplicacao().getRestaurantId() != null){
					goToPromoTab();
				}else if(getAplicacao().getRestaurantId() != null){
					goToRestaurantTab();
				}
			}
		}else if (requestCode == RequestCode.PREVIOUS_ORDERS) {
			// RequestCode.PREVIOUS_ORDERS always opens the cart tab. remakeOrder additionally goes straight to
			// the payment preview.
			if(resultCode == RESULT_OK){
				mDrawer.closeMenu();
				// A missing "remakeOrder" extra counts as false, which opens the cart without
				// going on to payment.
				Boolean remakeOrder = data.getBooleanExtra("remakeOrder", false);
				goToChartTab(remakeOrder);
			}
		}
	}
	
	/**
	 * Shows the unread count when positive and hides the view otherwise: 3 unread shows "3", while
	 * 0 clears the text and sets GONE.
	 */
	public void updateNotificationBadge(){
		if(notificationBadge != null){
			int unreadedNotifications = getAplicacao().getUnreadNotifications();
			if(unreadedNotifications>0){
				notificationBadge.setText(Integer.toString(unreadedNotifications));
				notificationBadge.setVisibility(View.VISIBLE);
				}
			else{
				notificationBadge.setText("");
				notificationBadge.setVisibility(View.GONE);
				}
		}
	}
	/**
	 * position is 1-based, and any value outside 1 to the tab count becomes 0 and is ignored. With
	 * three tabs, position 3 edits tab index 2 (cart) and position 4 does nothing. A zero badge is
	 * made INVISIBLE and keeps its space, unlike the GONE used by the notification badge.
	 */
	public void updateTabBadge(int position, int badgeValue) {
		if (getSupportActionBar() != null) {
			ActionBar mActionBar = getSupportActionBar();
			position = (position >= 1 && position <= mActionBar.getTabCount()) ? position: 0;
			
			if (position > 0 ) {
				// Only tabs whose custom view holds actionbar_notifcation_textview are changed;
				// the others are skipped.
				View customView = mActionBar.getTabAt(position - 1).getCustomView();
				if (customView != null) {
					TextView valueTextView = (TextView) customView.findViewById(R.id.actionbar_notifcation_textview);
					if (valueTextView != null) {
						valueTextView.setText(String.valueOf(badgeValue));
						if(badgeValue == 0)
							valueTextView.setVisibility(TextView.INVISIBLE); 
							else valueTextView.setVisibility(TextView.VISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * On success, the order's address is replaced with the server's "place", and the location of
	 * the address set in onActivityResult is carried over onto it. A null response or another code
	 * keeps the locally chosen address.
	 */
	private void createPlace(JSONResponse resp) {
		if (resp != null
				&& resp.getCode().equals("00")) {

			Address address = JSONUtils.getDataKey("place",
					Address.class, resp.getData());
			if (address != null) {
				address.setLocation(getAplicacao().getOrder().getAddress().getLocation());
				getAplicacao().getOrder().setAddress(address);
			}

		}
	}
	
	/**
	 * Selects tab 0 and returns it to its root fragment. It then calls verifyRestaurantAndPromo or
	 * addPromo, depending on whether that root is the flat restaurant list or the paged
	 * categories. Any other root type gets neither call.
	 */
	public void goToRestaurantTab(){
		getSupportActionBar().setSelectedNavigationItem(0);
		mTabsAdapter.popToRootFragment();
		if(mTabsAdapter.getContentFragment() instanceof RestaurantListFragment){
			((RestaurantListFragment)mTabsAdapter.getContentFragment()).verifyRestaurantAndPromo();
		}else if(mTabsAdapter.getContentFragment() instanceof CategoryPagedFragment){
			((CategoryPagedFragment)mTabsAdapter.getContentFragment()).addPromo();
		}
	}
	
	/**
	 * Index 2 is the cart tab; its root fragment is refreshed, and with remakeOrder it is cast to
	 * PreviewOrderFragment, so that tab's root must be of that type.
	 */
	public void goToChartTab(Boolean remakeOrder){
		getSupportActionBar().setSelectedNavigationItem(2);
		mTabsAdapter.popToRootFragment();
		mTabsAdapter.getContentFragment().refresh();
		if(remakeOrder) ((PreviewOrderFragment)mTabsAdapter.getContentFragment()).goToPreviewPayment();
	}
	
	/**
	 * Only selects tab 1; unlike the other two methods it neither pops to the root fragment nor
	 * calls into it.
	 */
	public void goToPromoTab(){
		getSupportActionBar().setSelectedNavigationItem(1);
	}

	
	
}
