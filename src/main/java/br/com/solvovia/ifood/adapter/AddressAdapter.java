/*
 * Binds saved account addresses to rows of the address_row layout, reusing a recycled row's views
 * through a tagged ViewHolder. Each row shows the street with its number, the complement with the
 * district, and a zero-padded zip code with the city. A per-row delete button appears only while
 * deleteEnabled is true. It is tagged with its row position so the one shared click listener can
 * tell which address was chosen, and setDeleteEnabled redraws the list so the change shows at
 * once.
 */
package br.com.solvovia.ifood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.model.account.Address;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<Address>{

	String response;
	
	/**
	 * Shared by every row's delete button; it stays null with the two-argument constructor, so the
	 * button can still appear but no listener is attached.
	 */
	private View.OnClickListener removeClickListener;
	private boolean deleteEnabled = false;

	public AddressAdapter(Context context, List<Address> placeList, View.OnClickListener removeClickListener) {
		super(context, R.id.line1, placeList);
		this.removeClickListener = removeClickListener;
	}
	
	public AddressAdapter(Context context, List<Address> placeList) {
		super(context, R.id.line1, placeList);
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) { 
		View v=convertView; 

		ViewHolder holder;
		if (v == null) { 
			LayoutInflater vi=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 


			v=vi.inflate(R.layout.address_row, null); 

			holder = new ViewHolder();

			holder.line1 = (TextView)v.findViewById(R.id.line1);
			holder.line2 = (TextView)v.findViewById(R.id.line2);
			holder.zipcode= (TextView)v.findViewById(R.id.zipcode);
			holder.btnDelete= (ImageButton)v.findViewById(R.id.btn_remove);
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		Address address = getItem(position);

        // The street number is left out when the location requires a complement; otherwise a
        // street number of 12 yields the capitalized street followed by ", 12".
        String line1 = StringUtils.capitalizeSentences(address.getLocation().getAddress()) + (address.getLocation().getRequireCompl() ? "" : ", " + address.getStreetNumber());
		holder.line1.setText(line1);

        String line2 = StringUtils.capitalizeSentences(address.getLocation().getDistrict());
        // With a null complement the second line is the district alone; otherwise it reads
        // complement, a dash, then district.
        if(address.getCompl() != null) {
            line2 = StringUtils.capitalizeSentences(address.getCompl()) + " - " + line2;
        }
		holder.line2.setText(line2);

		// Left-pad the zip code to 8 digits before formatting as 00000-000
		String cep = address.getLocation().getZipCode().toString();
		while(cep.length() < 8) {
			cep = "0" + cep;
		}
		// A stored zip of 1310100 pads to 01310100 and splits after five digits into 01310-100.
		cep = cep.substring(0, 5) + "-" + cep.substring(5);
		
		holder.zipcode.setText(cep + " - " + StringUtils.capitalizeSentences(address.getLocation().getCity()));

		if (deleteEnabled) {
			holder.btnDelete.setVisibility(View.VISIBLE);
			// The position tag is what the shared listener can read to find the row's address, so
			// it is reset on every bind of a recycled row.
			holder.btnDelete.setTag(position);
			if(removeClickListener != null) {
				holder.btnDelete.setOnClickListener(this.removeClickListener);
			}
		} else {
			holder.btnDelete.setVisibility(View.GONE);
		}

		return v; 
	}

	public boolean isDeleteEnabled() {
		return deleteEnabled;
	}

	public void setDeleteEnabled(boolean deleteEnabled) {
		this.deleteEnabled = deleteEnabled;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView line1;
		TextView line2;
		TextView zipcode;
		ImageButton btnDelete;
	}

}
