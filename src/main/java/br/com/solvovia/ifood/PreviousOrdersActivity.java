/*
 * Lists the user's orders from the last 180 days, fetched once in onCreate through
 * favoritesOrders. The response fills orderList, the list given to PreviousOrdersAdapter, and
 * notifies the adapter. A successful response with no orders shows an alert whose only button
 * closes the activity. goToChartTab returns a remakeOrder flag to the caller as RESULT_OK and
 * finishes.
 */
package br.com.solvovia.ifood;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.solvovia.ifood.adapter.PreviousOrdersAdapter;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.order.OrderFilter;
import com.miretec.webservice.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class PreviousOrdersActivity extends BaseActivity {
	
	ProgressBar mProgressBar;
	ListView mListView;
	List<Order> orderList;
	PreviousOrdersAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previous_orders_list);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mListView = (ListView) findViewById(R.id.order_list);
		
		orderList = new ArrayList<Order>();
		mAdapter = new PreviousOrdersAdapter(this, orderList);
		
    	mListView.setAdapter(mAdapter);
		
    	OrderFilter orderFilter = new OrderFilter();
    	// Limits the request to orders from the last 180 days.
    	orderFilter.setDaysQty(180);
    	
		Request request = getAgent().favoritesOrders(orderFilter);
		request.setOnRequestListener(new RequestListener() {
			public void onProgressUpdate(String... values) {
				setProgressMessage(values);
			}

			public void onPreExecute() {
				startProgress();
			}

			public void onPostExecute(JSONResponse jsonResponse) {
				stopProgress();
			}

			@Override
			public void onAlert(String title, String message) {
				PreviousOrdersActivity.this.onAlert(title, message, request);
			}
		});
		request.setOnResponseListener(new ResponseListener() {
			public void onResponse(JSONResponse resp) {
				// The progress bar is hidden and the list shown on every response, even a failed
				// one, which then leaves the list empty.
				mProgressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				 if (resp != null && "00".equals(resp.getCode())) {
					List<Order> orders = JSONUtils.getDataListKey("orderList",Order.class, resp.getData());
					if (orders.size() > 0) {
						// The orders are appended to the list the adapter was built with, then the
						// adapter is notified so the rows appear.
						orderList.addAll(orders);
						mAdapter.notifyDataSetChanged();
					}else{
						final Dialog dialog = new Dialog(
								PreviousOrdersActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.dialog_alert);
						dialog.setTitle(null);
						TextView title = (TextView) dialog
								.findViewById(R.id.title);
						title.setText(R.string.fail);
						TextView message = (TextView) dialog
								.findViewById(R.id.message);
						message.setText(R.string.dialog_message_nopreviousorder);

						Button btn_continuar_popin = (Button) dialog
								.findViewById(R.id.ok);
						btn_continuar_popin
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										PreviousOrdersActivity.this.finish();
									}
								});
						Button btn_cancelar_popin = (Button) dialog
								.findViewById(R.id.cancel);
						// With Cancel hidden, the only way out of the dialog is Ok, which also
						// closes this activity.
						btn_cancelar_popin.setVisibility(View.GONE);
						dialog.show();
					}	
				}
			}
		});
		request.execute();
	}

	@Override
	public void onStart() {
		super.onStart();
		TrackingHelper.trackPage(PreviousOrdersActivity.this,
				"HistoricoPedidos");
	}
	
	/**
	 * Hands the remakeOrder flag back to the calling activity as the extra "remakeOrder" with
	 * RESULT_OK, then closes this screen.
	 */
	public void goToChartTab(Boolean remakeOrder){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("remakeOrder", remakeOrder);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
