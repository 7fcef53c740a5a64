/*
 * Lists restaurants that offer takeout and opens the chosen one in the tabbed restaurant screen,
 * marked as takeout. A filter with togo set is sent once from onCreate. On a "00" response the
 * returned "list" key is parsed into Restaurant objects and appended to the list the adapter was
 * built on, and then the adapter is told to redraw. Tapping a closed restaurant first shows a
 * warning: its OK still opens the restaurant, and its cancel only closes the dialog.
 */
package br.com.solvovia.ifood;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.solvovia.ifood.adapter.RestaurantTogoAdapter;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.restaurant.Restaurant;
import com.miretec.webservice.model.restaurant.RestaurantFilter;
import com.miretec.webservice.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class TogoListActivity extends BaseActivity {

	private RestaurantTogoAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so entries added here appear after
     * notifyDataSetChanged() without rebuilding the adapter.
     */
    private List<Restaurant> list;
    private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_togolist);
		
		list = new ArrayList<Restaurant>();
		mAdapter = new RestaurantTogoAdapter(this, list);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The click position indexes this list directly, which lines up with the rows
				// because the adapter shows the same list.
				final Restaurant r = list.get(position);
				
				if(r.getClosed()){
					final Dialog dialog  = new Dialog(TogoListActivity.this, android.R.style.Theme_Translucent_NoTitleBar);  
					dialog.setContentView(R.layout.dialog_alert);  
					dialog.setTitle(null);  
					TextView textTitle = (TextView)dialog.findViewById(R.id.title);
					textTitle.setText(TogoListActivity.this.getString(R.string.warning));
					TextView textMessage = (TextView)dialog.findViewById(R.id.message);
					textMessage.setText("O restaurante escolhido está fechado no momento, não será possível colocar pedido.");
					Button btn_continuar_popin = (Button)dialog.findViewById(R.id.ok);
					btn_continuar_popin.setText(R.string.ok);
					btn_continuar_popin.setOnClickListener(new View.OnClickListener() {  

						@Override  
						public void onClick(View v) {
							// Going past the closed warning opens the restaurant with the same
							// extras as the open case, so it can still be viewed.
							Intent intent = new Intent(TogoListActivity.this, TabbedActivity.class);
							intent.putExtra("address", r.getAddress());
							intent.putExtra("restaurant", r);
							// "togo" set to true marks the restaurant screen as a takeout order,
							// while "address" and "restaurant" carry the tapped entry.
							intent.putExtra("togo", true);
							
							TogoListActivity.this.startActivity(intent);
							dialog.dismiss();  
						}  
					});
					Button btn_cancelar_popin = (Button)dialog.findViewById(R.id.cancel);
					btn_cancelar_popin.setOnClickListener(new View.OnClickListener() {  

						@Override  
						public void onClick(View v) {  
							dialog.dismiss();  
						}  
					});
					dialog.show();
				}
				else{
					Intent intent = new Intent(TogoListActivity.this, TabbedActivity.class);
					intent.putExtra("address", r.getAddress());
					intent.putExtra("restaurant", r);
					intent.putExtra("togo", true);
					
					TogoListActivity.this.startActivity(intent);
				}
			}
		});
		
		RestaurantFilter filter = new RestaurantFilter();
		filter.setTogo(true);
		
		final Request request = getAgent().restaurantListWithFilter(filter);
		request.setOnRequestListener(new RequestListener() {
			
			@Override
			public void onProgressUpdate(String... values) {}
			
			@Override
			public void onPreExecute() {
				startProgress("Buscando restaurantes para retirada");
			}
			
			@Override
			public void onPostExecute(JSONResponse response) {
				stopProgress();
			}
			
			@Override
			public void onAlert(String title, String message) {
				TogoListActivity.this.onAlert(title, message, request);
			}
		});
		request.setOnResponseListener(new ResponseListener() {

			@Override
			public void onResponse(JSONResponse response) {
				// A null response or a code other than "00" adds nothing, so the list stays empty.
				if(response != null && response.getCode().equals("00")){
					list.addAll(
						JSONUtils.getDataListKey("list", Restaurant.class, response.getData())
					);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		request.execute();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		TrackingHelper.trackPage(this, "ToGoList");
	}
}
