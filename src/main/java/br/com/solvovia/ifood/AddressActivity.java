/*
 * Collects a delivery address (state, city, street and number), looks it up through the
 * web-service agent and moves the order on to a restaurant or category screen. Choosing a state
 * requests that state's cities and refills the city spinner. Once validaCampos passes, the search
 * button requests matching locations and hands the response to locations. A single location, or
 * the one picked from a dialog, goes to getRestaurantsWithLocationId, which stores an Address on
 * the application's order. It then either opens TabbedActivity or, when the pulaRestaurantes flag
 * is set, fetches restaurants and lets restaurants open a category screen. Each request shows
 * progress while it runs and acts on its response only when the code is "00".
 */
package br.com.solvovia.ifood;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.adapter.AddressDialogAdapter;
import br.com.solvovia.ifood.utils.SharedPreferencesUtils;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.account.Location;
import com.miretec.webservice.model.restaurant.Restaurant;
import com.miretec.webservice.model.restaurant.RestaurantFilter;
import com.miretec.webservice.util.JSONUtils;

import java.util.Collections;
import java.util.List;

/**
 * Activity que apresenta os campos para localizar o restaurante
 */
public class AddressActivity extends BaseActivity {

	/**
	 * Campo para informar a cidade por escolha
	 */
	Spinner mSpinnerCity;

	/**
	 * Campo para informar o estado por escolha
	 */
	Spinner mSpinnerState;

	/**
	 * Botao para disparar a busca
	 */
	Button mButtonSearch;

	/**
	 * Campo para informar o endereco
	 */
	EditText mFieldAddress;

	/**
	 * Campo para informar o numero
	 */
	EditText mFieldNumber;

	/**
	 * Adapter da Lista de Estados
	 */
	ArrayAdapter<CharSequence> mStateAdapter;

	/**
	 * Adapter da Lista de Cidades
	 */
	ArrayAdapter<CharSequence> mCityAdapter;

