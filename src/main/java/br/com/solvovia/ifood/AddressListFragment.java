/*
 * Shows the user's saved delivery addresses, lets them pick one, add a new one or delete one, and
 * hands the chosen address back to the calling activity as an "address" extra with RESULT_OK. On a
 * fresh start it fetches the list through agent.placeList(), parses the response on a background
 * thread in placeList and posts the list change and refreshView to the UI thread. Adding goes
 * through AddressSearchActivity, then agent.createPlace, whose response is handled by createPlace:
 * it either asks for a reference and sends the address again, or returns the saved place. The list
 * survives recreation as one saved entry per address, keyed by index.
 */
package br.com.solvovia.ifood;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.solvovia.ifood.adapter.AddressAdapter;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.account.Location;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressListFragment extends BaseFragment {

	/**
	 * Request code that onActivityResult matches to know the result came from the address search
	 * screen.
	 */
	private final static int REQUEST_SEARCH_ADDRESS = 4;
	/**
	 * Extra key for the picked address, used both when returning to the caller and when reading
	 * the search screen's result.
	 */
	private final static String RESULT_EXTRA_PICKED_ADDRESS = "address";
	/**
	 * Read from the activity intent; when true and there is no saved state, the list fetch is
	 * skipped and the search screen opens at once.
	 */
	private boolean firstLogin = false;

	/**
	 * The adapter is built over this same list, so changes made here show after
	 * notifyDataSetChanged.
	 */
	List<Address> mPlaceList;
	AddressAdapter mAdapter;
	TextView mEmptyView;
	ListView mAddressListView;
	ProgressBar mLoading;
	Button mButtonAction;
	ImageButton mButtonActivateDelete;
	/**
	 * Toggled by the left action button and passed to the adapter, which decides how rows show
	 * delete controls.
	 */
	private boolean deleteEnabled = false;

	/**
	 * Address last returned by the search screen; the reference dialog in createPlace sets a
	 * reference on it and sends it again.
	 */
	private Address addressToSave;

	/**
	 * Kept so onDestroy can cancel pending requests and so alerts can be tied to the request that
	 * raised them.
	 */
	private Request listPlaceRequest;
	private Request createPlaceRequest;
	private Request removePlaceRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		firstLogin = getActivity().getIntent().getBooleanExtra("firstLogin", false);
		mPlaceList = new ArrayList<Address>();
		// Click listener the adapter gives each row's delete control; it opens a confirmation
		// dialog and only removes after OK.
		mAdapter = new AddressAdapter(getSherlockActivity(), mPlaceList, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The adapter stores the row position in the view tag; a click without a tag is
				// ignored.
				Integer position = (Integer) v.getTag();
				if (position != null) {
					final Address address = mAdapter.getItem(position);
					Order order = ((BaseActivity) getActivity()).getAplicacao().getOrder();

					final Boolean canRemove;
					// Removal is allowed unless this address has the same id as the current
					// order's address; for example, order address id 7 and row id 7 give canRemove
					// false, while a missing order, order address or id allows it.
					if (order == null || order.getAddress() == null || order.getAddress().getAddressId() == null || order.getAddress().getAddressId().longValue() != address.getAddressId().longValue()) {
						canRemove = true;
					} else {
						canRemove = false;
					}

					final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.dialog_alert);
					dialog.setTitle(null);
					TextView title = (TextView) dialog.findViewById(R.id.title);
					title.setText(R.string.dialog_title_remove);
					TextView text = (TextView) dialog.findViewById(R.id.message);

					if (canRemove) {
						text.setText(R.string.dialog_message_remove_address);
					} else {
						text.setText(R.string.dialog_message_cant_remove_address_inuse);
					}

					Button btn_continuar_popin = (Button) dialog.findViewById(R.id.ok);
					btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (canRemove) {
								removePlace(address);
							}
							dialog.dismiss();
						}
					});

					Button btn_cancelar_popin = (Button) dialog.findViewById(R.id.cancel);
					btn_cancelar_popin.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					// When removal is refused the dialog only informs, so just OK is shown and it
					// merely dismisses.
					if (!canRemove) {
						btn_cancelar_popin.setVisibility(View.GONE);
					}

					dialog.show();
				}
			}
		});

		// Reads "placeList0", "placeList1" and so on until the first missing key, mirroring
		// onSaveInstanceState; a saved empty list stops at index 0.
		if (savedInstanceState != null) {
			int i = 0;
			while (true) {
				Address address = (Address) savedInstanceState.getSerializable("placeList" + i);
				if (address != null) {
					mPlaceList.add(address);
				} else {
					break;
				}
				i++;
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.address_list_fragment, container, false);
		mEmptyView = (TextView) v.findViewById(R.id.empty);
		mAddressListView = (ListView) v.findViewById(R.id.address_list);
		mLoading = (ProgressBar) v.findViewById(R.id.progressBar);
		mButtonAction = (Button) v.findViewById(R.id.btn_action);
		mButtonActivateDelete = (ImageButton) v.findViewById(R.id.action_button_left);

		mAddressListView.setAdapter(mAdapter);
		mAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent returnIntent = new Intent();
				// The position indexes mPlaceList directly because it is the adapter's backing
				// list.
				returnIntent.putExtra(RESULT_EXTRA_PICKED_ADDRESS, mPlaceList.get(position));
				getSherlockActivity().setResult(Activity.RESULT_OK, returnIntent);
				getSherlockActivity().finish();
			}
		});

		mButtonActivateDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteEnabled = !deleteEnabled;
				mAdapter.setDeleteEnabled(deleteEnabled);
			}
		});

		mButtonAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getSherlockActivity(), AddressSearchActivity.class);
				intent.putExtra(AddressSearchActivity.EXTRA_ADD, true);
				startActivityForResult(intent, REQUEST_SEARCH_ADDRESS);
			}
		});

		// After recreation the list was already restored in onCreate, so it is shown without a new
		// request.
		if (savedInstanceState != null) {
			refreshView();
		} else {
			if (firstLogin) {
				Intent intent = new Intent(getSherlockActivity(), AddressSearchActivity.class);
				intent.putExtra(AddressSearchActivity.EXTRA_ADD, true);
				startActivityForResult(intent, REQUEST_SEARCH_ADDRESS);
			} else {
				listPlaceRequest = agent.placeList();
				listPlaceRequest.setOnRequestListener(new RequestListener() {

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPreExecute() {
						mEmptyView.setVisibility(View.GONE);
						mAddressListView.setVisibility(View.GONE);
						mLoading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPostExecute(JSONResponse jsonResponse) {
					}

					// On an alert the spinner is dropped and whatever list is held (possibly
					// empty) is shown.
					@Override
					public void onAlert(String title, String message) {
						((BaseActivity) getActivity()).onAlert(title, message, listPlaceRequest);
						refreshView();
					}
				});

				// Start time for the logged durations of the request and of parsing plus view
				// update.
				final long time = System.currentTimeMillis();
				listPlaceRequest.setOnResponseListener(new ResponseListener() {
					@Override
					public void onResponse(final JSONResponse jsonResponse) {
						// Parsing runs off the UI thread; placeList itself posts every view change
						// back to the UI thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								long timePost = System.currentTimeMillis() - time;
								placeList(jsonResponse);
								long timeView = System.currentTimeMillis() - time;
								Log.e("TIME", "TIME POST:" + timePost);
								Log.e("TIME", "TIME VIEW:" + timeView);
							}
						}).start();

					}
				});
				listPlaceRequest.execute();
			}
		}

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any request still pending and stops the activity's progress indicator for each
		// one cancelled.
		if (createPlaceRequest != null) {
			createPlaceRequest.cancel();
			((BaseActivity) getActivity()).stopProgress();
		}
		if (removePlaceRequest != null) {
			removePlaceRequest.cancel();
			((BaseActivity) getActivity()).stopProgress();
		}
		if (listPlaceRequest != null) {
			listPlaceRequest.cancel();
			((BaseActivity) getActivity()).stopProgress();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// One entry per address under its index, read back in onCreate until the first gap.
		for (int i = 0; i < mPlaceList.size(); i++) {
			outState.putSerializable("placeList" + i, mPlaceList.get(i));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		TrackingHelper.trackPage(getActivity(), "ListaEnderecos");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_addresses_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A search result is sent to the server at once; the searched location is passed along
		// because createPlace sets it on the place the server returns.
		if (requestCode == REQUEST_SEARCH_ADDRESS && resultCode == Activity.RESULT_OK) {
			final Address address = (Address) data.getSerializableExtra(RESULT_EXTRA_PICKED_ADDRESS);
			addressToSave = address;

			createPlaceRequest = agent.createPlace(address);
			createPlaceRequest.setOnRequestListener(new RequestListener() {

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
					((BaseActivity) getActivity()).onAlert(title, message, createPlaceRequest);
				}
			});
			createPlaceRequest.setOnResponseListener(new ResponseListener() {
				public void onResponse(JSONResponse jsonResponse) {
					createPlace(jsonResponse, address.getLocation());
				}
			});
			createPlaceRequest.execute();
		}
	}

	/**
	 * Hides the spinner and shows the list when it has items, otherwise the empty text; touches
	 * views, so it must run on the UI thread.
	 */
	private void refreshView() {
		mLoading.setVisibility(View.GONE);
		if (mPlaceList.size() > 0) {
			mEmptyView.setVisibility(View.GONE);
			mAddressListView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mAddressListView.setVisibility(View.GONE);
		}
	}

	// PARSING
	public void placeList(JSONResponse resp) {
		// Runs on a background thread that may finish after the fragment is detached, in which
		// case nothing is done.
		if (isAdded()) {

			// Only a response with code "00" replaces the list; otherwise the list is left as is
			// but refreshView still runs below.
			if (resp != null && resp.getCode().equals("00")) {

				long time = System.currentTimeMillis();
				final List<Address> respAddressList = JSONUtils.getDataListKey("placeList", Address.class, resp.getData());
				long timeParse = System.currentTimeMillis() - time;
				Log.e("TIME", "TIME PARSE: " + timeParse);

				// The adapter's list is changed and the adapter notified on the UI thread. The list
				// is cleared even when the response has no "placeList", so it ends up empty rather
				// than stale.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mPlaceList.clear();
						if (respAddressList != null) {
							for (Address address : respAddressList) {
								mPlaceList.add(address);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				});

				// If the address list is empty, we will call the search address activity
				if (respAddressList == null || respAddressList.size() == 0) {
					Intent intent = new Intent(getSherlockActivity(), AddressSearchActivity.class);
					intent.putExtra(AddressSearchActivity.EXTRA_ADD, true);
					startActivityForResult(intent, REQUEST_SEARCH_ADDRESS);
				}
			}

			// Posted after the list update, so the UI thread runs it second and refreshView sees
			// the new list size.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshView();
				}
			});
		}
	}

	/**
	 * Handles a create response in two ways: a response carrying "addressReference" asks the user
	 * for a reference, while one without it returns the saved "place" to the caller.
	 */
	public void createPlace(JSONResponse resp, Location location) {
		if (resp != null && resp.getCode().equals("00") && resp.getData() != null && resp.getData().keySet().contains("addressReference")) {
			final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_singlefield);
			dialog.setTitle(null);

			TextView textTitle = (TextView) dialog.findViewById(R.id.title);
			// The dialog title shows the server's "addressReference" text as the prompt.
			textTitle.setText(resp.getData().get("addressReference").toString());
			final EditText input = (EditText) dialog.findViewById(R.id.field);

			Button buttonOk = (Button) dialog.findViewById(R.id.ok);
			buttonOk.setText("Cadastrar");
			// Placeholder handler; once the dialog is shown it is replaced by the validating one
			// set in onShow.
			buttonOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			((Button) dialog.findViewById(R.id.cancel)).setVisibility(View.GONE);

			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialogInterface) {
					Button buttonOk = (Button) dialog.findViewById(R.id.ok);
					buttonOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Blank or whitespace-only input does nothing and the dialog stays
							// open.
							if (input.getText() != null && !input.getText().toString().trim().equals("")) {
								String value = input.getText().toString().trim();

								// The same address is sent again with the reference; a "00"
								// response goes back into createPlace, which may prompt again or
								// finish.
								addressToSave.setReference(value);

								createPlaceRequest = agent.createPlace(addressToSave);
								createPlaceRequest.setOnRequestListener(new RequestListener() {

									@Override
									public void onProgressUpdate(String... values) {
										((BaseActivity) getActivity()).setProgressMessage(values);
									}

									@Override
									public void onPreExecute() {
										((BaseActivity) getActivity()).startProgress("Salvando o endere\u00e7o...");
									}

									@Override
									public void onPostExecute(JSONResponse jsonResponse) {
										((BaseActivity) getActivity()).stopProgress();
									}

									@Override
									public void onAlert(String title, String message) {
										((BaseActivity) getActivity()).onAlert(title, message, createPlaceRequest);
									}
								});
								createPlaceRequest.setOnResponseListener(new ResponseListener() {
									@Override
									public void onResponse(JSONResponse jsonResponse) {
										if (jsonResponse != null && jsonResponse.getCode().equals("00")) {
											createPlace(jsonResponse, addressToSave.getLocation());
										}
									}
								});
								createPlaceRequest.execute();
								dialog.dismiss();
							}
						}
					});
					input.requestFocus();
				}
			});

			// Opens the soft keyboard with the dialog so the reference can be typed at once.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			dialog.show();

		} else if (resp != null && resp.getCode().equals("00")) {
			// The saved place from the server gets the location from the search result before
			// being returned.
			Address address = JSONUtils.getDataKey("place", Address.class, resp.getData());

			// If the response has no parsable "place", the screen stays open and nothing is
			// returned.
			if (address != null) {
				address.setLocation(location);
				Intent returnIntent = new Intent();
				returnIntent.putExtra(RESULT_EXTRA_PICKED_ADDRESS, address);
				getSherlockActivity().setResult(Activity.RESULT_OK, returnIntent);
				getSherlockActivity().finish();
			}
		}

	}

	/**
	 * Sends a removal request; only on code "00" is the address removed from the adapter and
	 * delete mode switched off in the adapter.
	 */
	public void removePlace(final Address address) {
		removePlaceRequest = agent.removePlace(address);
		removePlaceRequest.setOnRequestListener(new RequestListener() {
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
				((BaseActivity) getActivity()).onAlert(title, message, removePlaceRequest);
			}
		});
		removePlaceRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onResponse(JSONResponse jsonResponse) {
				if (jsonResponse != null && jsonResponse.getCode().equals("00")) {
					mAdapter.remove(address);
					mAdapter.setDeleteEnabled(false);
					deleteEnabled = !deleteEnabled;
				}
			}
		});
		removePlaceRequest.execute();
	}

}
