/*
 * Presents a restaurant menu as one flat list in which CategoryMenu entries act as section headers
 * and every other entry is treated as an ItemMenu. Both kinds share the category_row layout, and
 * getView toggles which container is visible. getItemViewType splits them into two view types, so
 * PinnedSectionListView pins the headers, and isEnabled keeps headers from being clicked.
 */
package br.com.solvovia.ifood.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.ui.PinnedSectionListView;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.model.restaurant.CategoryMenu;
import com.miretec.webservice.model.restaurant.ItemMenu;

import java.io.Serializable;
import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Serializable> implements
PinnedSectionListView.PinnedSectionListAdapter {

	public CategoryAdapter(Context context, List<Serializable> objects) {
		super(context, R.layout.category_row, R.id.category, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter inflates or recycles category_row and puts the item's toString into the
		// category view; the text set below overrides it for headers.
		View view = super.getView(position, convertView, parent);
		Serializable item = this.getItem(position);

		View categoryContainer = view.findViewById(R.id.category_container);
		View itemContainer = view.findViewById(R.id.item_container);
		
		TextView category = (TextView) view.findViewById(R.id.category);
		TextView description = (TextView) view.findViewById(R.id.item_description);
		TextView price = (TextView) view.findViewById(R.id.item_price);
		

		if(item instanceof CategoryMenu) {
			categoryContainer.setVisibility(View.VISIBLE);
			itemContainer.setVisibility(View.GONE);
			CategoryMenu categoryItem = (CategoryMenu) item;
			category.setText(categoryItem.getName());
		} else {
			categoryContainer.setVisibility(View.GONE);
			itemContainer.setVisibility(View.VISIBLE);
			// Any entry that is not a CategoryMenu is cast here, so the list must hold only these
			// two types.
			ItemMenu itemMenu = (ItemMenu) item;
			description.setText(itemMenu.getDescription());


			// A minimum price above the unit price shows "A partir de" with the minimum (unit 10,
			// minimum 12 gives that label with 12); otherwise a positive original price shows the
			// "De ... por ..." pair; otherwise only the unit price. The unit price is compared
			// whenever a minimum is set, so it must be non-null then.
			if (itemMenu.getUnitMinPrice() != null && itemMenu.getUnitMinPrice().doubleValue() > itemMenu.getUnitPrice().doubleValue()) {
				price.setText("A partir de " + StringUtils.formatCurrency(itemMenu.getUnitMinPrice()));
			} else if (itemMenu.getUnitOriginalPrice() != null && itemMenu.getUnitOriginalPrice().doubleValue() > 0.0) {
				price.setText(String.format("De " + StringUtils.formatCurrency(itemMenu.getUnitOriginalPrice()) + " por " + StringUtils.formatCurrency(itemMenu.getUnitPrice())));
			} else {
				price.setText(StringUtils.formatCurrency(itemMenu.getUnitPrice()));
			}
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 marks headers and 1 marks items; the count check keeps an empty adapter from
		// calling getItem.
		return (getCount() > 0 && getItem(position) instanceof CategoryMenu) ? 0 : 1;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers are disabled so taps only reach menu items; because areAllItemsEnabled returns
		// false, the list asks this method for each row.
		return !(getItem(position) instanceof CategoryMenu);
	}
}
