/*
 * Shows filter options as rows that carry both a radio button and a checkbox, hiding one of them
 * according to whether several choices are allowed. Selection lives in the checked list, which
 * runs parallel to the option list and is held by reference, so getChecked and getSelectedItem
 * return the same list the caller passed in. setSelectedItem changes that list but does not
 * redraw, so the rows update only when the adapter is next refreshed.
 */
package br.com.solvovia.ifood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.utils.StringUtils;

import java.util.List;

public class FilterAdapter extends ArrayAdapter<String>{

	Boolean multipleChoices;
	/**
	 * Needs an entry for every option position and no null entries, because getView unboxes
	 * checked.get(position).
	 */
	private List<Boolean> checked;
	
	public List<Boolean> getChecked() {
		return checked;
	}

	public FilterAdapter(Context context,
			List<String> list, Boolean isMutipleChoice, List<Boolean> checked) {
		super(context, R.id.payment_name, list);
		this.multipleChoices = isMutipleChoice;
		this.checked = checked;
	}
	
	
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {

		View v=convertView; 
		String filter = getItem(position);
		
		ViewHolder holder;
		if (v == null) { 
			LayoutInflater vi=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

			v=vi.inflate(R.layout.filter_row, null); 

			holder = new ViewHolder();

			holder.filterRadio = (RadioButton)v.findViewById(R.id.check_filter);
			holder.filterCheckbox = (CheckBox)v.findViewById(R.id.checkbox_filter);
			holder.filterName  = (TextView)v.findViewById(R.id.filter_name);
			
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// Both widgets get the state so whichever one is visible shows it correctly.
		if(checked.get(position)){
			holder.filterRadio.setChecked(true);
			holder.filterCheckbox.setChecked(true);
		} else {
			holder.filterRadio.setChecked(false);
			holder.filterCheckbox.setChecked(false);
		}

		
		if(multipleChoices){
			holder.filterRadio.setVisibility(View.GONE);
		} else {
			holder.filterCheckbox.setVisibility(View.GONE);
		}
		
		holder.filterName.setText(StringUtils.capitalizeSentences(filter));

		return v;
		
	}

	public List<Boolean> getSelectedItem() {
		return this.checked;
	}

	/**
	 * In multiple-choice mode the entry is toggled; in single-choice mode all entries are cleared
	 * and then this one is set, so selecting an already selected option keeps it selected.
	 */
	public void setSelectedItem(int selectedItem) {
		if(multipleChoices){
			checked.set(selectedItem, !checked.get(selectedItem));
		} else {
			uncheckAll();
			checked.set(selectedItem, true);
		}
	}
	
	private void uncheckAll(){
		for(int i = 0; i < checked.size(); i++){
			checked.set(i, false);
		}
	}

	private static class ViewHolder {
		RadioButton filterRadio;
		CheckBox filterCheckbox;
		TextView filterName;
	}
}
