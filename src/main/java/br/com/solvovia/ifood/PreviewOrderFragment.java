/*
 * Shows the items of the first restaurant order held by the shared aplicacao object, lets the user
 * toggle item deletion or open a coupon dialog, and drives checkout. itemOrderList is filled from
 * that order in onCreate and refilled in refresh, and it is the list handed to ItemOrderAdapter. A
 * DataSetObserver on the adapter switches between the empty layout and the order layout whenever
 * the data changes. Checkout may chain web requests: the place list goes to placeList, then to
 * locations or the address dialog, then to AddressAddActivity. The form's result comes back
 * through onActivityResult, which creates the place on the server and then opens
 * PreviewPaymentFragment.
 */
package br.com.solvovia.ifood;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.adapter.AddressAdapter;
import br.com.solvovia.ifood.adapter.ItemOrderAdapter;
import br.com.solvovia.ifood.ui.dialog.CouponDialog;
import br.com.solvovia.ifood.utils.StringUtils;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.account.Location;
import com.miretec.webservice.model.order.ItemOrder;
import com.miretec.webservice.util.JSONUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Prévia do pedido. Tela que exibe os itens no carrinho preste a fazer
 * um pedido
 */
public class PreviewOrderFragment extends BaseFragment {
	
	private Button mButtonNext;
	private ImageButton mButtonPromoCode, mButtonRemove;
	private TextView mMinimumOrderField, mSubtotalField, mMinimumOrder;
	private ItemOrderAdapter itemOrderAdapter;
	private List<ItemOrder> itemOrderList;
	private ListView mListView;
	/**
	 * order and empty are alternate layouts: exactly one is made visible, order when itemOrderList
	 * has items and empty otherwise.
	 */
	RelativeLayout order;
	LinearLayout empty;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each element added is the same ItemOrder object held by the order, but the list itself
		// belongs to this fragment.
		itemOrderList = new ArrayList<ItemOrder>();
		List<ItemOrder> itemsOrder = null;
		// Only the first restaurant order is read, so items from any further restaurant orders are
		// not shown.
		if(aplicacao != null && aplicacao.getOrder() != null && aplicacao.getOrder().getRestaurantOrder() != null && aplicacao.getOrder().getRestaurantOrder().get(0) != null)
			itemsOrder = aplicacao.getOrder().getRestaurantOrder().get(0).getItens();
		if(itemsOrder != null){
			for(ItemOrder itemOrder :itemsOrder){
				itemOrderList.add(itemOrder);
			}
		}
		
