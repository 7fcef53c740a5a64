/*
 * Renders each line of the cart as a list row showing description, total price, quantity, garnish
 * lines and note, and lets the user change the quantity or, in delete mode, remove the line.
 * Quantity and delete actions act on the first restaurant order of the application's Order,
 * reached by casting the context to BaseActivity, so the context must be a BaseActivity. Each
 * change ends in notifyDataSetChanged, which redraws the rows and, when a subtotal field is set,
 * rewrites it from the order's item total. Turning delete mode on swaps the quantity controls for
 * a delete button on every row.
 */
package br.com.solvovia.ifood.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvovia.ifood.Aplicacao;
import br.com.solvovia.ifood.BaseActivity;
import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.TabbedActivity;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.model.order.GarnishItemOrder;
import com.miretec.webservice.model.order.GarnishOrder;
import com.miretec.webservice.model.order.ItemOrder;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.order.RestaurantOrder;

import java.math.BigDecimal;
import java.util.List;

public class ItemOrderAdapter extends ArrayAdapter<ItemOrder>
{
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder
	{
		TextView name;
		TextView price;
		TextView qty;
		TextView garnishes;
		TextView obs;
		Button btnAdd;
		Button btnSub;
		ImageButton btnDelete;
		ImageView separator;
		ImageView lastSeparator;
		ViewGroup qtyControls;
	}
	
	/**
	 * When true, rows show the delete button instead of the quantity controls. Any add or subtract
	 * click turns it back off.
	 */
	private boolean deleteEnabled;
	
	/**
	 * Optional label that notifyDataSetChanged refreshes with the order's item total. When it is
	 * null, that refresh is skipped.
	 */
	private TextView subtotalField;
	
	public ItemOrderAdapter(Context context, List<ItemOrder> itemsOrder, TextView subtotalField, boolean deleteEnabled)
	{
		// getView inflates its own row layout, so ArrayAdapter's default view creation from this
		// second argument is not used.
		super(context, R.id.order_name, itemsOrder);
		this.subtotalField = subtotalField;
		this.deleteEnabled = deleteEnabled;
	}
	
	public ItemOrderAdapter(Context context, List<ItemOrder> itemsOrder, TextView subtotalField)
	{
		// Delete mode starts off.
		this(context, itemsOrder, subtotalField, false);
	}

