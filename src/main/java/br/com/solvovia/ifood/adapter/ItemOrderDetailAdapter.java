/*
 * Read-only order row for order details, showing description, total price, a quantity tag only
 * above 1, garnish lines per unit and any non-blank note. Rows are recycled through a holder kept
 * in the view tag. Unlike ItemOrderAdapter, it reads only the list it was given and has no
 * listeners.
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

import com.miretec.webservice.model.order.GarnishItemOrder;
import com.miretec.webservice.model.order.GarnishOrder;
import com.miretec.webservice.model.order.ItemOrder;

import java.util.List;

public class ItemOrderDetailAdapter extends ArrayAdapter<ItemOrder>
{
	private static class ViewHolder
	{
		TextView name;
		TextView price;
		TextView garnishes;
		TextView obs;
		TextView quantity;
		View separator;
	}
	
	public ItemOrderDetailAdapter(Context context, List<ItemOrder> itemsOrder)
	{
		// getView inflates its own layout, so ArrayAdapter's default row creation from this
		// argument is not used.
		super(context, R.id.order_name, itemsOrder);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewHolder holder;
		ItemOrder itemOrder = getItem(position);
		
		if (v == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.order_details_row, null);
			
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.garnishes = (TextView) v.findViewById(R.id.garnish);
			holder.obs = (TextView) v.findViewById(R.id.obs);
			holder.price = (TextView) v.findViewById(R.id.price);
			holder.quantity = (TextView) v.findViewById(R.id.quantity);
			holder.separator = v.findViewById(R.id.separator);
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}
		
		holder.name.setText(StringUtils.capitalizeSentences(itemOrder.getDescription()));
		holder.price.setText(StringUtils.formatCurrency(itemOrder.getTotalValue()));
		
		// A quantity of 1 hides the tag, while 3 shows "(x3)". The tag's text is left unchanged
		// when hidden, since only visibility is set.
		if(itemOrder.getQty().intValue() > 1)
		{
			holder.quantity.setText("(x" + itemOrder.getQty() + ")");
			holder.quantity.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.quantity.setVisibility(View.GONE);
		}
		
		if (itemOrder.getChoices() != null && itemOrder.getChoices().size() > 0) 
		{
			String complementos = "";
			for(GarnishOrder opt : itemOrder.getChoices())
			{
				for(GarnishItemOrder itm : opt.getGarnishItens())
				{
					// Only garnishes with a non-null positive quantity are listed. Each count is
					// divided by the item quantity using integer division, so 6 on an item of
					// quantity 3 shows "2x".
					if(itm.getQty() != null && itm.getQty().intValue() > 0)
					{
						complementos += itm.getQty().intValue() / itemOrder.getQty().intValue() + "x ";
						complementos += StringUtils.capitalizeSentences(itm.getDescription());
						complementos += "\n";
					}
				}
			}
			
			// Drops the newline after the last garnish, so the text does not end in an empty line.
			if(complementos.lastIndexOf("\n") != -1)
			{
				complementos = complementos.substring(0, complementos.lastIndexOf("\n"));
			}
			
			// Choices with no counted garnish leave the text empty, and the view is then hidden.
			if(!complementos.equals(""))
			{
				holder.garnishes.setText(complementos);
				holder.garnishes.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.garnishes.setText("");
				holder.garnishes.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.garnishes.setText("");
			holder.garnishes.setVisibility(View.GONE);
		}
		
		// Notes that are null or only whitespace are hidden.
		if (itemOrder.getObs() != null && !itemOrder.getObs().trim().equals(""))
		{
			holder.obs.setText(itemOrder.getObs());
			holder.obs.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.obs.setText("");
			holder.obs.setVisibility(View.GONE);
		}

		return v;
	}
}
