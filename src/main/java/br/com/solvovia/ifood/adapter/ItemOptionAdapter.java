/*
 * Lists the garnish options of one menu item and records how many of each are picked, directly in
 * each GarnishItemOrder's quantity. When max is above 1, each row shows a quantity stepper whose
 * add and subtract handlers update the option, the running qtyTotal and the maxQty flag, then
 * redraw all rows. Otherwise each row shows a display-only radio button, and selection changes go
 * through setSelectedIndex. qtyTotal starts at 0 and changes only through those handlers and
 * setSelectedIndex.
 */
package br.com.solvovia.ifood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.model.order.GarnishItemOrder;

import java.math.BigDecimal;
import java.util.List;

public class ItemOptionAdapter extends ArrayAdapter<GarnishItemOrder>{

	String response;
	/**
	 * Upper bound on picks for the group; above 1 it switches rows to stepper mode, and at most 1
	 * gives single choice.
	 */
	private Integer max;
	/**
	 * Running sum of picked quantities across all options, moved in step with the per-option
	 * quantities by the click handlers and setSelectedIndex.
	 */
	private Integer qtyTotal;
	/**
	 * While true, every stepper row renders its add button disabled; reaching the limit on add
	 * sets it and any subtraction clears it.
	 */
	private boolean maxQty = false;
	/**
	 * Read only by setSelectedIndex, to decide whether picking an option clears the others.
	 */
	private Integer min;
	
	public ItemOptionAdapter(Context context, List<GarnishItemOrder> garnishItemOrderList, Integer max, Integer min) {
		super(context, R.id.option_name, garnishItemOrderList);
		this.max = max;
		this.min = min;
		qtyTotal = 0;
	}
	
	/**
	 * Declares ids stable; ArrayAdapter uses the position as each item's id.
	 */
	@Override
	public boolean hasStableIds() {
	    return true;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) { 
		View v=convertView; 

		ViewHolder holder;
		if (v == null) { 
			LayoutInflater vi=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

			v=vi.inflate(R.layout.item_option_row, null); 

			holder = new ViewHolder();
			holder.option_checked   = (RadioButton)v.findViewById(R.id.check_option);
			holder.qty_container    = (LinearLayout)v.findViewById(R.id.qty_container);
			holder.btn_option_sub   = (Button)v.findViewById(R.id.btn_item_sub);
			holder.option_qty       = (TextView)v.findViewById(R.id.qty_items_field);
			holder.btn_option_add   = (Button)v.findViewById(R.id.btn_item_add);
			holder.option_name      = (TextView)v.findViewById(R.id.option_name);
			holder.option_price     = (TextView)v.findViewById(R.id.option_price);
			holder.option_description = (TextView)v.findViewById(R.id.option_description);
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		final GarnishItemOrder garnishItemOrder = getItem(position);
		
		// A missing quantity is stored as zero so the intValue calls below and in the handlers
		// never meet null.
		if(garnishItemOrder.getQty() == null){
			garnishItemOrder.setQty(BigDecimal.valueOf(0));
		}

		// Position tags are refreshed on every bind because a recycled row may have shown another
		// option.
		holder.btn_option_sub.setTag(position);
		holder.option_checked.setTag(position);
		holder.btn_option_add.setTag(position);
		if(this.max > 1) {
			holder.option_qty.setText("" + garnishItemOrder.getQty().intValue());
		} else {
			if(garnishItemOrder.getQty().intValue() > 0) {
				holder.option_checked.setChecked(true);
			} else {
				holder.option_checked.setChecked(false);
			}
		}
		
		holder.option_name.setText(StringUtils.capitalizeSentences(garnishItemOrder.getDescription()));
				
		if (garnishItemOrder.getDetails() != null && !garnishItemOrder.getDetails().equals("")) {
			holder.option_description.setText(StringUtils.capitalizeSentences(garnishItemOrder.getDetails()));
			holder.option_description.setVisibility(View.VISIBLE);
		} else {
			holder.option_description.setText("");
			holder.option_description.setVisibility(View.GONE);
		}
		
		if (garnishItemOrder.getUnitPrice() != null && garnishItemOrder.getUnitPrice().doubleValue() > 0.0) {
			holder.option_price.setText(StringUtils.formatCurrency(garnishItemOrder.getUnitPrice()));
			holder.option_price.setVisibility(View.VISIBLE);
		} else {
			holder.option_price.setText("");
			holder.option_price.setVisibility(View.GONE);
		}
		
		if(this.max > 1) {
			
			holder.qty_container.setVisibility(View.VISIBLE);
			holder.option_checked.setVisibility(View.GONE);
			
			int qty = garnishItemOrder.getQty().intValue();
			if(qty > 0){
				holder.btn_option_sub.setEnabled(true);
			} else {
				holder.btn_option_sub.setEnabled(false);
			}
			
			// maxQty is shared by all rows, so after a redraw every row agrees on whether more can
			// be added.
			if(maxQty) {
				holder.btn_option_add.setEnabled(false);
			} else {
				holder.btn_option_add.setEnabled(true);
			}
			
			final ViewHolder capturedHolder = holder;
			// The listener captures this bind's option and holder and is replaced on each rebind,
			// so a recycled row acts on the option it currently shows.
			holder.btn_option_sub.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both checks keep the option quantity and the total from going below zero.
					if(qtyTotal > 0 && garnishItemOrder.getQty().intValue() > 0) {
						garnishItemOrder.setQty(new BigDecimal(garnishItemOrder.getQty().intValue() - 1));
						qtyTotal--;
						maxQty = false;
						notifyDataSetChanged();
						
						int qty = garnishItemOrder.getQty().intValue();
						if(qty > 0){
							capturedHolder.btn_option_sub.setEnabled(true);
						} else {
							capturedHolder.btn_option_sub.setEnabled(false);
						}
					}
				}
			});