	/**
	 * Binds the item at this position into a new or recycled row. It then sets the subtract state
	 * from the application's order, attaches the quantity listeners and, in delete mode only, the
	 * delete listener. Finally it sets the separators by position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewHolder holder;
		final ViewHolder finalHolder;
		final ItemOrder itemOrder = getItem(position);
		
		if (v == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.order_item_row, null);
			
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.order_name);
			holder.garnishes = (TextView) v.findViewById(R.id.order_options);
			holder.obs = (TextView) v.findViewById(R.id.order_obs);
			holder.price = (TextView) v.findViewById(R.id.order_price);
			holder.qtyControls = (ViewGroup) v.findViewById(R.id.qty_container);
			holder.qty = (TextView) v.findViewById(R.id.qty_items_field);
			holder.btnSub = (Button) v.findViewById(R.id.btn_item_sub);
			holder.btnAdd = (Button) v.findViewById(R.id.btn_item_add);
			holder.btnDelete = (ImageButton) v.findViewById(R.id.btn_order_delete);
			holder.separator = (ImageView) v.findViewById(R.id.separator);
			holder.lastSeparator = (ImageView) v.findViewById(R.id.last_separator);
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}
		
		// These tags record the position, but the listeners below read the position captured by
		// their closures.
		holder.btnDelete.setTag(position);
		holder.btnAdd.setTag(position);
		holder.btnSub.setTag(position);
		
		holder.name.setText(StringUtils.capitalizeSentences(itemOrder.getDescription()));
		holder.price.setText(StringUtils.formatCurrency(itemOrder.getTotalValue()));
		holder.qty.setText(String.valueOf(itemOrder.getQty()));
		
		// Only garnishes with a non-null positive quantity are listed. The quantity is divided by
		// the item quantity using integer division, so 4 on an item of quantity 2 shows "2x" and 3
		// on 2 shows "1x".
		if (itemOrder.getChoices() != null && itemOrder.getChoices().size() > 0)
		{
			String complementos = "";
			for(GarnishOrder opt : itemOrder.getChoices())
			{
				for(GarnishItemOrder itm : opt.getGarnishItens())
				{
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
			
			// Choices can exist with no counted garnish, which leaves the text empty, so the view
			// is hidden.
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
		
		// Notes that are null, empty or only whitespace are hidden.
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
		
		// The subtract state comes from the application's order at the same position, not from the
		// adapter item, so the two lists must line up by index.
		Aplicacao aplicacao = ((BaseActivity) getContext()).getAplicacao();
		Order order = aplicacao.getOrder();
		
		RestaurantOrder restaurantOrder = order.getRestaurantOrder().get(0);
		
		ItemOrder orderItem = restaurantOrder.getItens().get(position);
		
		int qty = orderItem.getQty().intValue();
		
		// Subtracting is enabled only above 1, so this button never takes the quantity below 1.
		// Removing a line goes through delete mode.
		if (qty > 1)
		{
			holder.btnSub.setEnabled(true);
		}
		else
		{
			holder.btnSub.setEnabled(false);
		}
		
		// The anonymous listeners need a final reference to the holder.
		finalHolder = holder;
		holder.btnAdd.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				// Reads the current quantity from the order at this position, adds one and stores
				// it with updateQuantity, so 2 becomes 3.
				BigDecimal qty = new BigDecimal(((BaseActivity) getContext()).getAplicacao().getOrder().getRestaurantOrder().get(0).getItens().get(position).getQty().intValue() + 1);
				(((BaseActivity) getContext()).getAplicacao()).getOrder().getRestaurantOrder().get(0).getItens().get(position).updateQuantity(qty);
				
				if (qty.longValue() > 1)
				{
					finalHolder.btnSub.setEnabled(true);
				}
				// A quantity change leaves delete mode, and the redraw also updates the subtotal.
				deleteEnabled = false;
				notifyDataSetChanged();
			}
		});
		
		holder.btnSub.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				// The guard reads the adapter item captured for this row, while the new value is
				// computed from the order's item at the same position.
				if (itemOrder.getQty().intValue() > 1)
				{
					BigDecimal qty = new BigDecimal(((BaseActivity) getContext()).getAplicacao().getOrder().getRestaurantOrder().get(0).getItens().get(position).getQty().intValue() - 1);
					(((BaseActivity) getContext()).getAplicacao()).getOrder().getRestaurantOrder().get(0).getItens().get(position).updateQuantity(qty);
					
					// Reaching 1 disables subtract at once, and the redraw then sets it again from
					// the stored quantity.
					if (qty.longValue() == 1)
					{
						finalHolder.btnSub.setEnabled(false);
					}
					deleteEnabled = false;
					notifyDataSetChanged();
				}
			}
		});
		
		// The delete listener is attached only while delete mode is on.
		if(this.deleteEnabled)
		{
			holder.qtyControls.setVisibility(View.GONE);
			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.btnDelete.setOnClickListener(new View.OnClickListener()
			{
				
				 public void onClick(View v)
				 {
					 // Every link of the chain is checked, and the position must still lie inside
					 // the item list, so a position past the end shows no dialog.
					 if (((BaseActivity) getContext()) != null 
						  && ((BaseActivity) getContext()).getAplicacao() != null 
						  && ((BaseActivity) getContext()).getAplicacao().getOrder() != null
						  && ((BaseActivity) getContext()).getAplicacao().getOrder().getRestaurantOrder() != null
						  && ((BaseActivity) getContext()).getAplicacao().getOrder().getRestaurantOrder().get(0) != null
						  && ((BaseActivity) getContext()).getAplicacao().getOrder().getRestaurantOrder().get(0).getItens() != null
						  && position < ((BaseActivity) getContext()).getAplicacao().getOrder().getRestaurantOrder().get(0).getItens().size())
					 {
						 	
						 // Asks for confirmation first; the item is removed only from the OK
						 // button.
						 final Dialog dialog = new Dialog(ItemOrderAdapter.this.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
						 dialog.setContentView(R.layout.dialog_alert);
						 dialog.setTitle(null);
						 ((TextView) dialog.findViewById(R.id.title)).setText(R.string.dialog_title_remove);
						 ((TextView) dialog.findViewById(R.id.message)).setText(R.string.dialog_message_remove);
						 
						 final Button btn_continuar_popin = (Button) dialog.findViewById(R.id.ok);
						 btn_continuar_popin.setOnClickListener(new View.OnClickListener()
						 {
							 
							 public void onClick(View v)
							 {
								((BaseActivity) getContext()).getAplicacao().getOrder().getRestaurantOrder().get(0).getItens().remove(position);
								ItemOrderAdapter.this.remove(ItemOrderAdapter.this.getItem(position));
								ItemOrderAdapter.this.notifyDataSetChanged();
								// Only a TabbedActivity host gets its badge on tab 3 set to the
								// number of items left.
								if (ItemOrderAdapter.this.getContext() instanceof TabbedActivity)
								{
									((TabbedActivity) ItemOrderAdapter.this.getContext()).updateTabBadge(3, ((TabbedActivity) ItemOrderAdapter.this.getContext()).getAplicacao().getOrder().getRestaurantOrder().get(0).getItens().size());
								}
								dialog.dismiss();
							 }
						 });
						 
						 final Button btn_cancelar_popin = (Button) dialog.findViewById(R.id.cancel);
						 btn_cancelar_popin.setOnClickListener(new View.OnClickListener()
						 {
							 
							 public void onClick(View v)
							 {
								dialog.dismiss();
							 }
						 });
						 
						 dialog.show();
					 }
				 }
			});
		}
		else
		{
			holder.qtyControls.setVisibility(View.VISIBLE);
			holder.btnDelete.setVisibility(View.GONE);
		}
		
		// Both separators are set on every call, because recycled rows keep the previous row's
		// visibility. The first row hides its top separator and only the last row shows the
		// closing one.
		if(position == 0)
		{
			holder.separator.setVisibility(View.GONE);
		}
		else
		{
			holder.separator.setVisibility(View.VISIBLE);
		}
		
		if(position == this.getCount() - 1)
		{
			holder.lastSeparator.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.lastSeparator.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	public boolean isDeleteEnabled()
	{
		return deleteEnabled;
	}
	
	/**
	 * Redraws so every row switches between the delete button and the quantity controls.
	 */
	public void setDeleteEnabled(boolean deleteEnabled)
	{
		this.deleteEnabled = deleteEnabled;
		this.notifyDataSetChanged();
	}
	
	/**
	 * After the redraw, the subtotal shows the order's item total, or zero when the application or
	 * order is missing.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		if(this.subtotalField != null)
		{
			if(((BaseActivity) getContext()).getAplicacao() != null && ((BaseActivity) getContext()).getAplicacao().getOrder() != null)
			{
				this.subtotalField.setText(StringUtils.formatCurrency(((BaseActivity) getContext()).getAplicacao().getOrder().getTotalItens()));
			}
			else
			{
				this.subtotalField.setText(StringUtils.formatCurrency(new BigDecimal(0)));
			}
		}
	}
	
	public TextView getSubtotalField()
	{
		return this.subtotalField;
	}
	
	/**
	 * Does not redraw; the next notifyDataSetChanged uses the new field.
	 */
	public void setSubtotalField(TextView subtotalField)
	{
		this.subtotalField = subtotalField;
	}
}
