/*
 * Shows a restaurant's menu categories as pages of a horizontal PagedScrollView and keeps the
 * visible page across recreation. onCreate either rebuilds categoryList from numbered bundle
 * entries or asks the web service for the menu of the first restaurant in the current order, and
 * restaurantMenu parses that reply into lista. onCreateView binds lista, fills it when the list is
 * already known, and scrolls to the saved page after the first layout. page is captured in onPause
 * and onSaveInstanceState, while addPromo opens item screens for the menu item matching the promo
 * id.
 */
package br.com.solvovia.ifood;

import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import br.com.solvovia.ifood.ui.PagedScrollView;
import br.com.solvovia.ifood.utils.StringUtils;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.order.ItemOrder;
import com.miretec.webservice.model.restaurant.CategoryMenu;
import com.miretec.webservice.model.restaurant.ItemMenu;
import com.miretec.webservice.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagedFragment extends BaseFragment {

	/**
	 * Menu categories shown as pages; null until restored from the bundle or parsed by
	 * restaurantMenu.
	 */
	private List<CategoryMenu> categoryList;
	private PagedScrollView lista;
	/**
	 * Index of the active page; null when nothing was saved, used to scroll back after layout.
	 */
	private Integer page;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        // The title is the name of the first restaurant in the order, set only when an action bar
        // exists.
        if ( getSherlockActivity() != null && getSherlockActivity().getSupportActionBar() != null )
			getSherlockActivity().getSupportActionBar().setTitle(StringUtils.capitalizeSentences(aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getName()));
        
        // onSaveInstanceState stores categories under categoryList0, categoryList1 and so on, so a
        // non-null first key means a saved list exists.
        if (savedInstanceState != null && savedInstanceState.getSerializable("categoryList0") != null) {
            categoryList = new ArrayList<CategoryMenu>();
            // Reads keys until the first missing index: with three saved categories, keys 0 to 2
            // are added and key 3 returns null and ends the loop.
            for ( int i = 0; ;i++ ) {
            	CategoryMenu category = (CategoryMenu) savedInstanceState.getSerializable("categoryList"+i);
            	if ( category == null )
            		break;
            	
            	categoryList.add(category);
            }
            // Bundle.getInt returns 0 when "page" was not saved, so page becomes 0 rather than
            // null in that case.
            page = savedInstanceState.getInt("page");
            
        } else {
        	// The restaurant id goes through intValue and is then widened to long for the menu
        	// request.
        	final Request request = agent.restaurantMenu((long) aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getRestaurantId().intValue());
        	request.setOnRequestListener(new RequestListener() {
        		@Override
        		public void onProgressUpdate(String... progress) {
        			if ( getActivity() != null )
        				((BaseActivity) getActivity()).setProgressMessage(progress);
        		}

        		@Override
        		public void onPreExecute() {
        	    	((BaseActivity) getActivity()).startProgress();	
        		}

        		@Override
        		public void onPostExecute(JSONResponse result) {
        			if ( getActivity() != null )
        				((BaseActivity) getActivity()).stopProgress();
        		}
    			
    			@Override
    			public void onAlert(String title, String message) {
    				if ( getActivity() != null )
    					((BaseActivity) getActivity()).onAlert(title, message, request);
    			}
    		});

        	// The reply is handed to restaurantMenu, which needs lista to have been bound by
        	// onCreateView by then.
        	request.setOnResponseListener(new ResponseListener() {
    			@Override
    			public void onResponse(JSONResponse response) {
    		    	restaurantMenu(response);
    			}
    		});
        	request.execute();
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each category gets its own indexed key, in the layout the loop in onCreate reads back.
        if ( categoryList != null )
            for ( int i = 0; i < categoryList.size(); i++ )
                outState.putSerializable("categoryList"+i, categoryList.get(i));
        // The page is saved only while the view exists; lista reports its active page.
        if ( lista != null )
            outState.putInt("page", lista.getmActiveFeature());
    }



	@Override
	public void onStart() {
		super.onStart();
		TrackingHelper.trackPage(getActivity(), "ListaCategorias");
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Keeps the current page so a recreated view can scroll back to it.
		if ( lista != null )
			page = lista.getmActiveFeature();	
	}


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
    	Log.d("test", "CategoryPagedFragment.onCreateView()");

    	View v = inflater.inflate(R.layout.category_paged, container, false);

		lista = (PagedScrollView) v.findViewById(R.id.categorylist);
		lista.setFragment(CategoryPagedFragment.this);

		// When categories were restored, the pages are filled at once; otherwise restaurantMenu
		// fills them once the menu arrives.
		if ( categoryList != null )
			lista.setFeatureItems(aplicacao.getCompanyGroup(), categoryList, page);

		lista.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the scroll runs only after the first layout, when
				// lista has its pages.
				lista.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				
				// The offset is page times screen width: page 2 on a 720-pixel-wide screen scrolls
				// to x = 1440.
				if ( page != null )
					lista.scrollTo(page.intValue() * metrics.widthPixels, 0);
			}						
		});

		return v;

	}

	
	public void restaurantMenu(JSONResponse resp) {
		Log.e("HEAP SIZE", Long.toString(Debug.getNativeHeapAllocatedSize()));
		// Only a non-null reply with code "00" and data updates the list; any other reply leaves
		// list and pages unchanged.
		if ( resp != null && resp.getCode().equals("00") && resp.getData() != null ) {
			// The categories are read from the "menu" key of the reply data.
			categoryList =  JSONUtils.getDataListKey("menu", CategoryMenu.class, resp.getData());
			lista.setFeatureItems(aplicacao.getCompanyGroup(), categoryList, page);
		} 
	}



	@Override
	public void refresh() {
		super.refresh();
    	Log.d("test", "CategoryPagedFragment.refresh()");

    	// Re-applies the same restaurant-name title as onCreate.
    	if ( getSherlockActivity() != null && getSherlockActivity().getSupportActionBar() != null )
			getSherlockActivity().getSupportActionBar().setTitle(StringUtils.capitalizeSentences(aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getName()));
	}
	
	
	/**
	 * Scans every item of every category for a code equal to the promo id as text. For a match it
	 * opens ItemListFragment with that category, then AddItemFragment or ItemOptionFragment
	 * depending on getNeedChoices. The loops do not stop at the first match, so each match opens
	 * its own screens.
	 */
	public void addPromo() {
		
							
		for ( CategoryMenu cm : categoryList ) {
			for ( ItemMenu im : cm.getItens() ) {
				if ( im.getCode().equals(String.valueOf(aplicacao.getPromoId())) ) {
					Bundle args = new Bundle();
			        args.putSerializable("CATEGORY", cm);
			        this.startFragment(CategoryPagedFragment.this, ItemListFragment.class, args);

			        ItemOrder itemOrder = new ItemOrder(im);

					Bundle argsItem = new Bundle();
		    		argsItem.putSerializable("ITEM_MENU", im);
		    		argsItem.putSerializable("ITEM_ORDER", itemOrder);

		    		if ( !im.getNeedChoices() )
		    			this.startFragment(CategoryPagedFragment.this, AddItemFragment.class, argsItem);
		    		else
		    			this.startFragment(CategoryPagedFragment.this, ItemOptionFragment.class, argsItem);
				}
			}
		}
	}


}
