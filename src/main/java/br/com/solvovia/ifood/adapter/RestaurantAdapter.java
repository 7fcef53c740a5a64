/*
 * Binds restaurants to list rows showing logo, name, cuisine, delivery time range, price level,
 * rating, open or closed status and distance. A single placeholder Restaurant with id 0 can be
 * appended to the end by startLoadingMore. getView draws any item with id 0 as a progress spinner
 * instead of the content, and stopLoadingMore removes that placeholder. Rows are recycled through
 * a ViewHolder in the view tag, so every branch below sets all the fields it shows or hides.
 */
package br.com.solvovia.ifood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.model.restaurant.Restaurant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RestaurantAdapter extends ArrayAdapter<Restaurant> {

	/**
	 * Placeholder shared by startLoadingMore and stopLoadingMore; the same instance is inserted
	 * and later removed.
	 */
	Restaurant restaurantLoader = new Restaurant();
	
	public RestaurantAdapter(Context context, List<Restaurant> objects) {
		super(context, 0, objects);
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * Caches the row's child views, including the content group and the progress bar that replaces
	 * it for the placeholder.
	 */
	private static class ViewHolder {
	    ViewGroup content;
	    ImageView logo;
	    TextView name;
	    TextView foodType;
	    ImageView clock_icon;
	    TextView wait;
	    TextView cost;
	    TextView costOff;
	    ImageView evaluation_icon;
	    TextView evaluation;
	    TextView status;
	    ImageView status_icon;
	    TextView distance;
	    ImageView moto_icon;
	    ProgressBar progress;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		ViewHolder holder;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.restaurant_row, null);
			holder = new ViewHolder();
			
			holder.content = (ViewGroup) v.findViewById(R.id.content);
			holder.logo = (ImageView)v.findViewById(R.id.restaurant_logo);
			holder.name = (TextView)v.findViewById(R.id.restaurant_title);
			holder.foodType = (TextView) v.findViewById(R.id.restaurant_category);
			holder.clock_icon = (ImageView)v.findViewById(R.id.ic_clock);
			holder.wait = (TextView)v.findViewById(R.id.restaurant_wait);
			holder.cost = (TextView)v.findViewById(R.id.restaurant_cost);
			holder.costOff = (TextView)v.findViewById(R.id.restaurant_cost_off);
			holder.evaluation_icon = (ImageView)v.findViewById(R.id.ic_detail_avaliacao);
			holder.evaluation = (TextView)v.findViewById(R.id.restaurant_evaluation);
			holder.status = (TextView)v.findViewById(R.id.ic_restaurant_status_field);
			holder.status_icon = (ImageView)v.findViewById(R.id.ic_restaurant_status);
			holder.distance = (TextView)v.findViewById(R.id.restaurant_distance);
			holder.moto_icon = (ImageView)v.findViewById(R.id.ic_moto);
			holder.progress = (ProgressBar)v.findViewById(R.id.progressBar);
			
			v.setTag(holder);
		} else {
		    holder = (ViewHolder) v.getTag();
		}
		
		Restaurant r = getItem(position);
		
		// Id 0 marks the loading placeholder: content is hidden and the spinner shown. Any real
		// restaurant with id 0 would render the same way.
		if(r.getRestaurantId() == 0){
			holder.content.setVisibility(View.GONE);
			holder.progress.setVisibility(View.VISIBLE);
		}else{
			
			// Both visibilities are reset, because a recycled view may last have shown the
			// placeholder.
			holder.content.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.GONE);
			
			// The launcher icon is the fallback; a non-blank logo path then loads the real image
			// over it.
			holder.logo.setImageResource(R.drawable.ic_launcher);
			if (r.getLogoUrl() != null && !r.getLogoUrl().trim().equals("")) { 
			   
			    String logoStr = "http://www.miretec.com.br/imagens/ce/logosgde/" + r.getLogoUrl();
			    ImageLoader.getInstance().displayImage(logoStr, holder.logo);
			        
			} 
			
			holder.name.setText(r.getName());
			holder.name.setTextColor(getContext().getResources().getColor(R.color.black));
			
			if(r.getMainFoodType() != null && r.getMainFoodType().getDescription() != null){
				holder.foodType.setText(StringUtils.capitalizeSentences(r.getMainFoodType().getDescription()));
			}else{
				holder.foodType.setText("");
			}
			holder.foodType.setTextColor(getContext().getResources().getColor(R.color.black));
			
			holder.clock_icon.setVisibility(View.VISIBLE);
			holder.wait.setVisibility(View.VISIBLE);
			// Shows the delivery time as a 15-minute window; for example, 30 gives "30-45min".
			holder.wait.setText(r.getDeliveryTime() + "-" + (r.getDeliveryTime() + 15) + "min");
			String avgPriceStr;
			// Starts as five unfilled signs, used as is when there is no average price.
			String avgPriceOff = "$$$$$";
			
			// The average price picks a band: up to 15 gives one sign, up to 25 two, 35 three, 45
			// four, above that five. costOff holds the rest, so the two texts always total five;
			// for example, 28 gives "$$$" and "$$".
			if(r.getAvgPrice() != null){
				Double mediaPreco = r.getAvgPrice().doubleValue();
				if(mediaPreco <= 15){ //baixo
					avgPriceStr = "$";
					avgPriceOff = "$$$$";
				}else if(mediaPreco <= 25){ //medio
					avgPriceStr = "$$";
					avgPriceOff = "$$$";
				}else if(mediaPreco <= 35){ //alto
					avgPriceStr = "$$$";
					avgPriceOff = "$$";
				}else if(mediaPreco <= 45){ //muito alto
					avgPriceStr = "$$$$";
					avgPriceOff = "$";
				}else { //gourmet/premium
					avgPriceStr = "$$$$$";
					avgPriceOff = "";
				}
				holder.cost.setText(avgPriceStr);
				holder.costOff.setText(avgPriceOff);
				holder.cost.setVisibility(View.VISIBLE);
			}else{
				holder.cost.setVisibility(View.INVISIBLE);
				holder.costOff.setText(avgPriceOff);
			}
			
			// Only a positive integer part counts: 0.7 truncates to 0 and is hidden. Otherwise the
			// value is rounded; for example, 87.6 shows "88%".
			if(r.getEvaluation() != null && r.getEvaluation().intValue() > 0){
				holder.evaluation.setText(Math.round(r.getEvaluation().doubleValue()) + "%");
				holder.evaluation.setVisibility(View.VISIBLE);
				holder.evaluation_icon.setVisibility(View.VISIBLE);
			} else {
				holder.evaluation.setVisibility(View.INVISIBLE);
				holder.evaluation_icon.setVisibility(View.INVISIBLE);
			}
			
			if(r.getClosed()){
				holder.status_icon.setImageResource(R.drawable.ic_circular_status_red);
				holder.status.setText(R.string.closed);
			}else{
				holder.status_icon.setImageResource(R.drawable.ic_circular_status_green);
				holder.status.setText(R.string.opened);
			}
			
			// A missing or negative distance hides the icon, keeping its space. Otherwise the distance
			// is shown with one decimal in the default locale, e.g. 2.345 gives "2.3Km". Both are set
			// either way, as the row may be recycled.
			if(r.getDistance()== null || r.getDistance().equals("") || r.getDistance().signum() < 0){
				holder.moto_icon.setVisibility(View.INVISIBLE);
				holder.distance.setText("");
			}else{
				holder.moto_icon.setVisibility(View.VISIBLE);
				holder.distance.setText(String.format("%.1fKm", Float.valueOf(r.getDistance().floatValue())));
			}

		}
		
		return v;
	}
	
	/**
	 * Resets the placeholder id to 0, so getView renders it as the spinner, and appends it after
	 * the last item.
	 */
	public void startLoadingMore() { 
		   restaurantLoader.setRestaurantId(0);  
		   insert(restaurantLoader, getCount());
	}

	/**
	 * Removes the placeholder instance added by startLoadingMore, which drops the spinner row.
	 */
	public void stopLoadingMore() {
		remove(restaurantLoader);
	}
	
}
