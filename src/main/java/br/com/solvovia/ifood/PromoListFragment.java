/*
 * Shows the promotions available for the current order's location in a list, with a spinner while
 * loading and an empty view when nothing comes back. onCreateView either rebuilds the list from
 * the saved Bundle or starts a promos request, and each response goes through promosList, which
 * adds the items on the UI thread and then calls refreshView. onStart handles a pending restaurant
 * and promo id held in the application object: it scrolls to that promo if it is already in the
 * list, otherwise it requests it, then clears both ids.
 */
package br.com.solvovia.ifood;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.solvovia.ifood.adapter.PromoAdapter;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.restaurant.PromoItem;
import com.miretec.webservice.model.restaurant.RestaurantFilter;
import com.miretec.webservice.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class PromoListFragment extends BaseFragment {
	List<PromoItem> promoList; 
	PromoAdapter adapter;
	ListView mPromoListView;
	LinearLayout mEmptyView;
	ProgressBar mLoading;
	/**
	 * Never set to true in this class, so the initial request always sends setCall(false).
	 */
	private boolean lead=false;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promoList = new ArrayList<PromoItem>();
        // The adapter is built over promoList; later code changes promoList and then calls
        // notifyDataSetChanged so the ListView picks up the change.
        adapter = new PromoAdapter(getActivity(), promoList);
    }
	
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.promo_list, container, false);
        
        mEmptyView = (LinearLayout) v.findViewById(R.id.empty);
		mPromoListView = (ListView) v.findViewById(R.id.promo_list);
		mPromoListView.setAdapter(adapter);
		
		mLoading = (ProgressBar) v.findViewById(R.id.progressBar);
		// The keys read here are the ones onSaveInstanceState writes: "qtdPromos" holds the count
		// and "promoItem0", "promoItem1"… hold the items, so a count of 3 restores three entries
		// with no network call.
		if(savedInstanceState != null && savedInstanceState.getInt("qtdPromos") > 0){
			for(int i=0; i<savedInstanceState.getInt("qtdPromos");i++){
				promoList.add(i, (PromoItem) savedInstanceState.getSerializable("promoItem"+i));
			}
			// The spinner is never shown on this path, but refreshView still decides whether the
			// list or the empty view is visible.
			refreshView();
		}else{
			RestaurantFilter filter = new RestaurantFilter();
			filter.setOpened(true);
			// Assumes the order already has an address with a location; a null anywhere in that
			// chain throws here.
			filter.setLocationId(aplicacao.getOrder().getAddress().getLocation().getLocationId());
			filter.setCall(lead);
			final Request request = agent.promos(filter);
			request.setOnRequestListener(new RequestListener() {
				@Override
				public void onProgressUpdate(String... values) {}
				
				@Override
				public void onPreExecute() {
					// All three views change together so that only the spinner is visible until
					// the response arrives.
					mLoading.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.GONE);
					mPromoListView.setVisibility(View.GONE);
				}
				
				@Override
				public void onPostExecute(JSONResponse jsonResponse) {
				}

				@Override
				public void onAlert(String title, String message) {
					((BaseActivity) getActivity()).onAlert(title, message, request);
				}
			});
			request.setOnResponseListener(new ResponseListener() {
				@Override
				public void onResponse(final JSONResponse jsonResponse) {
					// Parsing runs on a separate thread, and promosList posts the list and view
					// changes back to the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							promosList(jsonResponse);
						}
					}).start();
				}
			});
			request.execute();
        }
        return v;
    }
    
    @Override  
    public void onStart() {
        super.onStart();
        TrackingHelper.trackPage(getActivity(), "Promocoes");
        //Se o usuário está vindo de um link de Restaurante ou Promoção
        if(aplicacao.getRestaurantId() != null && aplicacao.getPromoId() != null){
        	boolean alreadyLoaded = false;
    		int page=0;
    		// Counts how many entries come before the matching code, so a match in the third row
    		// gives page 2 for setSelection.
    		for(PromoItem promo: promoList){
    			if(promo.getItemMenu().getCode().equals(aplicacao.getPromoId().toString())){
    				alreadyLoaded = true;
    				break;
    			}
    			page++;
    		}
    		//Objeto já carregado
    		if(alreadyLoaded){
    			mPromoListView.setSelection(page);
    		}
    		//Realiza a busca dessa promoção específica
    		else{
    			//Guarda o código, pois as referências são limpas antes da resposta chegar
    			final String promoCode = aplicacao.getPromoId().toString();
    			RestaurantFilter filter = new RestaurantFilter();
    			filter.setOpened(true);
    			filter.setLocationId(aplicacao.getOrder().getAddress().getLocation().getLocationId());
    			filter.setCall(false);
    			filter.setRestaurantId(aplicacao.getRestaurantId().intValue());
    			filter.setItemPromoCode(aplicacao.getPromoId().toString());
    			filter.setOpened(true);
    			final Request request = agent.promos(filter);
    			request.setOnRequestListener(new RequestListener() {
    				@Override
    				public void onProgressUpdate(String... values) {}
    				
    				@Override
    				public void onPreExecute() {
    					mLoading.setVisibility(View.VISIBLE);
    					mEmptyView.setVisibility(View.GONE);
    					mPromoListView.setVisibility(View.GONE);
    				}
    				
    				@Override
    				public void onPostExecute(JSONResponse jsonResponse) {
    				}

    				@Override
    				public void onAlert(String title, String message) {
    					((BaseActivity) getActivity()).onAlert(title, message, request);
    				}
    			});
    			request.setOnResponseListener(new ResponseListener() {
    				@Override
    				public void onResponse(JSONResponse jsonResponse) {
    					// Unlike the first load, this calls promosList directly; the items it
    					// receives are only added later on the UI thread, so the search below runs
    					// over the list as it is at that moment.
    					promosList(jsonResponse);
    					
    					// If no code matches, page ends equal to the list size.
    					int page=0;
    					for(PromoItem promo: promoList){
    						if(promo.getItemMenu().getCode().equals(promoCode)){
    							break;
    						}
    						page++;
    					}
    					mPromoListView.setSelection(page);
    				}
    			});
    			request.execute();
    		}
        	//Destroi as referencias em memória.
    		aplicacao.setRestaurantId(null);
    		aplicacao.setPromoId(null);
        }
    }

	private void refreshView(){
		// Called only after loading has finished, so the spinner is always hidden; list size alone
		// then picks between the list and the empty view.
		mLoading.setVisibility(View.GONE);
		if(promoList.size()>0){
    			mEmptyView.setVisibility(View.GONE);
    			mPromoListView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mPromoListView.setVisibility(View.GONE);		   
		}
	}
	
    public void promosList(JSONResponse resp) {
		// Only a non-null response with code "00" and data is used; any other response leaves the
		// list and views unchanged.
		if(resp != null && "00".equals(resp.getCode()) && resp.getData() != null) {
			final List<PromoItem> promos = JSONUtils.getDataListKey("promoList", PromoItem.class , resp.getData());
			// Skips the UI update when the fragment is no longer attached, since getActivity()
			// would have no activity to post to.
			if (isAdded()) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (PromoItem promo : promos) {
							// Each item is inserted at the index it has in the received list, so
							// new items go ahead of the ones already shown.
							promoList.add(promos.indexOf(promo), promo);
						}
						adapter.notifyDataSetChanged();
						refreshView();
						
						// Tab 2's badge gets the number of promos in this response, not the total
						// size of promoList.
						if(getActivity() instanceof TabbedActivity){
					    	   ((TabbedActivity) getActivity()).updateTabBadge(2, promos.size());
					    }
					}
				});
			}
		}
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Writes one Serializable entry per item plus the count that onCreateView reads back when
	    // it restores the list.
	    if(promoList != null && promoList.size()>0){
	    	outState.putInt("qtdPromos", promoList.size());
	    	for(PromoItem promoItem : promoList){
	    		outState.putSerializable("promoItem" + promoList.indexOf(promoItem), promoItem);
	    	}
	    }else{
	    	// Storing 0 makes onCreateView take the network path on the next creation.
	    	outState.putInt("qtdPromos", 0);
	    }
	}
    
    @Override
    public void refresh(){
    	super.refresh();
    	// The title is set only when both the activity and its action bar exist.
    	if(getSherlockActivity() != null && getSherlockActivity().getSupportActionBar()!=null){
    		getSherlockActivity().getSupportActionBar().setTitle(R.string.title_promo_list);
    	}
    	adapter.notifyDataSetChanged();
		// Unlike the title step above, this call runs without a null check on the activity.
		getSherlockActivity().supportInvalidateOptionsMenu();		
	}		
    
 }
