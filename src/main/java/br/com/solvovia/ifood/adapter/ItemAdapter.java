/*
 * Binds menu items to rows of a caller-supplied layout that shows the item description and a price
 * label. Text colors are set once when a row is inflated, while the text is rewritten on every
 * bind. The price label follows the same rule as CategoryAdapter: a minimum price above the unit
 * price gives an "A partir de" label, a positive original price gives a "De ... por ..." pair, and
 * otherwise the unit price stands alone.
 */
package br.com.solvovia.ifood.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.model.restaurant.ItemMenu;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<ItemMenu>{

	String response;
	int resource;
	Context context;
	
	public ItemAdapter(Context context, int resource,
			List<ItemMenu> objects ) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) { 
		View v=convertView; 

		ViewHolder holder;
		if (v == null) { 
			LayoutInflater vi=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

			v=vi.inflate(resource, null); 

			holder = new ViewHolder();
			holder.restaurant_title_item = (TextView)v.findViewById(R.id.item_name);
			// Colors are applied only here, on first inflation, because a recycled row carries
			// them over.
			holder.restaurant_title_item.setTextColor(getContext().getResources().getColor(R.color.black));
			holder.restaurant_price_item = (TextView)v.findViewById(R.id.restaurant_item_price);
			holder.restaurant_price_item.setTextColor(Color.parseColor("#C50F18"));
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		ItemMenu item = getItem(position);
		
		if (item.getDescription() != null && !item.getDescription().equals("")) {
			holder.restaurant_title_item.setText(StringUtils.capitalizeSentences(item.getDescription()));
		} else {
			// Clearing the text stops a recycled row from showing the previous item's description.
			holder.restaurant_title_item.setText("");
		}
		
		// For unit 8 and minimum 15 the label is "A partir de" with 15; for unit 8, no minimum and
		// original 10 it reads "De" 10 "por" 8.
		if(item.getUnitMinPrice() != null && item.getUnitMinPrice().doubleValue() > item.getUnitPrice().doubleValue()) {
			holder.restaurant_price_item.setText("A partir de " + StringUtils.formatCurrency(item.getUnitMinPrice()));
		} else if (item.getUnitOriginalPrice() != null && item.getUnitOriginalPrice().doubleValue() > 0.0) {
			holder.restaurant_price_item.setText(String.format("De " + StringUtils.formatCurrency(item.getUnitOriginalPrice()) + " por " + StringUtils.formatCurrency(item.getUnitPrice())));
		} else {
			holder.restaurant_price_item.setText(StringUtils.formatCurrency(item.getUnitPrice()));
		}
		
		return v; 
	}

	private static class ViewHolder {
		TextView restaurant_title_item;
		TextView restaurant_price_item;
	}

}