            final ViewHolder finalHolder = holder;
			holder.btn_option_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					garnishItemOrder.setQty(new BigDecimal(garnishItemOrder.getQty().intValue() + 1));
					qtyTotal++;
					
					// With max 3, three adds on one option make its quantity and qtyTotal 3 and
					// set maxQty; adds spread as 2 and 1 reach the total of 3 the same way.
					if(qtyTotal == max || garnishItemOrder.getQty().intValue() == max) {
						maxQty = true;
					}
					
					// Redrawing applies the new quantity text and the add-button state to every
					// row, not only this one.
					notifyDataSetChanged();
					
					int qty = garnishItemOrder.getQty().intValue();
					if(qty > 0){
						finalHolder.btn_option_sub.setEnabled(true);
					} else {
						finalHolder.btn_option_sub.setEnabled(false);
					}
					
				}
			});
			
		} else {

			holder.qty_container.setVisibility(View.GONE);
			holder.option_checked.setVisibility(View.VISIBLE);
			// The radio button only mirrors state: it takes no taps or focus, and its check
			// changes only through the quantity that setSelectedIndex sets.
			holder.option_checked.setClickable(false);
			holder.option_checked.setFocusable(false);

			if(garnishItemOrder.getQty() != null && garnishItemOrder.getQty().intValue() == 1) {
				holder.option_checked.setSelected(true);
				holder.option_checked.setChecked(true);
			} else {
				holder.option_checked.setSelected(false);
				holder.option_checked.setChecked(false);
			}
			
		}
		
        return v; 
	}
	
	/**
	 * Toggles an option in single-choice mode and redraws; with max above 1 it only redraws, since
	 * the steppers handle changes. An unpicked option becomes quantity 1 with qtyTotal 1, and a
	 * picked one goes back to 0.
	 */
	public void setSelectedIndex(int position){
		GarnishItemOrder garnishItemOrder = getItem(position);
		
		if(this.max <= 1){
			if(garnishItemOrder.getQty() != null && garnishItemOrder.getQty().intValue() == 0){
				// Single-choice groups: clear every other option before selecting this one
				if((this.max == 1 && min == 0) || (this.max == this.min && this.max == 1 && getCount() > 1)){
					qtyTotal = 0;
					for(int i = 0; i < getCount(); i++){
						getItem(i).setQty(new BigDecimal(0));
					}
				}

				garnishItemOrder.setQty(new BigDecimal(1));
				qtyTotal = 1;
			} else {
				garnishItemOrder.setQty(new BigDecimal(0));
				qtyTotal = 0;
			}
		}
		notifyDataSetChanged();
	}
	
	private static class ViewHolder {
		RadioButton option_checked;
		LinearLayout qty_container;
		Button btn_option_sub;
		Button btn_option_add;
		TextView option_qty;
		TextView option_name;
		TextView option_price;
		TextView option_description;
	}
}
