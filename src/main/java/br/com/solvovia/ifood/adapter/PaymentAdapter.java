/*
 * Lists payment types as radio rows, with one row checked by index. Code "3" shows a change-amount
 * field when its first option accepts change. The change value comes from the application's
 * current order, reached by casting the context to Activity and its application to Aplicacao. The
 * selected index is set from outside and shows only on the next redraw, since setSelectedItem does
 * not notify.
 */
package br.com.solvovia.ifood.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.solvovia.ifood.Aplicacao;
import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.model.restaurant.PaymentType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class PaymentAdapter extends ArrayAdapter<PaymentType>
{
	private static class ViewHolder
	{
		RadioButton paymentChecked;
		TextView paymentName;
		TextView paymentChange;
		TextView paymentChangeField;
		ImageView lastSeparator;
	}
	
	/**
	 * -1 leaves every row unchecked, because no position equals it.
	 */
	private int selectedItem = -1;
	
	public PaymentAdapter(Context context, List<PaymentType> list)
	{
		super(context, R.id.payment_name, list);
	}
	
	/**
	 * ArrayAdapter's getItemId returns the position, so these ids are positions reported as
	 * stable.
	 */
	@Override
	public boolean hasStableIds()
	{
		return true;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup container)
	{
		View v = view;
		ViewHolder holder;
		PaymentType payment = getItem(position);
		
		if (v == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.payment_item_row, null);
			
			holder = new ViewHolder();
			holder.paymentChecked = (RadioButton) v.findViewById(R.id.check_payment);
			holder.paymentName = (TextView) v.findViewById(R.id.payment_name);
			// Text colors are set once at inflation, since they never vary by row.
			holder.paymentName.setTextColor(getContext().getResources().getColor(R.color.black));
			holder.paymentChange = (TextView) v.findViewById(R.id.payment_change);
			holder.paymentChange.setTextColor(getContext().getResources().getColor(R.color.black));
			holder.paymentChangeField = (TextView) v.findViewById(R.id.payment_change_field);
			holder.paymentChangeField.setTextColor(getContext().getResources().getColor(R.color.black));
			holder.lastSeparator = (ImageView) v.findViewById(R.id.last_separator);
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}
		
		// Card types show their own description, and a null flag counts as not a card. Other types
		// show their first option's description, plus its instruction after a space when the
		// instruction is not null.
		if(payment.getCreditCard() != null && payment.getCreditCard())
		{
			holder.paymentName.setText(StringUtils.capitalizeSentences(payment.getDescription()));
		}
		else
		{
			holder.paymentName.setText(StringUtils.capitalizeSentences(payment.getPaymentOptions().get(0).getDescription()) + ((payment.getPaymentOptions().get(0).getInstruction() == null) ? "" : " " + payment.getPaymentOptions().get(0).getInstruction()));
		}
		
		// The code is compared as a string. Both change views are set either way, so recycled rows
		// do not keep them.
		if (payment.getCode().equals("3") && payment.getPaymentOptions().get(0).getAcceptChange())
		{
			holder.paymentChange.setVisibility(View.VISIBLE);
			holder.paymentChangeField.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.paymentChange.setVisibility(View.GONE);
			holder.paymentChangeField.setVisibility(View.GONE);
		}
		
		// The checked state is set both ways, because recycled rows keep the previous state.
		if(position == this.selectedItem)
		{
			holder.paymentChecked.setChecked(true);
		}
		else
		{
			holder.paymentChecked.setChecked(false);
		}
		
		// Formats with two decimals, then swaps the dot for a comma, so a change of 12.5 shows
		// "12,50".
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		
		// Every row shows the same change, taken from the order's first payment. It falls back to
		// "0,00" when any link in the chain is missing.
		if(this.getContext() != null 
			  && ((Activity) this.getContext()).getApplication() != null 
			  && ((Aplicacao) ((Activity) this.getContext()).getApplication()).getOrder() != null
			  && ((Aplicacao) ((Activity) this.getContext()).getApplication()).getOrder().getPayment() != null
			  && ((Aplicacao) ((Activity) this.getContext()).getApplication()).getOrder().getPayment().get(0) != null
			  && ((Aplicacao) ((Activity) this.getContext()).getApplication()).getOrder().getPayment().get(0).getChange() != null)
		{	
			holder.paymentChangeField.setText(decimalFormat.format(((Aplicacao) ((Activity) this.getContext()).getApplication()).getOrder().getPayment().get(0).getChange()).replace(".", ","));
		}
		else
		{
			holder.paymentChangeField.setText(decimalFormat.format(new BigDecimal(0)).replace(".", ","));
		}
		
		// Only the final row shows the closing separator.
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
	
	public int getSelectedItem()
	{
		return selectedItem;
	}
	
	/**
	 * Does not redraw; call notifyDataSetChanged to show the new checked row.
	 */
	public void setSelectedItem(int selectedItem)
	{
		this.selectedItem = selectedItem;
	}
}
