/*
 * Shows each restaurant as a row with its capitalized name and address, using a ViewHolder in the
 * view tag to reuse inflated rows.
 */
package br.com.solvovia.ifood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.model.restaurant.Restaurant;

import java.util.List;

public class RestaurantTogoAdapter extends ArrayAdapter<Restaurant> {

	public RestaurantTogoAdapter(Context context, List<Restaurant> objects) {
		super(context, 0, objects);
	}
	
	/**
	 * Caches the two text fields so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
	    TextView text_restaurant_address;
	    TextView text_restaurant_name;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		ViewHolder holder;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated against the parent without attaching it, so the row's XML layout parameters
			// are resolved; the list attaches the view itself.
			v = vi.inflate(R.layout.restaurant_togo_row, parent, false);
			holder = new ViewHolder();
			
			holder.text_restaurant_address = (TextView)v.findViewById(R.id.text_restaurant_address);
			holder.text_restaurant_name = (TextView)v.findViewById(R.id.text_restaurant_name);
			
			v.setTag(holder);
		} else {
		    holder = (ViewHolder) v.getTag();
		}
		
		Restaurant restaurant = getItem(position);
		
		holder.text_restaurant_name.setText(StringUtils.capitalizeSentences(restaurant.getName()));
		// Appends ", <number>" only when a street number exists; for example, number 12 gives the
		// capitalized address followed by ", 12".
		holder.text_restaurant_address.setText(StringUtils.capitalizeSentences(restaurant.getAddress().getLocation().getAddress()) + (restaurant.getAddress().getStreetNumber() == null ? "" :  ", " + restaurant.getAddress().getStreetNumber()));
		
		return v;
	}
	
}
