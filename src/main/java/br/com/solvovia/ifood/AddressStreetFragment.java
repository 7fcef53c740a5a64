/*
 * Lets the user look up an address by state, city, street and number, then either returns the
 * chosen address to the calling activity or opens AddressAddActivity to add it. Choosing a state
 * sends a cities request, and its reply refills the city spinner through cities(). The search
 * button first has validaCampos() check the fields, then sends a locations request, and
 * placeList() turns the reply into Address rows that the list view shows through addressAdapter.
 * The lists behind both spinners and the result list belong to this fragment and are changed in
 * place, so each change is followed by notifyDataSetChanged. Progress, alerts and result delivery
 * all go through the hosting activity, which is cast to BaseActivity.
 */
package br.com.solvovia.ifood;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.adapter.AddressAdapter;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.account.Location;
import com.miretec.webservice.util.JSONUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressStreetFragment extends BaseFragment {

	/**
	 * Search results shown by addressAdapter; they are cleared and refilled in place, so the
	 * adapter keeps the same list reference.
	 */
	private List<Address> placeList;
	/**
	 * Backing list of the city spinner; index 0 holds the "CIDADE" placeholder, which
	 * validaCampos() rejects as a selection.
	 */
	private List<CharSequence> cidadesList;
	ArrayAdapter<CharSequence> estadosAdapter;
	ArrayAdapter<CharSequence> cidadesAdapter;
	AddressAdapter addressAdapter;
	Spinner estados, cidades;
	EditText endereco, numero;
	Button procurar;
	LinearLayout mContainerResults;
	ListView lista;
	/**
	 * Read from the host intent's "ADD" extra and false when it is absent; it decides what tapping
	 * a result does.
	 */
	private boolean add;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created in onCreate rather than onCreateView, so the results list and its adapter
		// outlive any one view of the fragment.
		placeList = new ArrayList<Address>();
		addressAdapter = new AddressAdapter(getSherlockActivity(), placeList);

		// State names come from the R.array.estados resource; the listener and validaCampos()
		// treat position 0 as no state chosen.
		estadosAdapter = ArrayAdapter.createFromResource(this
				.getSherlockActivity(), R.array.estados,
				android.R.layout.simple_spinner_item);
		estadosAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cidadesList = new ArrayList<CharSequence>();
		// The placeholder is the only entry until a state's cities arrive.
		cidadesList.add(0, "CIDADE");
		cidadesAdapter = new ArrayAdapter<CharSequence>(this
				.getSherlockActivity(), android.R.layout.simple_spinner_item,
				cidadesList);
		cidadesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		add = getSherlockActivity().getIntent().getBooleanExtra("ADD", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.address_street, container, false);

		estados = (Spinner) v.findViewById(R.id.spinner_estado);
		cidades = (Spinner) v.findViewById(R.id.spinner_cidade);

		endereco = (EditText) v.findViewById(R.id.endereco_field);
		numero = (EditText) v.findViewById(R.id.numero_field);

		procurar = (Button) v.findViewById(R.id.btn_procurar);

		mContainerResults = (LinearLayout) v
				.findViewById(R.id.container_results);

		lista = (ListView) v.findViewById(R.id.address_list);
		lista.setAdapter(addressAdapter);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// In add mode the chosen Address goes to AddressAddActivity, and that activity's
				// reply comes back to the host activity under RequestCode.PREVIEW_ADDRESS.
				// Otherwise the address goes back to whoever started the host, with RESULT_OK, and
				// the host closes.
				if (add) {
					Intent intent = new Intent(getSherlockActivity(),
							AddressAddActivity.class);
					intent
							.putExtra("address",
									placeList.get(position));
					getSherlockActivity()
							.startActivityForResult(intent, RequestCode.PREVIEW_ADDRESS);
				} else {
					Address address = placeList.get(position);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("address", address);
					getSherlockActivity().setResult(
							Activity.RESULT_OK,
							returnIntent);
					getSherlockActivity().finish();
				}
			}
		});

		cidades.setAdapter(cidadesAdapter);
		estados.setAdapter(estadosAdapter);
		estados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				// A real state sends a cities request; the placeholder position instead resets the
				// city spinner to just "CIDADE", so cities from the previous state are dropped.
				if (estados.getSelectedItemPosition() != 0) {
					final Request request = agent.citiesByState(estados
							.getSelectedItem().toString());
					// The activity shows progress from onPreExecute to onPostExecute and receives
					// any alert together with the request it came from.
					request.setOnRequestListener(new RequestListener() {
						public void onProgressUpdate(String... values) {
							((BaseActivity) getActivity())
									.setProgressMessage(values);
						}

						public void onPreExecute() {
							((BaseActivity) getActivity()).startProgress();
						}

						public void onPostExecute(JSONResponse jsonResponse) {
							((BaseActivity) getActivity()).stopProgress();
						}

						public void onAlert(String title, String message) {
							((BaseActivity)getActivity()).onAlert(title, message, request);
						}
					});
					// The reply is handed to cities(), which rebuilds the city list.
					request.setOnResponseListener(new ResponseListener() {

						@Override
						public void onResponse(JSONResponse jsonResponse) {
							cities(jsonResponse);
						}
					});
					request.execute();
				} else {
					cidadesList.clear();
					cidadesList.add(0, "CIDADE");
					cidadesAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		procurar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent unless validaCampos() accepts the fields; it shows its own
				// message when it refuses.
				if (validaCampos()) {
					// Arguments go in the order street, state, city, number, taken as typed or
					// selected.
					final Request request = agent.locationsByName(endereco
							.getText().toString(), estados.getSelectedItem()
							.toString(), cidades.getSelectedItem().toString(),
							numero.getText().toString());
					request.setOnRequestListener(new RequestListener() {

						@Override
						public void onProgressUpdate(String... values) {
							((BaseActivity) getActivity())
									.setProgressMessage(values);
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
							((BaseActivity)getActivity()).onAlert(title, message, request);
						}
					});
					request.setOnResponseListener(new ResponseListener() {

						@Override
						public void onResponse(JSONResponse jsonResponse) {
							placeList(jsonResponse);
						}
					});
					request.execute();

					// Hides the soft keyboard once the search is sent, using the window token of
					// the view that currently has focus.
					InputMethodManager imm = (InputMethodManager) getSherlockActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getSherlockActivity()
							.getCurrentFocus().getWindowToken(), 0);

				}

			}
		});

		// Only a fresh creation hides the results area; a recreated view leaves it as inflated.
		if (savedInstanceState == null)
			mContainerResults.setVisibility(View.GONE);

		return v;
	}

	/**
	 * Lista de cidades encontradas
	 */
	public void cities(JSONResponse resp) {
		// Only a non-null reply whose code is "00" is applied; any other reply leaves the city
		// spinner unchanged.
		if (resp != null && resp.getCode().equals("00")) {

			cidadesList.clear();

			List<String> cities = JSONUtils.getDataListKey("cities",
					String.class, resp.getData());

			if (cities != null && cities.size() > 0) {
				// The cities are sorted before the placeholder goes in at index 0, so the
				// placeholder stays first. For example, a reply of Santos, Campinas gives CIDADE,
				// Campinas, Santos, and an empty reply leaves only CIDADE.
				Collections.sort(cities);

				for (String cidade : cities) {
					cidadesList.add(cidade);
				}
			}

			cidadesList.add(0, "CIDADE");
			cidadesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Valida às entradas de busca de endereço
	 * 
	 * @return: true - campos válidos
	 */
	private boolean validaCampos() {
		// Fails when the street is empty, or when either spinner is missing, has nothing selected,
		// sits on position 0 or shows an empty label. The number field is not checked here;
		// placeList() deals with it.
		if (endereco.getText().toString().equals("") || endereco == null
				|| endereco.getText() == null || cidades == null
				|| cidades.getSelectedItem() == null
				|| cidades.getSelectedItem().toString().equals("")
				|| cidades.getSelectedItemPosition() == 0 || estados == null
				|| estados.getSelectedItem() == null
				|| estados.getSelectedItemPosition() == 0
				|| estados.getSelectedItem().toString().equals("")) {
			Toast.makeText(
							getSherlockActivity(),
							"Preencha os campos antes de realizar a busca.",
							Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;

	}

	/**
	 * Insere endereços (por rua) na lista
	 */
	public void placeList(final JSONResponse resp) {
		// As in cities(), only a non-null reply with code "00" changes the results.
		if (resp != null && resp.getCode().equals("00")) {
			// The list is cleared first, so earlier results disappear even when the number check
			// below returns early.
			placeList.clear();

			// recupera resposta do servidor e atribui em elementos na lista
			List<Location> respLocationList = JSONUtils.getDataListKey(
					"locations", Location.class, resp.getData());

			// The first location alone decides whether a number is needed. Results are shown if
			// its requireCompl is true or if a number was typed; otherwise the user is asked for
			// one, and the emptied list is refreshed before returning.
			if (respLocationList != null && respLocationList.size() > 0) {
				// verificando se endereco requer complemento e se o numero foi
				// informado
				if ((respLocationList.get(0).getRequireCompl() != null && respLocationList
						.get(0).getRequireCompl())
						|| (numero != null && numero.getText() != null && !"".equals(numero.getText().toString()))) {
					// mostrar o container
					mContainerResults.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getActivity(), getString(R.string.informe_numero), Toast.LENGTH_LONG).show();
					addressAdapter.notifyDataSetChanged();
					return;
				}

				Address address;

				// Each location becomes its own Address with the same typed number; for example
				// "120" gives 120L, and an empty number field gives a null street number.
				for (Location loc : respLocationList) {
					address = new Address();
					// sem numero informado (endereco com complemento) fica sem numero
					address.setStreetNumber("".equals(numero.getText().toString()) ? null
							: Long.valueOf(numero.getText().toString()));

					address.setLocation(loc);

					placeList.add(address);
				}
			} else {
				// With no locations the results area is hidden and a one-button dialog reports
				// that nothing was found; the cancel button of the shared alert layout is hidden.
				mContainerResults.setVisibility(View.GONE);

				final Dialog dialog = new Dialog(getActivity(),
						android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(R.layout.dialog_alert);
				dialog.setTitle(null);
				((TextView) dialog.findViewById(R.id.title))
						.setText(R.string.fail);
				((TextView) dialog.findViewById(R.id.message))
						.setText(R.string.dialog_message_no_address_found);

				Button btn_continuar_popin = (Button) dialog
						.findViewById(R.id.ok);
				btn_continuar_popin
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

				Button btn_cancelar_popin = (Button) dialog
						.findViewById(R.id.cancel);
				btn_cancelar_popin.setVisibility(View.GONE);
				dialog.show();
			}
			// Runs for every accepted reply, including one with no locations, so the list view
			// matches placeList.
			addressAdapter.notifyDataSetChanged();
		}
	}

}