	/**
	 * The search listener is registered before the views below are looked up; it reads them only
	 * when clicked, and by then all four fields are assigned.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.address);

		setTitle("Local para Entrega");
		setTitleColor(getResources().getColor(R.color.title));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mButtonSearch = (Button) findViewById(R.id.search);
		mButtonSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is sent unless validaCampos passes; validaCampos already shows the toast
				// on failure, so there is no else branch here.
				if(validaCampos()) {
					// Street and number are sent as typed, and state and city as the display text
					// of the selected spinner items.
					final Request request = getAgent().locationsByName(
							mFieldAddress.getText().toString(), 
							mSpinnerState.getSelectedItem().toString(), 
							mSpinnerCity.getSelectedItem().toString(), 
							mFieldNumber.getText().toString());
					// Each request shows progress before it runs, hides it afterwards, and
					// forwards alerts to the activity's onAlert together with the request itself.
					request.setOnRequestListener(new RequestListener() {
						@Override public void onProgressUpdate(String... progress) { setProgressMessage(progress); }
						@Override public void onPreExecute() { startProgress(); }
						@Override public void onPostExecute(JSONResponse resp) { stopProgress(); }
						@Override public void onAlert(String title, String message) { AddressActivity.this.onAlert(title, message, request); }
					});
					request.setOnResponseListener(new ResponseListener() {
						@Override public void onResponse(JSONResponse resp) { 
							// locations decides whether to go straight on or to show a choice
							// dialog.
							locations(resp); 
						}
					});
					request.execute();
				}
			}
		});
		mSpinnerState = (Spinner) findViewById(R.id.spinner_estado);
		mSpinnerCity = (Spinner) findViewById(R.id.spinner_cidade);
		mFieldAddress = (EditText) findViewById(R.id.endereco_field);
		mFieldNumber = (EditText) findViewById(R.id.numero_field);

		mStateAdapter = ArrayAdapter.createFromResource(this, R.array.estados,
				android.R.layout.simple_spinner_item);
		mStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerState.setAdapter(mStateAdapter);
		mSpinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Position 0 of the estados array counts as no state. It never triggers a request
				// and instead empties the city list, blank entry included, so validaCampos then
				// sees a null city and refuses the search.
				if(mSpinnerState.getSelectedItemPosition() != 0) {
					// The selected state's display text is the key for the city request; cities
					// repopulates the spinner from the response.
					final Request request = getAgent().citiesByState(mSpinnerState.getSelectedItem().toString());
					request.setOnRequestListener(new RequestListener() {
						@Override public void onProgressUpdate(String... progress) { setProgressMessage(progress); }
						@Override public void onPreExecute() { startProgress("Carregando cidades do estado..."); }
						@Override public void onPostExecute(JSONResponse resp) { stopProgress(); }
						@Override public void onAlert(String title, String message) { AddressActivity.this.onAlert(title, message, request); }
					});
					request.setOnResponseListener(new ResponseListener() {
						@Override public void onResponse(JSONResponse resp) { 
							cities(resp); 
						}
					});
					request.execute();
				} else {
					mCityAdapter.clear();
				}
			}

			public void onNothingSelected(AdapterView<?> parentView) { }
		});
		// The state listener above dereferences mCityAdapter, so it must exist by the time a
		// selection is handled. It starts with one blank entry so the city spinner has a
		// placeholder before any state is chosen.
		mCityAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		mCityAdapter.add(" ");
		mCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerCity.setAdapter(mCityAdapter);
	}

	/**
	 * Metodo responsavel para validar os dados informados pelo usuario. Se houver campos nulos ou vazios, a
	 * aplicacao apresenta uma mensagem para o usuario informando a falha.
	 * @return true se todos os campos estiverem preenchidos
	 */
	private boolean validaCampos() {
		boolean resultado = false;

		// Every condition must hold: address and number are non-empty, and each spinner has a
		// non-null, non-empty selection away from position 0. Example: a state chosen but the city
		// left on the blank entry at position 0 gives false and a toast.
		if (!mFieldAddress.getText().toString().equals("") && !mFieldNumber.getText().toString().equals("")
				&& mSpinnerCity.getSelectedItem() != null && !mSpinnerCity.getSelectedItem().toString().equals("")
				&& mSpinnerCity.getSelectedItemPosition() != 0 && mSpinnerState.getSelectedItem() != null
				&& !mSpinnerState.getSelectedItem().toString().equals("") && mSpinnerState.getSelectedItemPosition() != 0) {
			resultado = true;
		} else {
			Toast.makeText(AddressActivity.this, "Preencha os campos antes de realizar a busca.", Toast.LENGTH_SHORT).show();
		}
		return resultado;
	}

	/**
	 * Rebuilds the city list only for a "00" response whose cities list is non-empty; an empty
	 * list leaves the previous entries in place.
	 */
	public void cities(JSONResponse resp) {
		if(resp != null && resp.getCode().equals("00")) {
			List<String> cidades = JSONUtils.getDataListKey("cities", 
					String.class, 
					resp.getData());

			if(cidades.size() > 0) {
				mCityAdapter.clear();
				// The blank entry stays at position 0 (rejected by validaCampos), so the first
				// city can be chosen too.
				mCityAdapter.add(" ");

				// Names are sorted in String's natural, case-sensitive order before being added,
				// so "Campinas" lands before "Santos".
				Collections.sort(cidades);

				for (String cidade : cidades) {
					mCityAdapter.add(cidade);
				}
			}
		}
	}

