/*
 * Shows the header, an expandable detail panel and a sectioned menu list for the first restaurant
 * in the current order, and opens an item screen when a menu item is tapped. onCreate starts the
 * menu request unless the saved bundle already holds the list. The response is posted back and
 * handed to restaurantMenu, which flattens categories and their items into the categoryList shared
 * with the adapter. onCreateView fills the header from the restaurant, then either restores the
 * list and panel state from the bundle or schedules an automatic collapse. onSaveInstanceState
 * writes that state back under numbered keys, and the static expand and collapse animate the panel
 * while updating the shared isExpanded and isAnimating flags.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.solvovia.ifood.adapter.CategoryAdapter;
import br.com.solvovia.ifood.ui.PinnedSectionListView;
import br.com.solvovia.ifood.utils.StringUtils;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.order.ItemOrder;
import com.miretec.webservice.model.restaurant.CategoryMenu;
import com.miretec.webservice.model.restaurant.ItemMenu;
import com.miretec.webservice.model.restaurant.PaymentOption;
import com.miretec.webservice.model.restaurant.PaymentType;
import com.miretec.webservice.model.restaurant.Restaurant;
import com.miretec.webservice.util.JSONUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CategoryListFragment extends BaseFragment {

	// UI instances
	ImageView logo;
	TextView name;
	TextView foodType;

	ImageView clock_icon;
	TextView wait;

	TextView cost;
	TextView costOff;

	ImageView evaluation_icon;
	TextView evaluation;

	ImageView status_icon;

	TextView distance;
	ImageView moto_icon;
	
	TextView description;

	TextView mTimes;
	TextView mPaymentTypes;

	// UI Data
	private List<Serializable> categoryList;
	/**
	 * Wraps categoryList; restaurantMenu and the restore path change that same list in place and
	 * then notify this adapter, so the list instance must never be replaced.
	 */
	CategoryAdapter mAdapter;
	PinnedSectionListView mListView;

	
	// Variables
	private Request request;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the collapse timer posts
	 * back through it because TimerTask runs on a background thread and views may only be touched
	 * on the UI thread.
	 */
	final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		categoryList = new ArrayList<Serializable>();
		mAdapter = new CategoryAdapter(getActivity(), categoryList);

		// The menu is fetched on first creation, and again after a recreation that saved no menu
		// (its request was still running). Otherwise the list comes back from the bundle in
		// onCreateView instead.
		if (savedInstanceState == null || savedInstanceState.getSerializable("categoryList0") == null) {
			// The id passes through intValue() before widening back to long, so only its int value
			// reaches the request.
			Long restaurantId = (long) aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getRestaurantId().intValue();
			request = agent.restaurantMenu(restaurantId);
			request.setOnRequestListener(new RequestListener() {
				public void onProgressUpdate(String... values) {
					((BaseActivity) getActivity()).setProgressMessage(values);
				}

				public void onPreExecute() {
					((BaseActivity) getActivity()).startProgress("Aguarde. Carregando o cardápio...");
				}

				public void onPostExecute(JSONResponse jsonResponse) {
				}

				public void onAlert(String title, String message) {
					((BaseActivity) getActivity()).onAlert(title, message, request);
				}
			});
			request.setOnResponseListener(new ResponseListener() {
				// The posted runnable checks getActivity() because the fragment may already be
				// detached when it runs, and both restaurantMenu and stopProgress rely on the
				// activity.
				public void onResponse(final JSONResponse jsonResponse) {
				    new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null) {
								restaurantMenu(jsonResponse);
								((BaseActivity) getActivity()).stopProgress();
							}
						}
					});
				}
				
				// Hides the progress only while still attached, since a cancel can arrive after
				// the activity is gone.
				public void onCancel() {
					super.onCancel();
					if (getActivity() != null) {
						((BaseActivity) getActivity()).stopProgress();
					}
				}
			});
			request.execute();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.category_list, container, false);
		
        // Setup UI instances
		logo 		= (ImageView) v.findViewById(R.id.restaurant_logo);
		name 		= (TextView)  v.findViewById(R.id.restaurant_title);
		foodType 	= (TextView)  v.findViewById(R.id.restaurant_category);
		
		clock_icon  = (ImageView) v.findViewById(R.id.ic_clock);
		wait 		= (TextView)  v.findViewById(R.id.restaurant_wait);
		
		cost		= (TextView)  v.findViewById(R.id.restaurant_cost);
		costOff		= (TextView)  v.findViewById(R.id.restaurant_cost_off);
		
		evaluation_icon = (ImageView) v.findViewById(R.id.ic_detail_avaliacao);
		evaluation 		= (TextView)  v.findViewById(R.id.restaurant_evaluation);
		
		status_icon = (ImageView) v.findViewById(R.id.ic_restaurant_status);
		
		distance 	= (TextView)  v.findViewById(R.id.restaurant_distance);
		moto_icon 	= (ImageView) v.findViewById(R.id.ic_moto);
		
		description = (TextView) v.findViewById(R.id.description);

		mTimes = (TextView) v.findViewById(R.id.horario);
		mPaymentTypes = (TextView) v.findViewById(R.id.formas_pagamento);

		drawerHandle = (ImageButton) v.findViewById(R.id.drawer_handler);
		
		drawerHandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while isAnimating is set, which lasts from onAnimationStart to
				// onAnimationEnd. The handle icon changes at once, but isExpanded only flips when
				// the animation ends.
				if (!isAnimating) {
					if (isExpanded) {
						collapse(restaurantDetail);
						drawerHandle.setBackgroundResource(R.drawable.ic_restaurante_detalhes_fechado);
					} else {
						expand(restaurantDetail);
						drawerHandle.setBackgroundResource(R.drawable.ic_restaurante_detalhes_aberto);
					}
				}
			}
		});
		
		//Update the Restaurant UI elements
		Restaurant r = aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant();
		logo.setImageResource(R.drawable.ic_launcher);
		if(r.getLogoUrl() != null && !r.getLogoUrl().trim().equals("")){
			// The logo file name is appended to a fixed image path; when there is no logo, the
			// launcher icon set above stays in place.
			String logoStr = "http://static.miretec.com.br/imagens/ce/logosgde/" + r.getLogoUrl();
			ImageLoader.getInstance().displayImage(logoStr, logo);
		}
		
		name.setText(r.getName());
		name.setTextColor(getResources().getColor(R.color.black));
		// Tapping the restaurant's logo or name opens its details screen.
		View.OnClickListener details = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), RestaurantActivity.class).putExtra("restaurant", aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant()));
			}
		};
		logo.setOnClickListener(details);
		name.setOnClickListener(details);
		
		if(r.getMainFoodType() != null && r.getMainFoodType().getDescription() != null){
		    foodType.setText(StringUtils.capitalizeSentences(r.getMainFoodType().getDescription()));
		}else{
			foodType.setText("");
		}
		foodType.setTextColor(getResources().getColor(R.color.black));
		
		clock_icon.setVisibility(View.VISIBLE);
		wait.setVisibility(View.VISIBLE);
		// Shows a 15-minute delivery window starting at the delivery time; for example, 40 gives
		// "40-55min". getDeliveryTime() must not be null here.
		wait.setText(r.getDeliveryTime() + "-" + (r.getDeliveryTime().intValue()+15) + "min");
		
		// Five price bands. cost shows one to five dollar signs for the band and costOff shows the
		// rest, so together they always make five. For example, an average of 30 falls in the <=35
		// band and gives "$$$" plus "$$". With no average, cost is hidden and costOff shows all
		// five.
		String avgPriceOff = "$$$$$";
		if(r.getAvgPrice() != null){
			String avgPriceStr = "";
			Double mediaPreco = r.getAvgPrice().doubleValue();
			if(mediaPreco <= 15 ){
				avgPriceStr = "$";
				avgPriceOff = "$$$$";
			}else if(mediaPreco <= 25 ){
				avgPriceStr = "$$";
				avgPriceOff = "$$$";
			}else if(mediaPreco <= 35 ){
				avgPriceStr = "$$$";
				avgPriceOff = "$$";
			}else if(mediaPreco <= 45 ){
				avgPriceStr = "$$$$";
				avgPriceOff = "$";
			}else{
				avgPriceStr = "$$$$$";
				avgPriceOff = ""; 
			}
			
			cost.setText(avgPriceStr);
			costOff.setText(avgPriceOff);
			cost.setVisibility(View.VISIBLE);
		} else {
		    cost.setVisibility(View.INVISIBLE);
		    costOff.setText(avgPriceOff);
		}
		
		// Shown as a rounded percentage, so 87.6 becomes "88%". A null value, or one whose integer
		// part is 0 (anything below 1), hides both the text and the icon.
		if(r.getEvaluation() != null && r.getEvaluation().intValue() > 0){
			evaluation.setText(Math.round(r.getEvaluation().doubleValue()) +"%");
			evaluation.setVisibility(View.VISIBLE);
			evaluation_icon.setVisibility(View.VISIBLE);
		}else{
			evaluation.setVisibility(View.INVISIBLE);
			evaluation_icon.setVisibility(View.INVISIBLE);
		}
		
		if (r.getClosed()) {
		    status_icon.setImageResource(R.drawable.ic_circular_status_red);
		} else {
		    status_icon.setImageResource(R.drawable.ic_circular_status_green);
		}
		
		// A non-negative distance is formatted with one decimal in the default locale, so 2.34
		// gives "2.3Km". Otherwise only the motorbike icon is hidden, and the text keeps whatever
		// the layout gave it.
		if(r.getDistance() != null && !r.getDistance().equals("") &&  r.getDistance().signum() >= 0){
			distance.setText(String.format("%.1fKm", Float.valueOf(r.getDistance().floatValue())));
		}else{
			moto_icon.setVisibility(View.INVISIBLE);
		}
		
		restaurantDetail = (ScrollView) v.findViewById(R.id.restaurant_extrainfo);
		description.setText(r.getDescription());
		
		// Keyed by the raw day-of-week string, so a later entry for the same day replaces an
		// earlier one.
		HashMap<String,String> horarios = new HashMap<String,String>();
		
		if(r.getOpeningHours() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			
			for (int i = 0; i < r.getOpeningHours().size(); i++){
				// Entries missing a day, an opening time or a closing time are skipped instead of
				// being shown partly.
				if(r.getOpeningHours().get(i) != null && r.getOpeningHours().get(i).getDayOfWeek() !=null && 
				   r.getOpeningHours().get(i).getOpeningTime() !=null && r.getOpeningHours().get(i).getClosingTime() !=null)
				{
					// Builds "<day> das HH:mm às HH:mm", with both times in 24-hour form.
					String hora =  StringUtils.capitalizeWords(r.getOpeningHours().get(i).getDayOfWeek()) + " das " + sdf.format(r.getOpeningHours().get(i).getOpeningTime().getTime())+ " às " + sdf.format(r.getOpeningHours().get(i).getClosingTime().getTime());
					horarios.put(r.getOpeningHours().get(i).getDayOfWeek(), hora);
				}
			}
			
			// Opening hours exist but none are complete, so a fixed default text is shown in the
			// subtitle color.
			if(horarios.size() == 0){
				TextView horarioText = mTimes;
				horarioText.setText("Dia a dia 08:00 às 20");
				horarioText.setTextColor(getResources().getColor(R.color.list_text_subtitle));
			}else{
				// Days are printed Sunday first by looking up these three-letter keys. An entry
				// whose day string does not match one of them exactly is stored above but never
				// printed.
				Map<Integer,String> dayHash = new HashMap<Integer, String>();
				
				dayHash.put(1, "DOM");
				dayHash.put(2, "SEG");
				dayHash.put(3, "TER");
				dayHash.put(4, "QUA");
				dayHash.put(5, "QUI");
				dayHash.put(6, "SEX");
				dayHash.put(7, "SAB");
				
				String times = "";

				for(int i = 1; i <= 7;i++){
					if(horarios.get(dayHash.get(i)) != null){
						times += horarios.get(dayHash.get(i));
						// A newline follows every listed day except SAB, so when Saturday is
						// absent the text ends with a newline.
						if(i != 7) times += "\n";
					}
				}
				
				mTimes.setText(times);
			}
			
		} else {
			mTimes.setVisibility(View.GONE);
		}
		
		// Every option of every payment type is joined with ", ", then cut at the last separator;
		// for example, "Dinheiro, Visa, " becomes "Dinheiro, Visa". With no options the text is
		// empty but still visible.
		if(r.getPaymentTypes() != null){
			String pays = "";
			for (PaymentType pt : r.getPaymentTypes()) {
				if(pt.getPaymentOptions() != null){
		        	for(PaymentOption po : pt.getPaymentOptions()){
		        		pays += po.getDescription() + ", ";
		        	}
				}
			}
			if(pays.indexOf(", ") != -1)
				pays = pays.substring(0, pays.lastIndexOf(", "));
			
			mPaymentTypes.setText(pays);
			
		} else {
			mPaymentTypes.setVisibility(View.GONE);
		}
		
		// Update the list menu adapter
		mListView = (PinnedSectionListView) v.findViewById(R.id.categorylist);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows mix CategoryMenu headers with ItemMenu entries, and only items lead
				// anywhere.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof ItemMenu) {
					goToItem((ItemMenu) item);
				}

			}
		});

		// Reads categoryList0, categoryList1 and so on until the first missing key, matching the
		// keys onSaveInstanceState writes. A list that was never saved comes back empty here, and
		// the request started in onCreate then fills it.
		if (savedInstanceState != null) {
			for (int i = 0; ; i++) {
				Serializable category = savedInstanceState
						.getSerializable("categoryList" + i);
				if (category != null) {
					categoryList.add(category);
				} else {
					break;
				}
			}
			mAdapter.notifyDataSetChanged();

			// Defaults to expanded when the key is absent. initialHeight is static, so the
			// restored value replaces whatever another instance left there.
			isExpanded = savedInstanceState.getBoolean("expanded", true);
			initialHeight = savedInstanceState.getInt("initialHeight");
			
			if(isExpanded){
				// The height is set directly, without animating, so the panel comes back exactly
				// as it was saved.
				restaurantDetail.getLayoutParams().height = initialHeight;
				drawerHandle.setBackgroundResource(R.drawable.ic_restaurante_detalhes_aberto);
			}else{
				restaurantDetail.getLayoutParams().height = 0;
				drawerHandle.setBackgroundResource(R.drawable.ic_restaurante_detalhes_fechado);
			}
		}else{
			
			// Because isExpanded is static, a fresh show sees the last instance's state. An
			// expanded panel is collapsed by a one-shot timer after 2000 ms, reaching the UI
			// thread through handler.
			if(isExpanded){
				// Collapse the details after a short delay
				Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								collapse(restaurantDetail);
								drawerHandle.setBackgroundResource(R.drawable.ic_restaurante_detalhes_fechado);
						    }
						});
					}
				},2000);
			}else{
				restaurantDetail.getLayoutParams().height = 0;
				drawerHandle.setBackgroundResource(R.drawable.ic_restaurante_detalhes_fechado);
			}
		}
		return v;
	}

	// Save the instance to that orientation or configuration changes has no
	// effect on the current context
	public void onSaveInstanceState(Bundle outState) {
		// Keys hold the row index, so onCreateView rebuilds the rows in the same order. An empty
		// list writes no key, which makes onCreate fetch the menu again.
		super.onSaveInstanceState(outState);
		//This foreach allows the persistence of a dynamic number of objects
		for (int i = 0; i < categoryList.size(); i++) {
			outState.putSerializable("categoryList" + i, categoryList.get(i));
		}
		
		outState.putBoolean("expanded", isExpanded);
		outState.putInt("initialHeight", initialHeight);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// request is only set when onCreate fetched the menu; cancelling it stops a late response
		// from arriving after destruction.
		if (request != null) {
			request.cancel();
			((BaseActivity) getActivity()).stopProgress();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		TrackingHelper.trackPage(getActivity(), "ListaCategorias");
	}
	
	/**
	 * A null response or a code other than "00" leaves the current rows untouched. Otherwise the
	 * "menu" data is flattened and replaces the list contents in place, so the adapter keeps its
	 * reference.
	 */
	public void restaurantMenu(JSONResponse resp) {
		//Category Menu
		if (resp == null || !resp.getCode().equals("00")) {
			
		} else {
			List<CategoryMenu> respCategoryList = JSONUtils.getDataListKey("menu", CategoryMenu.class, resp.getData());
			if (respCategoryList != null) {
				List<Serializable> preparedRespCategoryList = prepareItems(respCategoryList);
				if (preparedRespCategoryList != null) {
					categoryList.clear();
					categoryList.addAll(preparedRespCategoryList);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		
		// A pending promo id is used up once the list has rows: the first item whose code equals
		// the id as text is opened, and the id is cleared whether or not one matched. With an
		// empty list the id stays pending for a later call.
		if (aplicacao.getPromoId() != null) {
			if (categoryList != null && categoryList.size() > 0) {
				for (Object it: categoryList) {
					if (it instanceof ItemMenu) {
						ItemMenu item = (ItemMenu) it;
						if (item.getCode().equals(String.valueOf(aplicacao.getPromoId()))) {
							goToItem(item);
							break;
						}
					}
				}
				aplicacao.setPromoId(null);
			}
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// Sets the action bar title to the restaurant name only when that bar exists, then redraws
		// the rows.
		if (getSherlockActivity() != null && getSherlockActivity().getSupportActionBar() != null) {
			getSherlockActivity().getSupportActionBar().setTitle(aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getName());
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Flattens categories into the row order the pinned-section list shows, each non-null category
	 * followed by its items. For example, A{a1,a2} and B{} give [A, a1, a2, B]. A null input gives
	 * an empty list, never null.
	 */
	private static List<Serializable> prepareItems(List<CategoryMenu> categoryList) {
		List<Serializable> items = new ArrayList<Serializable>();
		if (categoryList != null) {
			for (CategoryMenu category : categoryList) {
				if (category != null) {
					items.add(category);
					if (category.getItens() != null) {
						for (ItemMenu itemMenu: category.getItens()) {
							items.add(itemMenu);
						}
					}
				}
			}
		}
		return items;
	}

	/**
	 * Passes the item and a new ItemOrder built from it. Items that need choices go to the option
	 * screen first; all others go straight to adding.
	 */
	public void goToItem(ItemMenu item) {
		final ItemMenu itemMenu = item;
		final ItemOrder itemOrder = new ItemOrder(itemMenu);
		Bundle args = new Bundle();
		args.putSerializable("ITEM_MENU", itemMenu);
		args.putSerializable("ITEM_ORDER", itemOrder);
		if (!itemMenu.getNeedChoices()){
			startFragment(this, AddItemFragment.class, args);
		} else {
			startFragment(this, ItemOptionFragment.class, args);
		}
	}
	
	ScrollView restaurantDetail;
	/**
	 * These three are static, so the panel state, the animation guard and the last collapsed
	 * height are shared by every instance and outlive each fragment; the static expand and
	 * collapse write them.
	 */
	private static boolean isExpanded = false;
	private static boolean isAnimating = false;
	private static int initialHeight;
	ImageButton drawerHandle;
	
	/**
	 * Measures the view's natural height, then grows it from 0 to that height. On the final frame
	 * it switches to WRAP_CONTENT so later content changes still size the panel. Duration is one
	 * millisecond per density-independent pixel, so 300 px at density 2 takes 150 ms.
	 */
	public static void expand(final View v) {
	    v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    final int targtetHeight = v.getMeasuredHeight();
	    v.getLayoutParams().height = 0;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation() {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            v.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT :  (int)(targtetHeight * interpolatedTime);
	            v.requestLayout();
	        }
	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimating = false;
				isExpanded = true;
			}
		});
	    a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(a);
	}

	/**
	 * Records the current measured height in initialHeight before shrinking; onSaveInstanceState
	 * persists it and the restore path uses it to reopen the panel. The height falls linearly
	 * toward 0, and on the final frame the view is set to GONE instead.
	 */
	public static void collapse(final View v) {
		initialHeight = v.getMeasuredHeight();
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if(interpolatedTime == 1){
	                v.setVisibility(View.GONE);
	            }else{
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                v.requestLayout();
	            }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };
	    a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimating = false;
				isExpanded = false;
			}
		});
		// Uses the same one millisecond per density-independent pixel as expand, so a taller panel
		// takes longer to close.
		a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(a);
	}
}