		// mSubtotalField is still null here because views are only looked up in onCreateView, so
		// setSubtotalField there supplies the real view to the adapter.
		itemOrderAdapter = new ItemOrderAdapter(getActivity(), itemOrderList, mSubtotalField);
		// The observer reads empty and order, which are assigned only in onCreateView, so it
		// depends on data changes being signalled after the view exists.
		itemOrderAdapter.registerDataSetObserver(new DataSetObserver(){
			@Override
			public void onChanged() {
				if(itemOrderList.size()>0){
					empty.setVisibility(View.GONE);
					order.setVisibility(View.VISIBLE);
				}else{
					empty.setVisibility(View.VISIBLE);
					order.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		super.onCreateView(inflater, container, savedInstanceState);		
		View v = inflater.inflate(R.layout.preview_order, container, false);
		
		empty = (LinearLayout) v.findViewById(R.id.empty);
		order = (RelativeLayout) v.findViewById(R.id.order_layout);
		
		mButtonPromoCode = (ImageButton) v.findViewById(R.id.btn_codpromocional);
		mButtonRemove = (ImageButton) v.findViewById(R.id.btn_removeritens);		
		mButtonNext = (Button) v.findViewById(R.id.next);		
		mSubtotalField = (TextView) v.findViewById(R.id.subtotal_field);
		mMinimumOrderField = (TextView) v.findViewById(R.id.minimum_order_field);
		mMinimumOrder =  (TextView) v.findViewById(R.id.minimum_order);
		
		mListView = (ListView) v.findViewById(R.id.order_list);
		
		// Checkout flow: an empty order shows a toast, and a guest goes to login under RequestCode.LOGIN.
		// A delivery order without a saved address first fetches the user's places so one can be
		// chosen. Any other order goes straight to payment.
		mButtonNext.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//IF has items to order
				if (aplicacao.getOrder() == null || aplicacao.getOrder().getRestaurantOrder() == null || aplicacao.getOrder().getRestaurantOrder().get(0) == null || aplicacao.getOrder().getRestaurantOrder().get(0).getItens().size() == 0) {
					Toast.makeText(getActivity(), R.string.error_order_empty, Toast.LENGTH_LONG).show();
				} else {
					if(aplicacao.isLogged()){
						//IF dont has an address and need to be delivered to an address
						if ((aplicacao.getOrder().getAddress() == null || aplicacao.getOrder().getAddress().getAddressId() == null || aplicacao.getOrder().getAddress().getAddressId() == 0) && (aplicacao.getOrder().getTogo() == null || aplicacao.getOrder().getTogo() == false)) {
							// The progress callbacks cast the host activity to BaseActivity, so
							// this fragment must live in one; the response is handed to placeList.
							Request request = agent.placeList();
							request.setOnRequestListener(new RequestListener() {
								@Override
								public void onProgressUpdate(String... values) {
									((BaseActivity) getActivity()).setProgressMessage(values);
								}

								@Override
								public void onPreExecute() {
									((BaseActivity) getActivity()).startProgress();
								}

								@Override
								public void onPostExecute(JSONResponse jsonResponse) {
									((BaseActivity) getActivity()).stopProgress();
								}

								@Override
								public void onAlert(String title, String message) {
									((BaseActivity) getActivity()).onAlert(title, message, request);
								}
							});
							request.setOnResponseListener(new ResponseListener() {
								@Override
								public void onResponse(JSONResponse jsonResponse) {
									placeList(jsonResponse);
								}
							});
							request.execute();
						} else {
							// Reached when the order already has a saved address or is takeaway,
							// so no address step is needed.
							startFragment(PreviewOrderFragment.this, PreviewPaymentFragment.class);
						}
					} else {
						//Not logged in: open the login screen
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						// The result is handled in onActivityResult under RequestCode.LOGIN.
						PreviewOrderFragment.this.startActivityForResult(intent, RequestCode.LOGIN);
					}
				}
			}
		});
		mButtonPromoCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponDialog dialog = new CouponDialog();
				dialog.show(getFragmentManager(), "CouponDialog");
			}			
		});		
		mButtonRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the adapter's delete mode on each tap; refresh always turns it back off.
				itemOrderAdapter.setDeleteEnabled(!itemOrderAdapter.isDeleteEnabled());
			}			
		});
		mListView.setAdapter(itemOrderAdapter);
		// The adapter now gets the subtotal view that did not exist when it was built in onCreate.
		itemOrderAdapter.setSubtotalField(mSubtotalField);
		
		// The subtotal shows the order's getTotalItens, or a formatted zero when there is no
		// order.
		if(mSubtotalField != null){
			if(aplicacao != null && aplicacao.getOrder() != null)
				mSubtotalField.setText(StringUtils.formatCurrency(aplicacao.getOrder().getTotalItens()));
			else
				mSubtotalField.setText(StringUtils.formatCurrency(new BigDecimal(0)));
		}
		// The initial visibility is set here because the observer only runs on later data changes.
		if(itemOrderList.size()>0){
			empty.setVisibility(View.GONE);
			order.setVisibility(View.VISIBLE);
		}else{
			empty.setVisibility(View.VISIBLE);
			order.setVisibility(View.GONE);
		}
		
		// The minimum-order labels are made visible only when the first restaurant has a minimum
		// value; otherwise they keep the visibility set in the layout.
		if(aplicacao.getOrder() != null && aplicacao.getOrder().getRestaurantOrder() != null && aplicacao.getOrder().getRestaurantOrder().size() > 0  && aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant() != null && aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getMinimunOrder() != null){
			mMinimumOrder.setVisibility(View.VISIBLE);
			mMinimumOrderField.setVisibility(View.VISIBLE);
			mMinimumOrderField.setText(StringUtils.formatCurrency(aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getMinimunOrder()));
		}
		
		return v;
	}
	
	/**
	 * RequestCode.LOGIN is the login screen and RequestCode.PREVIEW_ADDRESS is the address form.
	 * Both act only on RESULT_OK, so a cancelled screen leaves the cart as it is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestCode.LOGIN) { // Login
			if (resultCode == BaseActivity.RESULT_OK) {
				// After a successful login the agent's account is rebuilt from the email and
				// password that the login stored in aplicacao.user(), so later requests such as
				// placeList are made for that user.
				if(agent != null){
					Account account = new Account();
					account.setEmail(aplicacao.user().get("LoggedUserEmail"));
					account.setPassword(aplicacao.user().get("LoggedUserPassword"));
					agent.setAccount(account);
				}
			
				// A takeaway order needs no delivery address, so it goes straight to payment.
				if(aplicacao.getOrder().getTogo() != null && aplicacao.getOrder().getTogo()) {
					startFragment(PreviewOrderFragment.this, PreviewPaymentFragment.class);
				} else {
					boolean firstLogin = false;
					// A true firstLogin extra sends the user to the address form, prefilled with
					// the order's current address. Otherwise the saved places are fetched, exactly
					// as the checkout button does.
					if(data != null && data.getBooleanExtra("firstLogin", false))
						firstLogin = data.getBooleanExtra("firstLogin", false);
					if(firstLogin){
						Address address =((BaseActivity) getActivity()).getAplicacao().getOrder().getAddress();
						Intent intent = new Intent(getActivity(), AddressAddActivity.class);
						intent.putExtra("address", address);
						PreviewOrderFragment.this.startActivityForResult(intent, RequestCode.PREVIEW_ADDRESS);
					}else{
						Request request = agent.placeList();
						request.setOnRequestListener(new RequestListener() {
							@Override
							public void onProgressUpdate(String... values) {
								((BaseActivity) getActivity()).setProgressMessage(values);
							}
			
							@Override
							public void onPreExecute() {
								((BaseActivity) getActivity()).startProgress();
							}
			
							@Override
							public void onPostExecute(JSONResponse jsonResponse) {
								((BaseActivity) getActivity()).stopProgress();
							}
			
							@Override
							public void onAlert(String title, String message) {
								((BaseActivity) getActivity()).onAlert(title, message, request);
							}
						});
						request.setOnResponseListener(new ResponseListener() {
							@Override
							public void onResponse(JSONResponse jsonResponse) {
								placeList(jsonResponse);
							}
						});
						request.execute();
					}
				}
			}
		} 
		else if(requestCode == RequestCode.PREVIEW_ADDRESS){ //create place
			if(resultCode == BaseActivity.RESULT_OK){
				// The address from the form is set on the order before the server call. If
				// creation fails or returns no place, the order keeps this local address and the
				// screen stays here.
				Address address = (Address)data.getSerializableExtra("address");
				aplicacao.getOrder().setAddress(address);
				
				Request request = agent.createPlace(address);
				request.setOnRequestListener(new RequestListener() {
					public void onProgressUpdate(String... values) {
						((BaseActivity) getActivity()).setProgressMessage(values);
					}
	
					public void onPreExecute() {
						((BaseActivity) getActivity()).startProgress();
					}
	
					public void onPostExecute(com.miretec.webservice.model.JSONResponse resp) {
						((BaseActivity) getActivity()).stopProgress();
					}
	
					@Override
					public void onAlert(String title, String message) {
						((BaseActivity) getActivity()).onAlert(title, message, request);
					}
				});
				request.setOnResponseListener(new ResponseListener() {
					public void onResponse(JSONResponse resp) {
						// The code "00" is treated as success, here and in every other response
						// handler in this file.
						if(resp != null && resp.getCode().equals("00")){
							// The server's copy of the place replaces the local one before payment
							// opens, so the order carries the place as returned by the server.
							Address addressFromServer = JSONUtils.getDataKey("place", Address.class, resp.getData());
							if(addressFromServer != null){
								aplicacao.getOrder().setAddress(addressFromServer);
								startFragment(PreviewOrderFragment.this, PreviewPaymentFragment.class);
							}
						}
					}
				});
				request.execute();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registers this screen under the page name "Carrinho" each time the fragment starts.
		TrackingHelper.trackPage(getActivity(), "Carrinho");
	}
	
	@Override
	public void refresh() {
		super.refresh();
		if (getSherlockActivity() != null && getSherlockActivity().getSupportActionBar() != null)
			getSherlockActivity().getSupportActionBar().setTitle(R.string.title_previeworder);
		
		// The same list instance that was passed to the adapter is cleared and refilled, so the
		// adapter sees the new items without being rebuilt.
		itemOrderList.clear();
		List<ItemOrder> itemsOrder = null;
		if(aplicacao != null && aplicacao.getOrder() != null && aplicacao.getOrder().getRestaurantOrder() != null && aplicacao.getOrder().getRestaurantOrder().get(0) != null)
			itemsOrder = aplicacao.getOrder().getRestaurantOrder().get(0).getItens();
		if(itemsOrder != null){
			for(ItemOrder itemOrder :itemsOrder){
				itemOrderList.add(itemOrder);
			}
		}
		
		// Leaving delete mode on after a refresh would keep the remove controls active over the
		// newly loaded items.
		itemOrderAdapter.setDeleteEnabled(false);
		itemOrderAdapter.notifyDataSetChanged();
		if(mSubtotalField != null){
			if(aplicacao != null && aplicacao.getOrder() != null)
				mSubtotalField.setText(StringUtils.formatCurrency(aplicacao.getOrder().getTotalItens()));
			else
				mSubtotalField.setText(StringUtils.formatCurrency(new BigDecimal(0)));
		}
		
		getSherlockActivity().supportInvalidateOptionsMenu();
		// The order's updated flag is reset once the screen reflects it.
		aplicacao.setUpdatedOrder(Boolean.FALSE);
	}
		
	/**
	 * Picks a delivery address once the user's saved places arrive. Places matching the order's
	 * zip code and street number are offered in a dialog. With no match, a filled street opens the
	 * address form; otherwise the zip code and number are looked up as locations. An order without
	 * an address offers every saved place, and with none there is nothing to look up.
	 */
	private void placeList(JSONResponse resp){
		if(resp != null && resp.getCode().equals("00")){
			// Each saved place is compared with the order address. For example, a place with zip
			// 01310100 and number 500 is offered only when the order address has the same zip and
			// number 500; number 501 would be left out.
			List<Address> userAddressList = JSONUtils.getDataListKey("placeList", Address.class, resp.getData());
			List<Address> chooseDeliveryAddressList = new ArrayList<Address>();
			Address deliveryAddress = aplicacao.getOrder().getAddress();
			if (userAddressList != null && userAddressList.size() > 0) {
				for(Address userAddress : userAddressList){
					// The boxed values are unboxed with longValue and intValue so the match
					// compares numbers rather than object references. Without an address on the
					// order every place is offered.
					if(deliveryAddress == null || (userAddress.getLocation().getZipCode().longValue() == deliveryAddress.getLocation().getZipCode().longValue() && userAddress.getStreetNumber().intValue() == deliveryAddress.getStreetNumber().intValue()))
						chooseDeliveryAddressList.add(userAddress);
				}
			}

			if (chooseDeliveryAddressList != null && chooseDeliveryAddressList.size() > 0) {
				showAddressListChoose(chooseDeliveryAddressList);
			} else if (deliveryAddress != null && deliveryAddress.getLocation().getAddress() != null && !(deliveryAddress.getLocation().getAddress().equals(""))) {
				Intent intent = new Intent(getActivity(), AddressAddActivity.class);
				intent.putExtra("address", deliveryAddress);
				startActivityForResult(intent, RequestCode.PREVIEW_ADDRESS);
			} else if (deliveryAddress != null) {
				// The lookup sends the zip code and street number as strings, with null as the
				// third argument, and its response is passed to locations.
				Request request = agent.locationsByZipCode(deliveryAddress.getLocation().getZipCode().toString(), deliveryAddress.getStreetNumber().toString(), null);
				request.setOnRequestListener(new RequestListener() {
					public void onProgressUpdate(String... values) {
						((BaseActivity) getActivity()).setProgressMessage(values);
					}

					public void onPreExecute() {
						((BaseActivity) getActivity()).startProgress();
					}

					public void onPostExecute(JSONResponse jsonResponse) {
						((BaseActivity) getActivity()).stopProgress();
					}
					
					@Override
					public void onAlert(String title, String message) {
						((BaseActivity) getActivity()).onAlert(title, message, request);
					}
				});
				request.setOnResponseListener(new ResponseListener() {
					public void onResponse(JSONResponse jsonResponse) {
						locations(jsonResponse);
					}
				});
				request.execute();
			}
		}
	} 
	
	/**
	 * Turns a zip-code lookup into the next step. Several locations are offered in the choice
	 * dialog, and a single location opens the address form directly. An empty list or a failed
	 * response does nothing, so the user stays on the cart.
	 */
	private void locations(JSONResponse resp) {
		if (resp != null && resp.getCode().equals("00")) {
			List<Location> locations = JSONUtils.getDataListKey("locations", Location.class, resp.getData());
			if (locations != null) {
				if (locations.size() > 1) {
					// Only the location is set on each Address built here, and the dialog handles
					// these entries by their address id.
					List<Address> addressLocations = new ArrayList<Address>();
					for (Location location : locations) {
						Address address = new Address();
						address.setLocation(location);
						addressLocations.add(address);
					}
					showAddressListChoose(addressLocations);
				} else if (locations.size() == 1) {
					Address address = new Address();
					address.setLocation(locations.get(0));
					
					Intent intent = new Intent(getSherlockActivity(), AddressAddActivity.class);
					intent.putExtra("address", address);
					startActivityForResult(intent, RequestCode.PREVIEW_ADDRESS);
				}
			}
		}
	}
	
	/**
	 * Entries with an address id are saved places and go straight to payment. The rest open the
	 * address form under RequestCode.PREVIEW_ADDRESS. The Ok button adds a new address starting from the
	 * order's current one.
	 */
	private void showAddressListChoose(List<Address> userAddressList) {
		// The dialog lists the given addresses. It is dismissed after a row is picked, after Ok,
		// or after Cancel, and Cancel alone makes no change to the order.
		final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_list_selectone);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.dialog_title_chooselocation);
		
		ListView lista = (ListView) dialog.findViewById(R.id.list);
		
		final AddressAdapter locationAdapter = new AddressAdapter(getActivity(), userAddressList);
		lista.setAdapter(locationAdapter);	
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Address address = locationAdapter.getItem(position);
				if (address.getAddressId() != null) { // Saved address
					// A saved place is used as is, so no server request is needed before payment.
					aplicacao.getOrder().setAddress(address);
					startFragment(PreviewOrderFragment.this, PreviewPaymentFragment.class);
				} else { // New address
					Intent intent = new Intent(getSherlockActivity(), AddressAddActivity.class);
					intent.putExtra("address", address);
					startActivityForResult(intent, RequestCode.PREVIEW_ADDRESS);
				}
				dialog.dismiss();
			}
		});
		
		Button btnOk = (Button) dialog.findViewById(R.id.ok);
		btnOk.setText(R.string.action_add_address);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getSherlockActivity(), AddressAddActivity.class);
				// The form is seeded with the order's current address, which may be null when the
				// order has none.
				intent.putExtra("address", aplicacao.getOrder().getAddress());
				startActivityForResult(intent, RequestCode.PREVIEW_ADDRESS);
				dialog.dismiss();
			}
		});
		
		Button botaoCancelar = (Button) dialog.findViewById(R.id.cancel);
		botaoCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Opens the payment step the same way as choosing a saved address, but callable from outside
	 * this fragment.
	 */
	public void goToPreviewPayment(){
		startFragment(PreviewOrderFragment.this, PreviewPaymentFragment.class);
	}
}