	/**
	 * A "00" response has three outcomes. Exactly one location goes straight to
	 * getRestaurantsWithLocationId, two or more open a pick-one dialog, and a null or empty list
	 * shows the not-found alert. Other codes or a null response do nothing.
	 */
	public void locations(JSONResponse resp) {
		if(resp != null && resp.getCode().equals("00")) {
			final List<Location> locations = JSONUtils.getDataListKey("locations", 
					Location.class, 
					resp.getData()); 
			if (locations != null && (locations == null || locations.size() != 0)) {
				if(locations != null && locations.size() == 1) {
					Location location = locations.get(0);
					getRestaurantsWithLocationId(location);
				}
				else {
					// The translucent, title-less dialog reuses the shared single-choice layout.
					// locations is final so the click listener can index into it.
					final Dialog mAddressListDialog = new Dialog(AddressActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
					mAddressListDialog.setContentView(R.layout.dialog_list_selectone);
					ListView lista = null;

					((TextView) mAddressListDialog.findViewById(R.id.title)).setText(R.string.dialog_title_chooselocation);
					lista = (ListView) mAddressListDialog.findViewById(R.id.list);
					// AddressDialogAdapter renders each Location with dialog_address_row, so list
					// positions match indexes into locations.
					lista.setAdapter(new AddressDialogAdapter(getBaseContext(), R.layout.dialog_address_row, locations));
					lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The clicked position maps directly to the list index. The next step
							// is started before the dialog is dismissed.
							Location location = locations.get(position);
							getRestaurantsWithLocationId(location);
							mAddressListDialog.dismiss();
						}
					});

					// guarantee that we not show OK button
					((Button) mAddressListDialog.findViewById(R.id.ok)).setVisibility(View.GONE);

					// guarantee that we have option of cancel the dialog
					Button btn_cancelar = (Button) mAddressListDialog.findViewById(R.id.cancel);
					btn_cancelar.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mAddressListDialog.dismiss();
						}
					});

					mAddressListDialog.show();
				}
			}
			else {
				showAlertEnderecoNaoEncontrado();
			}
		}
	}

	/**
	 * Acts only when a "00" response holds exactly one restaurant; zero or several results leave
	 * the user on this screen. The restaurant is written into the first restaurant order of the
	 * application's order, so that order must already have at least one entry.
	 */
	public void restaurants(JSONResponse resp) {
		if(resp != null && resp.getCode().equals("00")) {
			List<Restaurant> restaurants = JSONUtils.getDataListKey("list", 
					Restaurant.class, 
					resp.getData());
			if (restaurants.size() == 1) {
				Restaurant restaurante = restaurants.get(0);
				getAplicacao().getOrder().getRestaurantOrder().get(0).setRestaurant(restaurante);

				// verifica se a cozinha está fechada para atendimento para esse endereço.
				if (this.getAplicacao().getOrder() != null  
						&& this.getAplicacao().getOrder().getRestaurantOrder().get(0).getRestaurant() != null  
						&& this.getAplicacao().getOrder().getRestaurantOrder().get(0).getRestaurant().getClosed() != null
						&& this.getAplicacao().getOrder().getRestaurantOrder().get(0).getRestaurant().getClosed()
						) {
					// A restaurant whose getClosed is true gets a warning that still lets the user
					// continue; null or false goes straight on to the category screen.
					alertRestaurantClose();
				} else {
					Intent i = null;
					// The MOBILE.ANDROID.PAGED_CATEGORY preference, falling back to the
					// categoriaPaginada resource, picks the paged or the list category screen;
					// alertRestaurantClose repeats the same choice.
					if( SharedPreferencesUtils.getBoolean(this, "MOBILE.ANDROID.PAGED_CATEGORY", R.bool.categoriaPaginada) ) {
						i = new Intent(AddressActivity.this, CategoryPagedFragment.class);
					}
					else {
						i = new Intent(AddressActivity.this, CategoryListFragment.class);
					}
					startActivity(i);
				}
			}
		}
	}

	/**
	 * Warns that the restaurant is closed for this address. Proceed opens the same category screen
	 * restaurants would, chosen by the same preference, while cancel only closes the dialog and
	 * leaves the user here.
	 */
	public void alertRestaurantClose() {
		//set up dialog
		final Dialog dialog = new Dialog(AddressActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_alert);
		((TextView)dialog.findViewById(R.id.title)).setText(R.string.dialog_title_restaurantclosed);
		((TextView)dialog.findViewById(R.id.message)).setText(R.string.dialog_message_restaurantclosed);
		Button btn_continuar_popin = (Button)dialog.findViewById(R.id.ok);
		btn_continuar_popin.setText(R.string.proceed);
		btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = null;
				if( SharedPreferencesUtils.getBoolean(AddressActivity.this, "MOBILE.ANDROID.PAGED_CATEGORY", R.bool.categoriaPaginada) ) {
					i = new Intent(AddressActivity.this, CategoryPagedFragment.class);
				}
				else {
					i = new Intent(AddressActivity.this, CategoryListFragment.class);
				}
				startActivity(i);
				dialog.dismiss();
			}
		});
		Button btn_cancelar_popin = (Button)dialog.findViewById(R.id.cancel);
		btn_cancelar_popin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Copies the chosen location's fields into a fresh Address, adds the typed street number, and
	 * stores it as the order's address before either branch runs, so both the restaurant lookup
	 * and TabbedActivity see it.
	 */
	private void getRestaurantsWithLocationId(Location location)
	{
		// Bloco de código que faz uso do Pulo de restaurantes. 
		// Configurar no arquivo bool a tag pulaRestaurantes para false para desabilitar este módulo ou true para habilitar
		// =============================================================================================================
		boolean pulaRestaurante = getResources().getBoolean(R.bool.pulaRestaurantes);

		Address address = new Address();
		address.setLocation(new Location());
		// The number field must hold digits that fit in a long; Long.parseLong throws
		// NumberFormatException for anything else, such as "12A".
		address.setStreetNumber(Long.parseLong(mFieldNumber.getText().toString()));
		address.getLocation().setZipCode(location.getZipCode());
		address.getLocation().setAddress(location.getAddress());
		address.getLocation().setState(location.getState());
		address.getLocation().setDistrict(location.getDistrict());
		address.getLocation().setCity(location.getCity());
		address.getLocation().setLocationId(location.getLocationId());
		address.getLocation().setRequireCompl(location.getRequireCompl());
		getAplicacao().getOrder().setAddress(address);	

		// With pulaRestaurantes true the restaurant list screen is skipped. Restaurants are
		// fetched for this location with delivery only (togo and call off), and restaurants
		// continues from a single result.
		if (pulaRestaurante) {
			RestaurantFilter filter = new RestaurantFilter();
			filter.setLocationId(location.getLocationId());
			filter.setDelivery(true);
			filter.setTogo(false);
			filter.setCall(false);
			final Request request = getAgent().restaurantListWithFilter(filter);
			request.setOnRequestListener(new RequestListener() {
				@Override public void onProgressUpdate(String... progress) { setProgressMessage(progress); }
				@Override public void onPreExecute() { startProgress(); }
				@Override public void onPostExecute(JSONResponse resp) { stopProgress(); }
				@Override public void onAlert(String title, String message) { AddressActivity.this.onAlert(title, message, request); }
			});
			request.setOnResponseListener(new ResponseListener() {
				@Override public void onResponse(final JSONResponse resp) { 
					// runOnUiThread makes restaurants, which shows dialogs and starts activities,
					// run on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							restaurants(resp);							
						}
					});
				}
			});
			request.execute();
		}
		else{
			// Tela de lista de restaurantes
			// =============================
			Intent i = new Intent(this, TabbedActivity.class);
			// Without the skip, the stored Address is also handed to TabbedActivity under the
			// "address" extra.
			i.putExtra("address", address);
			startActivity(i);
		}
	}
	/**
	 * Shown when the location search finds nothing. Only the OK button remains, and it simply
	 * closes the dialog so the user can edit the fields and search again.
	 */
	private void showAlertEnderecoNaoEncontrado() {
		//set up dialog
		final Dialog dialog = new Dialog(AddressActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_alert);
		// The layout's own title view carries the text, so the window title is cleared.
		dialog.setTitle(null);
		((TextView)dialog.findViewById(R.id.title)).setText(R.string.fail);
		((TextView)dialog.findViewById(R.id.message)).setText(R.string.dialog_message_no_address_found);
		Button btn_continuar_popin = (Button)dialog.findViewById(R.id.ok);
		btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btn_cancelar = (Button) dialog.findViewById(R.id.cancel);
		btn_cancelar.setVisibility(View.GONE);
		dialog.show();
	}
}
