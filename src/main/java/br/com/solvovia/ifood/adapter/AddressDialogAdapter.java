/*
 * Binds candidate locations to rows of a caller-supplied layout, which must contain the street and
 * district text views. Recycled rows keep their views in a tagged ViewHolder. Each bind writes the
 * capitalized street on one line, and on the other the zip code in brackets followed by district
 * and city.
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

import com.miretec.webservice.model.account.Location;

import java.util.List;

public class AddressDialogAdapter extends ArrayAdapter<Location>{

	String response;
	int resource;
	Context context;
	

	
	public AddressDialogAdapter(Context context, int resource,
			List<Location> locationList) {
		super(context, resource, locationList);
		this.resource = resource;
		this.context = context;
	

	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) { 
		View v=convertView; 

		ViewHolder holder;
		if (v == null) { 
			LayoutInflater vi=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

			v=vi.inflate(resource, null); 

			holder = new ViewHolder();

			holder.street = (TextView)v.findViewById(R.id.street);
			holder.district = (TextView)v.findViewById(R.id.district);

			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		Location location = getItem(position);

		holder.street.setText(StringUtils.capitalizeSentences(location.getAddress()));
		
		// Left-pad the zip code to 8 digits before formatting as (00000-000)
		String cep = location.getZipCode().toString();
		while(cep.length() < 8) {
			cep = "0" + cep;
		}
		// For a stored zip of 1310100, the padded 01310100 becomes (01310-100).
		cep = "(" + cep.substring(0, 5) + "-" + cep.substring(5) + ")";
		
		// District and city are joined before capitalizing, so the line reads as the bracketed
		// zip, then district, a comma and city.
		holder.district.setText(cep + " " + StringUtils.capitalizeSentences(location.getDistrict() + ", " + location.getCity()));

		return v; 
	}

	private static class ViewHolder {
		TextView street;
		TextView district;
	}

}
