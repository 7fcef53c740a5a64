/*
 * Fetches the payment options for the current order's location, shows their descriptions as a
 * list, and passes the codes of the checked rows to the TabbedFilterActivity. The payments field
 * is shared by all the steps. It is filled either from saved state in onCreate or from the web
 * service response on a background thread. If it is already filled when the view is created,
 * onCreateView builds the adapter. Otherwise paymentsList builds it once the response arrives.
 * onSaveInstanceState writes each option under an indexed key so that a later onCreate can skip
 * the request.
 */
package br.com.solvovia.ifood;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.solvovia.ifood.adapter.FilterAdapter;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.restaurant.PaymentOption;
import com.miretec.webservice.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentFragment extends BaseFragment {

	FilterAdapter adapter;
	ListView mFilterList;
	Button mBtnApply;
	LinearLayout mLinearLayout;
	ProgressBar mProgressBar;

	/**
	 * Null until it is restored or loaded. onCreateView puts an empty list here if nothing has
	 * arrived yet, and paymentsList replaces it from a worker thread.
	 */
	List<PaymentOption> payments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring skips the network request. Options come back from keys "payments0",
		// "payments1" and so on. State saved before the options came back holds none, so the
		// request is sent again.
		if (savedInstanceState != null
				&& savedInstanceState.getSerializable("payments0") != null) {
			payments = new ArrayList<PaymentOption>();
			for (int i = 0; true; i++) {
				PaymentOption payment = (PaymentOption) savedInstanceState
						.getSerializable("payments" + i);
				if (payment == null)
					break;
				payments.add(payment);
			}
		} else {
			// The request is keyed by the location id of the current order's address.
			final Request request = agent.paymentOptions(aplicacao.getOrder()
					.getAddress().getLocation().getLocationId());
			// Only alerts do anything here: they are handed to the hosting BaseActivity together
			// with the request. The other callbacks are empty.
			request.setOnRequestListener(new RequestListener() {
				public void onAlert(String title, String message) {
					((BaseActivity) getActivity()).onAlert(title, message,
							request);
				}

				public void onPreExecute() {
				}

				public void onProgressUpdate(String... values) {
				}

				public void onPostExecute(JSONResponse response) {
				}
			});
			request.setOnResponseListener(new ResponseListener() {
				public void onResponse(final JSONResponse jsonResponse) {
					// The response is processed off the UI thread. paymentsList then posts its
					// view changes back with runOnUiThread.
					new Thread(new Runnable() {
						public void run() {
							paymentsList(jsonResponse);
						}
					}).start();
				}
			});
			request.execute();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Options are stored under keys payments0 to payments(n-1). For example, three options
		// give payments0, payments1 and payments2, and the restore loop stops when payments3 is
		// absent. The indices must therefore stay contiguous from zero.
		for (int i = 0; i < payments.size(); i++) {
			outState.putSerializable("payments" + i, payments.get(i));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View v = inflater.inflate(R.layout.filter_layout, container,
				false);
		mBtnApply = (Button) v.findViewById(R.id.filter_apply);
		mBtnApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((TabbedFilterActivity) getActivity()).applyFilter();
			}
		});
		mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		mLinearLayout = (LinearLayout) v.findViewById(R.id.linear_layout);
		mFilterList = (ListView) v.findViewById(R.id.filter_list);
		mFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSelectedItem(position);
				adapter.notifyDataSetChanged();
				List<Boolean> checked = adapter.getChecked();
				// Adapter positions match indices in payments because the row names were built in
				// the same order. So ret gets the codes of the checked rows in list order.
				ArrayList<String> ret = new ArrayList<String>();

				for (int i = 0; i < checked.size(); i++) {
					if (checked.get(i)) {
						ret.add(payments.get(i).getCode());
					}
				}

				((TabbedFilterActivity) getActivity()).setPayments(ret);
			}
		});

		// A null value means the response has not arrived yet. The empty list stands in, no
		// adapter is set, and the views keep their layout visibility until paymentsList fills
		// them.
		if (payments == null) {
			payments = new ArrayList<PaymentOption>();
		} else {
			List<String> paymentsDescr = ((TabbedFilterActivity) getActivity())
					.getPayments();

			List<Boolean> checked = new ArrayList<Boolean>(payments.size());
			List<String> paymentsName = new ArrayList<String>();
			for (int i = 0; i < payments.size(); i++) {
				checked.add(false);
			}
			for (int i = 0; i < payments.size(); i++) {
				paymentsName.add(payments.get(i).getDescription());
				// A row starts checked when its code is in the activity's current selection. For
				// example, if getPayments() holds only the second option's code, only row 1 is
				// checked. A null selection leaves every row unchecked.
				checked.set(
						i,
						paymentsDescr != null ? paymentsDescr.contains(payments
								.get(i).getCode()) : false);
			}

			adapter = new FilterAdapter(getActivity(), paymentsName, true,
					checked);
			mFilterList.setAdapter(adapter);

			mLinearLayout.setVisibility(View.VISIBLE);
			mFilterList.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}
		return v;
	}

	private void paymentsList(JSONResponse resp) {
		// Only response code "00" is handled. Any other code leaves the list unset and the views
		// as they were.
		if (resp.getCode().equals("00")) {
			// After the fragment is detached, getActivity() returns null, so nothing is parsed or
			// shown. It is read once, as the fragment can be detached while this thread runs.
			final TabbedFilterActivity activity = (TabbedFilterActivity) getActivity();
			if (activity != null) {
				// The visibility switch is posted before parsing, so the list may be shown before
				// its adapter is attached.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						mLinearLayout.setVisibility(View.VISIBLE);
						mFilterList.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
					}
				});
				// The option list is read from the "paymentOptions" key of the response data.
				payments = JSONUtils.getDataListKey("paymentOptions",
						PaymentOption.class, resp.getData());

				List<String> paymentsDescr = activity.getPayments();

				List<Boolean> checked = new ArrayList<Boolean>(payments.size());
				List<String> paymentsName = new ArrayList<String>();
				for (int i = 0; i < payments.size(); i++) {
					checked.add(false);
				}
				for (int i = 0; i < payments.size(); i++) {
					paymentsName.add(payments.get(i).getDescription());
					checked.set(
							i,
							paymentsDescr != null ? paymentsDescr
									.contains(payments.get(i).getCode())
									: false);
				}

				// The adapter is built on this worker thread, but it is attached to the ListView
				// only on the UI thread.
				adapter = new FilterAdapter(activity, paymentsName, true,
						checked);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						mFilterList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

}
