/*
 * Shows the restaurants for the order's location as a paged list that is filled from
 * restaurantListWithFilter requests, with each response parsed on a new thread and the rows and
 * views changed on the UI thread. One shared RestaurantFilter carries location, delivery or call
 * mode, sort, cuisines, payments, search term and page. Search, search collapse, a filter result
 * and pull-to-refresh clear the rows, reset page to 1 and reload through restaurantsList, while
 * scrolling near the end of the loaded rows asks for the next page through appendRestaurantsList.
 * The flags runningRequest, firstRequest and fromSearch are set by the request callbacks and read
 * by refreshView to choose between the spinner, the list and the empty panels. Picking a
 * restaurant fetches its full record, stores it on the order and opens the category screen, asking
 * first when the order already holds another restaurant.
 */
package br.com.solvovia.ifood;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.solvovia.ifood.adapter.RestaurantAdapter;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.order.RestaurantOrder;
import com.miretec.webservice.model.restaurant.Restaurant;
import com.miretec.webservice.model.restaurant.RestaurantFilter;
import com.miretec.webservice.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class RestaurantListFragment extends BaseFragment implements PullToRefreshAttacher.OnRefreshListener
{
	/**
	 * Rows shown by the list. The adapter receives it at creation, and item clicks index into it
	 * by position.
	 */
	List<Restaurant> mRestaurantList;
	RestaurantAdapter mRestaurantAdapter;
	
	/**
	 * These panels, the spinner and the list are shown or hidden by refreshView according to
	 * runningRequest, the row count and the one-shot flags.
	 */
	LinearLayout mEmptyView;
	LinearLayout mNoRestaurantsView;
	Button mButtonRestaurantSuggest;
	LinearLayout mEmptySearch;
	TextView mEmptySearchText;
	ProgressBar mLoading;
	ListView mRestaurantListView;
	
	/**
	 * Set true in onPreExecute of the full reloads and false when their response or alert arrives.
	 * While true, refreshView shows only the spinner and onScroll requests no page. It is saved,
	 * so a fragment restored mid-load repeats the load.
	 */
	private Boolean runningRequest = false;
	/**
	 * Set only by the response to the load started in onCreate. An empty result then shows the
	 * no-restaurants panel instead of a generic empty one.
	 */
	private Boolean firstRequest = false;
	/**
	 * Set by the search-submit response so that an empty result shows the empty-search text with
	 * the query.
	 */
	private Boolean fromSearch = false;
	
	/**
	 * Last requested page, counted from 1. Reloads reset it to 1 and onScroll increments it before
	 * each next-page request.
	 */
	private Integer page = 1;
	/**
	 * In this class it is only assigned from saved state. False gives delivery true and call false
	 * on the filter.
	 */
	private boolean lead = false;
	/**
	 * Sort option chosen on the filter screen, sent to the server as its decimal string, e.g. 2
	 * becomes "2".
	 */
	private Integer sort = 0;
	/**
	 * Total reported by the server under "quantity". It stays null until a response carries it,
	 * and onScroll does no paging while it is null.
	 */
	private Integer max;
	
	/**
	 * Choices from the filter screen, set on the filter before each reload and page request.
	 */
	private ArrayList<String> cuisines;
	private ArrayList<String> payments;
	/**
	 * Mutated in place by every load and saved whole in the bundle, so a restored fragment keeps
	 * its term, sort and page.
	 */
	private RestaurantFilter filter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		// Rows and adapter are created here, before any view exists, so the request started below
		// can fill them while onCreateView is still pending.
		mRestaurantList = new ArrayList<Restaurant>();
		mRestaurantAdapter = new RestaurantAdapter(getActivity(), mRestaurantList);
		
		cuisines = new ArrayList<String>();
		payments = new ArrayList<String>();
		// The order must already hold an address with a location here, since the chain is
		// dereferenced without checks.
		Long locationId = aplicacao.getOrder().getAddress().getLocation().getLocationId();
		
		filter = new RestaurantFilter();
		filter.setLocationId(locationId);
		filter.setDelivery(!lead);
		filter.setPage(page);
		filter.setCall(lead);
		filter.setPage(page);
		
		if(savedInstanceState != null)
		{
			Restaurant restaurant;
			int i = 0;
			// Rows are saved under "restaurantList0", "restaurantList1", … with no count, so
			// reading stops at the first missing key. For example, three saved rows are read from
			// indices 0–2 and the loop stops at 3.
			while ((restaurant = (Restaurant) savedInstanceState.getSerializable("restaurantList" + i)) != null) {
				mRestaurantList.add(restaurant);
				i++;
			}
			// The saved filter replaces the default built above, so the restored fragment keeps
			// its term, sort and page.
			filter = (RestaurantFilter) savedInstanceState.get("filter");
			// onSaveInstanceState writes page and max only when they are non-null, so these keys
			// can be missing. The fields then keep their defaults.
			if(savedInstanceState.containsKey("page"))
				page = savedInstanceState.getInt("page", 1);
			if(savedInstanceState.containsKey("max"))
				max = savedInstanceState.getInt("max", 0);
			if(savedInstanceState.containsKey("lead"))
				lead = savedInstanceState.getBoolean("lead", false);
			if(savedInstanceState.containsKey("runningRequest"))
				runningRequest = savedInstanceState.getBoolean("runningRequest", false);
			if(savedInstanceState.containsKey("sort"))
				sort = savedInstanceState.getInt("sort", 0);
			if(savedInstanceState.containsKey("cuisines"))
				cuisines = savedInstanceState.getStringArrayList("cuisines");
			if(savedInstanceState.containsKey("payments"))
				payments = savedInstanceState.getStringArrayList("payments");
		}
		if(savedInstanceState == null || runningRequest)
		{
			// A fresh fragment loads from the server, and so does one restored while a load was
			// running, with the restored filter. Otherwise it shows its saved rows without a request.
			final Request request = agent.restaurantListWithFilter(filter, "RESPONSE_MODE_LIST", null);
			// onPreExecute sets runningRequest so that refreshView shows the spinner. onAlert
			// clears it before passing the alert and the request to the activity.
			request.setOnRequestListener(new RequestListener(){
				@Override
				public void onPreExecute()
				{
					runningRequest = true;
				}

				@Override
				public void onProgressUpdate(String... values)
				{}

				@Override
				public void onPostExecute(JSONResponse resp)
				{}

				@Override
				public void onAlert(String title, String message)
				{
					runningRequest = false;
					((BaseActivity)getActivity()).onAlert(title, message, request);
				}
			});
			request.setOnResponseListener(new ResponseListener(){
				@Override
				public void onResponse(JSONResponse resp)
				{
					final JSONResponse jsonResponse = resp;
					// firstRequest is set before parsing so that the refreshView posted by
					// restaurantsList treats an empty first result as no restaurants for this
					// location.
					Thread loadingThread = new Thread(new Runnable() {
						@Override
						public void run() {
							runningRequest = false;
							firstRequest = true;

							restaurantsList(jsonResponse);
						}
					});
					loadingThread.start();
				}
			});
			request.execute();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	
		// The layout is inflated without attaching, and the returned view becomes the fragment's
		// root. The fields below must be bound before refreshView runs at the end.
		View v = inflater.inflate(R.layout.restaurant_list, container, false);
		
		mEmptyView = (LinearLayout) v.findViewById(R.id.empty);
		mNoRestaurantsView = (LinearLayout) v.findViewById(R.id.no_restaurants);
		mButtonRestaurantSuggest = (Button) v.findViewById(R.id.restaurant_suggest);
		mEmptySearch = (LinearLayout) v.findViewById(R.id.empty_search);
		mEmptySearchText = (TextView) v.findViewById(R.id.empty_search_text);
		mLoading = (ProgressBar) v.findViewById(R.id.progressBar);
		mRestaurantListView = (ListView) v.findViewById(R.id.restaurant_list);
		
		// Setup Pull To Refresh
	    getPullRefreshAttacher().addRefreshableView(mRestaurantListView, this);
		
		mButtonRestaurantSuggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SuggestRestaurantActivity.class);
				startActivity(intent);
			}
		});
		
		// The footer and the suggest button both open SuggestRestaurantActivity, so the suggestion
		// stays reachable whether the list has rows or not.
		View footer = inflater.inflate(R.layout.restaurant_list_footer, null);
		
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), SuggestRestaurantActivity.class);
				startActivity(intent);
			}
		});
		
		// The footer is added before setAdapter, which older platform versions of ListView
		// require.
		mRestaurantListView.addFooterView(footer);
		
		mRestaurantListView.setAdapter(mRestaurantAdapter);
		
		mRestaurantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The list has no header views, so the position maps straight to an index in
				// mRestaurantList.
				Restaurant restaurant = mRestaurantList.get(position);
				goToRestaurant(restaurant);
			}
		});
		
		mRestaurantListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Paging waits until a load has reported the server total.
				if(max != null)
				{
					int nextFetch;
					// nextFetch is the row index whose appearance triggers the next page: 15 on
					// page 1, otherwise (page - 1) * 30 + 15, e.g. page 3 gives 75.
					if(page == 1)
						nextFetch = 15;
					else
						nextFetch = ((page - 1) * 30) + 15;
					
					// Se não houver request rodando
					if(!runningRequest)
					{
						// Se estiver visualizando mais do que a metade + 1 ja faz a requisicao de mais
						if(firstVisibleItem <= nextFetch && nextFetch <= firstVisibleItem + visibleItemCount &&
								nextFetch + 15 >= mRestaurantList.size() && nextFetch + 15 <= max &&
								mRestaurantList.size() < max)
						{
							// This is reached when row nextFetch is on screen, the loaded rows do
							// not go past nextFetch + 15, and the total allows that many. For
							// example, on page 1 with 30 rows, max 80 and rows 10–20 visible: 15
							// is in view, 30 ≥ 30, 30 ≤ 80 and 30 < 80, so page 2 is requested.
							// This request does not set runningRequest. Incrementing page first
							// moves nextFetch to 45, past the 30 loaded rows, so further scroll
							// events cannot request page 2 again.
							page++;

							// The filter is rebuilt from the current fields, so the next page
							// follows the same sort, cuisines, payments and location as the rows
							// already shown.
							filter.setSort(sort.toString());
							filter.setCuisineTypes(cuisines);
							filter.setPaymentType(payments);
							filter.setLocationId(aplicacao.getOrder().getAddress().getLocation().getLocationId());
							filter.setDelivery(!lead);
							filter.setCall(lead);
							filter.setPage(page);
							
							final Request request = agent.restaurantListWithFilter(filter, "RESPONSE_MODE_LIST", null);
							request.setOnRequestListener(new RequestListener(){
								@Override
								public void onPreExecute()
								{
									// startLoadingMore here and stopLoadingMore after the rows are
									// added mark the page request on the adapter.
									mRestaurantAdapter.startLoadingMore();
								}

								@Override
								public void onProgressUpdate(String... values)
								{}

								@Override
								public void onPostExecute(JSONResponse resp)
								{}

								@Override
								public void onAlert(String title, String message)
								{
									// getActivity is null once the fragment is detached, so the
									// alert is dropped then.
									if(isAdded())
										((BaseActivity)getActivity()).onAlert(title, message, request);
								}
							});
							request.setOnResponseListener(new ResponseListener(){
								@Override
								public void onResponse(JSONResponse resp)
								{
									final JSONResponse jsonResponse = resp;
									final Thread loadingThread = new Thread(new Runnable() {
										@Override
										public void run() {
											// appendRestaurantsList posts its row additions to the
											// UI thread first, so the stopLoadingMore posted next
											// runs after them.
											appendRestaurantsList(jsonResponse);
											if(isAdded())
												getActivity().runOnUiThread(new Runnable() {
													public void run() {
														mRestaurantAdapter.stopLoadingMore();
													}											
												});
										}
									});
									loadingThread.start();

								}
							});
							request.execute();
							
							// Tracking de zipcode na busca de restaurantes
							TrackingHelper.trackRestaurantsScrollFromCep(getActivity(), aplicacao.getOrder().getAddress().getLocation().getZipCode().toString());
						}
					}
				}
			}
		});
		
		refreshView();
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Remove Pull To Refresh
	    getPullRefreshAttacher().removeRefreshableView(mRestaurantListView);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Each row goes under its own indexed key, which onCreate reads back until the first gap.
		for(int i = 0; i < mRestaurantList.size(); i++)
			outState.putSerializable("restaurantList" + i, mRestaurantList.get(i));
		if(page != null)
			outState.putInt("page", page);
		if(max != null)
			outState.putInt("max", max);
		outState.putBoolean("lead", lead);
		outState.putSerializable("filter", filter);
		// Saving runningRequest makes a state saved mid-load start the load again on restore
		// instead of showing the partial rows.
		outState.putBoolean("runningRequest", runningRequest);
		outState.putInt("sort", sort);
		outState.putStringArrayList("cuisines", cuisines);
		outState.putStringArrayList("payments", payments);
	}
	
	// Activity Lifecycle
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// The page is tracked on every start, including a return from another screen.
		TrackingHelper.trackPage(getActivity(), "ListaRestaurantes");
	}
	
	// Menu
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// The menu is inflated only while this fragment's tab is the selected navigation item, so
		// a fragment in another tab adds none of these items.
		if(tabIndex == getSherlockActivity().getSupportActionBar().getSelectedNavigationIndex()) {
			inflater.inflate(R.menu.menu_restaurant_list, menu);

			final MenuItem notificationItem = menu.findItem(R.id.action_notifications);
			final MenuItem filterItem = menu.findItem(R.id.filters);
			MenuItem searchItem = menu.findItem(R.id.action_restaurantsearch);
			SearchView searchView = (SearchView) searchItem.getActionView();
			
			// The search plate and the text colour are restyled through the search view's internal
			// view ids.
			LinearLayout container = (LinearLayout)searchView.findViewById(R.id.abs__search_plate);
			container.setBackgroundResource(R.drawable.edittext_background);
			
			// Altera cor do texto da Search View
			SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.abs__search_src_text);
			searchText.setTextColor(getResources().getColor(R.color.white));
			
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

				@Override
				public boolean onQueryTextChange(String newText)
				{
					// Returning true consumes each keystroke, so typing starts no request. Only a
					// submit searches.
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String query)
				{
					// Old rows are cleared at once so they are not shown under the new query while
					// it loads.
					mRestaurantList.clear();
					mRestaurantAdapter.notifyDataSetChanged();
					
					// The term stays on the shared filter, so next pages, pull-to-refresh and
					// filter reloads keep searching for it until the search view collapses.
					filter.setDescriptionName(query);
					// A new search starts again from page 1.
					page = 1;
					filter.setPage(page);
					
					final Request request = agent.restaurantListWithFilter(filter, "RESPONSE_MODE_LIST", null);
					request.setOnRequestListener(new RequestListener(){
						@Override
						public void onPreExecute()
						{
							runningRequest = true;
							((BaseActivity)getActivity()).startProgress();
						}

						@Override
						public void onProgressUpdate(String... values)
						{
							((BaseActivity)getActivity()).setProgressMessage(values);
						}

						@Override
						public void onPostExecute(JSONResponse resp)
						{}

						@Override
						public void onAlert(String title, String message)
						{
							runningRequest = false;
							((BaseActivity)getActivity()).onAlert(title, message, request);
						}
					});
					request.setOnResponseListener(new ResponseListener(){
						@Override
						public void onResponse(JSONResponse resp)
						{
							final JSONResponse jsonResponse = resp;
							Thread loadingThread = new Thread(new Runnable() {
								@Override
								public void run() {
									runningRequest = false;
									// fromSearch is set before restaurantsList so the refreshView
									// it posts shows the empty-search text with this query when
									// nothing matches.
									fromSearch = true;

									restaurantsList(jsonResponse);
									
									((BaseActivity)getActivity()).stopProgress();
								}
							});
							loadingThread.start();
						}
					});
					request.execute();
					
					return true;
				}
			});
			
			searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem menuItem) {
					// While the search view is expanded, the notification and filter items are
					// hidden. Collapsing shows them again and reloads the list without the term.
					notificationItem.setVisible(false);
					filterItem.setVisible(false);
					return true;
				}
				@Override
				public boolean onMenuItemActionCollapse(MenuItem menuItem) {
					notificationItem.setVisible(true);
					filterItem.setVisible(true);
					
					mRestaurantList.clear();
					mRestaurantAdapter.notifyDataSetChanged();
					
					// Clearing the page and term makes the reload return the unsearched list, and paging
					// starts again from page 1.
					page = 1;
					filter.setPage(null);
					filter.setDescriptionName(null);
					
					final Request request = agent.restaurantListWithFilter(filter, "RESPONSE_MODE_LIST", null);
					request.setOnRequestListener(new RequestListener(){
						@Override
						public void onPreExecute()
						{
							runningRequest = true;
							((BaseActivity)getActivity()).startProgress();
						}

						@Override
						public void onProgressUpdate(String... values)
						{
							((BaseActivity)getActivity()).setProgressMessage(values);
						}

						@Override
						public void onPostExecute(JSONResponse resp)
						{}

						@Override
						public void onAlert(String title, String message)
						{
							runningRequest = false;
							((BaseActivity)getActivity()).onAlert(title, message, request);
						}
					});
					
					request.setOnResponseListener(new ResponseListener(){
						@Override
						public void onResponse(JSONResponse resp)
						{
							final JSONResponse jsonResponse = resp;
							Thread loadingThread = new Thread(new Runnable() {
								@Override
								public void run() {
									// Unlike a submit, this reload leaves fromSearch false, so an
									// empty result shows the generic empty panel.
									runningRequest = false;
									
									restaurantsList(jsonResponse);
									
									((BaseActivity)getActivity()).stopProgress();
								}
							});
							loadingThread.start();
						}
					});
					request.execute();
					
					return true;
				}
			});
			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;

		// Sort, cuisines and payments go out under the same extra keys that onActivityResult reads
		// back.
		if (item.getItemId() == R.id.filters) {
			Intent intent = new Intent(getActivity(), TabbedFilterActivity.class);
			intent.putExtra("sort", sort);
			intent.putStringArrayListExtra("cuisines", cuisines);
			intent.putStringArrayListExtra("payments", payments);
			// RequestCode.FILTERS must match the check in onActivityResult.
			startActivityForResult(intent, RequestCode.FILTERS);
			returnValue = true;
		} else {
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}
	
	// Activity Result
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK from the filter screen reloads. A cancel leaves the rows and the filter
		// as they were.
		if(requestCode == RequestCode.FILTERS && resultCode == Activity.RESULT_OK) {
			mRestaurantList.clear();
			mRestaurantAdapter.notifyDataSetChanged();
			
			// getStringArrayListExtra gives null for a missing extra, and that null is stored and
			// set on the filter as is. A missing sort falls back to 0.
			cuisines = data.getStringArrayListExtra("cuisines");
			payments = data.getStringArrayListExtra("payments");
			sort = data.getIntExtra("sort", 0);
			page = 1;
			
			filter.setSort(sort.toString());
			filter.setCuisineTypes(cuisines);
			filter.setPaymentType(payments);
			filter.setLocationId(aplicacao.getOrder().getAddress().getLocation().getLocationId());
			filter.setDelivery(!lead);
			filter.setCall(lead);
			filter.setPage(page);
			
			final Request request = agent.restaurantListWithFilter(filter, "RESPONSE_MODE_LIST", null);
			request.setOnRequestListener(new RequestListener(){
				@Override
				public void onPreExecute()
				{
					runningRequest = true;
					((BaseActivity)getActivity()).startProgress();
				}

				@Override
				public void onProgressUpdate(String... values)
				{
					((BaseActivity)getActivity()).setProgressMessage(values);
				}

				@Override
				public void onPostExecute(JSONResponse resp)
				{}

				@Override
				public void onAlert(String title, String message)
				{
					runningRequest = false;
					((BaseActivity)getActivity()).onAlert(title, message, request);
				}
			});
			request.setOnResponseListener(new ResponseListener(){
				@Override
				public void onResponse(JSONResponse resp)
				{
					final JSONResponse jsonResponse = resp;
					Thread loadingThread = new Thread(new Runnable() {
						@Override
						public void run() {
							runningRequest = false;
							
							restaurantsList(jsonResponse);
							
							((BaseActivity)getActivity()).stopProgress();
						}
					});
					loadingThread.start();
				}
			});
			request.execute();
		}
	}
	
	// UI
	
	public void refreshView()
	{
		((BaseActivity)getActivity()).setNoRestaurant(false);

		// The spinner replaces everything while a full reload runs. Otherwise the list shows if
		// there are rows, or else one empty panel chosen by the flags. The activity's
		// no-restaurant flag is reset before this choice is made.
		if(runningRequest)
		{
			mLoading.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mRestaurantListView.setVisibility(View.GONE);
			mNoRestaurantsView.setVisibility(View.GONE);
			mEmptySearch.setVisibility(View.GONE);
		}
		else
		{
			mLoading.setVisibility(View.GONE);
			
			if(mRestaurantList.size() > 0)
			{
				mEmptyView.setVisibility(View.GONE);
				mEmptySearch.setVisibility(View.GONE);
				mRestaurantListView.setVisibility(View.VISIBLE);
			}
			else
			{
				// An empty result from the first load shows the no-restaurants panel and records
				// that on the activity. An empty search shows its query. Any other empty result
				// shows the generic empty panel.
				if(firstRequest || ((BaseActivity)getActivity()).getNoRestaurant())
				{
					((BaseActivity)getActivity()).setNoRestaurant(true);
					mNoRestaurantsView.setVisibility(View.VISIBLE);
				}
				else
				{
					if(fromSearch)
					{
						mEmptySearch.setVisibility(View.VISIBLE);
						// The term is wrapped in double quotes before formatting, e.g. pizza
						// becomes "pizza". A null term gives a pair of empty quotes.
						mEmptySearchText.setText(String.format(getString(R.string.no_results_forsearch), "\"" + (filter.getDescriptionName() != null ? filter.getDescriptionName() : "") + "\""));
					}
					else
					{
						mEmptyView.setVisibility(View.VISIBLE);
					}
				}
				
				mRestaurantListView.setVisibility(View.GONE);
			}
		}

		
		// The two flags apply to one refresh only, so a later empty reload does not reuse them.
		fromSearch = false;
		firstRequest = false;
	}
	
	// Requests
	
	public void saveRestaurant(final Restaurant r)
	{
		// A fresh filter asks for this restaurant's full record at the order's location. The
		// response goes to restaurantCallback, and the progress shown before the request is
		// stopped in onPostExecute.
		RestaurantFilter f = new RestaurantFilter();
		
		// Get restaurant detail
		f.setLocationId(aplicacao.getOrder().getAddress().getLocation().getLocationId());
		f.setRestaurantId(r.getRestaurantId());
		
		final Request request = agent.restaurantListWithFilter(f);
		request.setOnRequestListener(new RequestListener(){
			@Override
			public void onPreExecute()
			{
				((BaseActivity)getActivity()).startProgress("Buscando informações do restaurante");
			}

			@Override
			public void onProgressUpdate(String... values)
			{}

			@Override
			public void onPostExecute(JSONResponse resp)
			{
				((BaseActivity)getActivity()).stopProgress();
			}

			@Override
			public void onAlert(String title, String message)
			{
				((BaseActivity)getActivity()).onAlert(title, message, request);
			}
		});
		request.setOnResponseListener(new ResponseListener(){
			@Override
			public void onResponse(JSONResponse resp)
			{
				restaurantCallback(resp);
			}
		});
		request.execute();
		
		// The restaurant id is cleared on the shared list filter, not on f, so later list loads
		// carry no restaurant id.
		filter.setRestaurantId(null);
	}
	
	private void restaurantCallback(JSONResponse resp)
	{
		// A null response or a code other than "00" does nothing.
		if(resp != null)
		{
			if(resp.getCode().equals("00"))
			{
				// The first entry of the response's "list" is taken as the requested restaurant.
				Restaurant r = JSONUtils.getDataListKey("list", Restaurant.class, resp.getData()).get(0);
				
				// The order gets a one-element RestaurantOrder list when it has none, so index 0
				// below always exists.
				if(aplicacao.getOrder().getRestaurantOrder() == null)
				{
					List<RestaurantOrder> listRestaurantOrder = new ArrayList<RestaurantOrder>();
					listRestaurantOrder.add(new RestaurantOrder());
					aplicacao.getOrder().setRestaurantOrder(listRestaurantOrder);
				}
				
				aplicacao.getOrder().getRestaurantOrder().get(0).setRestaurant(r);
				
				// Check if restaurant is closed
				if(aplicacao.getOrder() != null && aplicacao.getOrder().getRestaurantOrder() != null &&
						aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant() != null &&
						aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getClosed() != null &&
						aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getClosed()) {
					// A closed restaurant is still stored on the order. The dialog only asks
					// before opening its categories.
					alertRestaurantClose();
				} else {
					// The boolean resource categoriaPaginada chooses between the paged and the
					// plain category fragment.
					if(getResources().getBoolean(R.bool.categoriaPaginada)) {
						startFragment(RestaurantListFragment.this, CategoryPagedFragment.class);
					} else {
						startFragment(RestaurantListFragment.this, CategoryListFragment.class);
					}
				}
			}
		}
	}
	
	/**
	 * Proceed opens the same category screen that restaurantCallback opens for an open restaurant.
	 * Cancel only dismisses the dialog and leaves the restaurant stored on the order.
	 */
	public void alertRestaurantClose() {
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_alert);
		dialog.setTitle(null);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.dialog_title_restaurantclosed);
		TextView message = (TextView) dialog.findViewById(R.id.message);
		message.setText(R.string.dialog_message_restaurantclosed);
		Button btn_continuar_popin = (Button) dialog.findViewById(R.id.ok);
		btn_continuar_popin.setText(R.string.proceed);

		btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getResources().getBoolean(R.bool.categoriaPaginada)) {
					startFragment(RestaurantListFragment.this, CategoryPagedFragment.class);
				} else {
					startFragment(RestaurantListFragment.this, CategoryListFragment.class);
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

		dialog.show();
	}
	
	private void restaurantsList(JSONResponse resp)
	{	
		// This runs on a background thread, and nothing is applied once the fragment has been
		// detached.
		if(isAdded())
		{
			// Any pull-to-refresh in progress is marked complete on the UI thread, whatever the
			// response holds.
			if (getActivity() != null && getPullRefreshAttacher().isRefreshing()) {
		        // Notify PullToRefreshAttacher that the refresh has finished
				getActivity().runOnUiThread(new Runnable() { public void run() { getPullRefreshAttacher().setRefreshComplete(); } });
		    }
			
			
			if(resp != null && resp.getCode().equals("00") && resp.getData() != null)
			{
				final List<Restaurant> respRestaurantList = JSONUtils.getDataListKey("list", Restaurant.class, resp.getData());
				// A response with no rows leaves mRestaurantList unchanged. The reload callers
				// cleared it beforehand, so refreshView then chooses an empty panel.
				if(respRestaurantList != null && respRestaurantList.size() > 0)
				{
					((BaseActivity)getActivity()).setNoRestaurant(false);
					// The rows are replaced on the UI thread, where the adapter reads them.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Null entries in the response are skipped, so the number of rows can
							// be smaller than the list sent.
							mRestaurantList.clear();
							for(Restaurant restaurant : respRestaurantList) {
								if(restaurant != null)
									mRestaurantList.add(restaurant);
							}
							mRestaurantAdapter.notifyDataSetChanged();
						}
					});
				}
				
				// The new rows may not be in mRestaurantList yet, so the response is checked too.
				if(mRestaurantList.size() > 0 || (respRestaurantList != null && respRestaurantList.size() > 0))
					// Tracking de Busca Online de Restaurantes com resultado satisfatório
					TrackingHelper.trackRestaurantsOnlineSearchSuccessfulFromCep(getActivity(), aplicacao.getOrder().getAddress().getLocation().getZipCode().toString());
				
				if (resp.getData().containsKey("quantity")) {
	            	// The total arrives as a string and is parsed, e.g. "42" sets max to 42 and
	            	// enables paging in onScroll.
	            	max = Integer.valueOf(JSONUtils.getDataKey("quantity", String.class, resp.getData()));
				}
				
				// refreshView is posted after the row replacement, so on the UI thread it sees the
				// new rows. If the fragment was detached in between, the one-shot flags are
				// cleared here instead.
				if(isAdded()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mRestaurantAdapter.notifyDataSetChanged();
							refreshView();
						}
					});
				}
				else {
					fromSearch = false;
					firstRequest = false;
				}
			} else if(resp != null) {
				// Tracking de Busca Online de Restaurantes com resultado não satisfatório
				TrackingHelper.trackRestaurantsOnlineSearchUnsuccessfulFromCep(getActivity(), aplicacao.getOrder().getAddress().getLocation().getZipCode().toString());
			}
		}
	}
	
	/**
	 * This adds a next-page response through the adapter, one posted runnable per row, in response
	 * order, and updates max. Unlike restaurantsList, it posts no refreshView and leaves the flags
	 * alone.
	 */
	private void appendRestaurantsList(JSONResponse resp)
	{
		if(resp != null && resp.getCode().equals("00") && resp.getData() != null)
		{
			List<Restaurant> respRestaurantList = JSONUtils.getDataListKey("list", Restaurant.class, resp.getData());
			// The page can arrive after the fragment has left its activity, and getActivity is then null.
			if(isAdded() && respRestaurantList != null && respRestaurantList.size() > 0)
			{
				for(final Restaurant restaurant : respRestaurantList) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mRestaurantAdapter.add(restaurant);
						}
					});
				}
			}
			
			// The rows of this page may still be queued on the UI thread, so this checks only the
			// rows added before.
			if(mRestaurantList.size() > 0)
				// Tracking de Busca Online de Restaurantes com resultado satisfatório
				TrackingHelper.trackRestaurantsOnlineSearchSuccessfulFromCep(getActivity(), aplicacao.getOrder().getAddress().getLocation().getZipCode().toString());
			
			if (resp.getData().containsKey("quantity")) {
            	max = Integer.valueOf(JSONUtils.getDataKey("quantity", String.class, resp.getData()));
			}
		} else if(resp != null) {
			// Tracking de Busca Online de Restaurantes com resultado não satisfatório
			TrackingHelper.trackRestaurantsOnlineSearchUnsuccessfulFromCep(getActivity(), aplicacao.getOrder().getAddress().getLocation().getZipCode().toString());
		}
	}
	
	@Override
	public void refresh()
	{
		// The action bar title is reset, the rows are redrawn and the options menu is invalidated,
		// so onCreateOptionsMenu checks the selected tab again.
		super.refresh();
		if(getSherlockActivity() != null && getSherlockActivity().getSupportActionBar() != null)
			getSherlockActivity().getSupportActionBar().setTitle(R.string.title_restaurants_list);
		mRestaurantAdapter.notifyDataSetChanged();
		getSherlockActivity().supportInvalidateOptionsMenu();
	}
	
	// GO TO
	
	public void verifyRestaurantAndPromo()
	{
		// This opens the restaurant whose id aplicacao holds, from the loaded rows when it is
		// there. Otherwise it asks the server for that restaurant.
		if(aplicacao.getRestaurantId() != null)
		{
			Restaurant restChoosed = null;
			// Ids are compared as long values, so the loaded row's id and the stored id match
			// whenever their numbers are equal.
			for(Restaurant restaurant : mRestaurantList)
				if(restaurant.getRestaurantId().longValue() == aplicacao.getRestaurantId().longValue())
				{
					restChoosed = restaurant;
					break;
				}
			
			if(restChoosed != null)
				goToRestaurant(restChoosed);
			else
			{
				// This local filter shadows the field, so the list's filter keeps its term, sort
				// and page.
				RestaurantFilter filter = new RestaurantFilter();
				
				filter.setLocationId(aplicacao.getOrder().getAddress().getLocation().getLocationId());
				filter.setPage(1);
				filter.setRestaurantId(aplicacao.getRestaurantId().intValue());
				
				final Request request = agent.restaurantListWithFilter(filter, "RESPONSE_MODE_LIST", null);
				request.setOnRequestListener(new RequestListener() {
					@Override
					public void onPreExecute() {
						runningRequest = true;
						((BaseActivity)getActivity()).startProgress();
					}

					@Override
					public void onProgressUpdate(String... values)
					{}

					@Override
					public void onPostExecute(JSONResponse resp)
					{}

					@Override
					public void onAlert(String title, String message)
					{
						runningRequest = false;
						((BaseActivity)getActivity()).onAlert(title, message, request);
					}
				});
				request.setOnResponseListener(new ResponseListener(){
					@Override
					public void onResponse(JSONResponse resp)
					{
						final JSONResponse jsonResponse = resp;
						Thread loadingThread = new Thread(new Runnable() {
							@Override
							public void run() {
								// Only the first result is opened, on the UI thread. Progress is
								// stopped whatever the response was.
								runningRequest = false;

								if(jsonResponse != null)
								{
									if(jsonResponse.getCode().equals("00"))
									{
										final List<Restaurant> respRestaurantList = JSONUtils.getDataListKey("list", Restaurant.class, jsonResponse.getData());
										if(respRestaurantList != null && respRestaurantList.size() > 0)
										{
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													goToRestaurant(respRestaurantList.get(0));
												}
											});
										}
									}
								}	
								((BaseActivity)getActivity()).stopProgress();
							}
						});
						loadingThread.start();
					}
				});
				request.execute();
				
			}
			
			// The id is cleared right after the request starts, so it is handled once even before
			// the response arrives.
			aplicacao.setRestaurantId(null);
		}
	}
	
	private void goToRestaurant(final Restaurant restaurant)
	{
		// A confirmation is asked only when the order is not empty and its first restaurant has a
		// different id. In every other case the restaurant is loaded straight away.
		if(aplicacao.getOrder() != null && aplicacao.getOrder().getRestaurantOrder() != null &&
				aplicacao.getOrder().getRestaurantOrder().size() > 0 &&
				aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant() != null &&
				!aplicacao.getOrder().isEmpty() && 
				!aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getRestaurantId().equals(restaurant.getRestaurantId()))
		{
			final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_alert);
			dialog.setTitle(null);

			TextView title = (TextView) dialog.findViewById(R.id.title);
			title.setText(R.string.dialog_title_alreadyhasorder);
			TextView message = (TextView) dialog.findViewById(R.id.message);
			message.setText(R.string.dialog_message_alreadyhasorder);
			Button btn_continuar_popin = (Button) dialog.findViewById(R.id.ok);
			btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming clears the current restaurant and its badge before loading the
					// new one.
					aplicacao.getOrder().clearRestaurant(0);
					((TabbedActivity)getActivity()).updateTabBadge(3, 0);
					saveRestaurant(restaurant);
					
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

			dialog.show();
		}
		else
			saveRestaurant(restaurant);
	}
	
	// RefreshListener
	
	@Override
	public void onRefreshStarted(View view) {
		// Rows are cleared and the filter is rebuilt from the current fields at page 1.
		// restaurantsList then marks the pull-to-refresh complete.
		mRestaurantList.clear();
		mRestaurantAdapter.notifyDataSetChanged();
			
		filter.setSort(sort.toString());
		filter.setCuisineTypes(cuisines);
		filter.setPaymentType(payments);
		filter.setLocationId(aplicacao.getOrder().getAddress().getLocation().getLocationId());
		filter.setDelivery(!lead);
		filter.setCall(lead);
		page = 1;
		filter.setPage(page);
		
		final Request request = agent.restaurantListWithFilter(filter, "RESPONSE_MODE_LIST", null);
		request.setOnRequestListener(new RequestListener(){
			@Override
			public void onPreExecute()
			{
				runningRequest = true;
				((BaseActivity)getActivity()).startProgress();
			}

			@Override
			public void onProgressUpdate(String... values)
			{
				((BaseActivity)getActivity()).setProgressMessage(values);
			}

			@Override
			public void onPostExecute(JSONResponse resp)
			{}

			@Override
			public void onAlert(String title, String message)
			{
				runningRequest = false;
				((BaseActivity)getActivity()).onAlert(title, message, request);
			}
		});
		request.setOnResponseListener(new ResponseListener(){
			@Override
			public void onResponse(JSONResponse resp)
			{
				final JSONResponse jsonResponse = resp;
				Thread loadingThread = new Thread(new Runnable() {
					@Override
					public void run() {
						runningRequest = false;
						
						restaurantsList(jsonResponse);
						
						((BaseActivity)getActivity()).stopProgress();
					}
				});
				loadingThread.start();
			}
		});
		request.execute();
	}
	
	/**
	 * The attacher belongs to the host activity, so the host must be a TabbedActivity.
	 */
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher getPullRefreshAttacher() {
        return ((TabbedActivity) getActivity()).mPullToRefreshAttacher;
	}
}
