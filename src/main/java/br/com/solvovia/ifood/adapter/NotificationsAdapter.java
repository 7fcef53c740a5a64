/*
 * Lists notifications in a row layout supplied by the caller, showing each message. Unread ones
 * show an indicator image with black text; read ones hide it and use grey text.
 */
package br.com.solvovia.ifood.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvovia.ifood.R;
import br.com.solvovia.puxxa.model.Notification;

import java.util.List;

public class NotificationsAdapter extends ArrayAdapter<Notification>{

	/**
	 * Stored but unused here, since getView calls getContext.
	 */
	Context context; 
    /**
     * Layout inflated for new rows; it must contain the notification_read and notification_message
     * views.
     */
    int resource;
    
	public NotificationsAdapter(Context context, int resource,
			List<Notification> objects) {
		
		super(context, resource, objects);
		this.resource = resource;
		this.context = context;
	}
	
	private static class ViewHolder
	{
		ImageView notification_read;
		TextView notification_message;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup container)
	{	
		View v = view;
		ViewHolder holder;
		
		if(v == null)
		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(resource, null);
	        
	        holder = new ViewHolder();
	        holder.notification_read = (ImageView) v.findViewById(R.id.notification_read);
	        holder.notification_message = (TextView) v.findViewById(R.id.notification_message);
	        v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();	
		}
		
		Notification notif = getItem(position);
		holder.notification_message.setText(notif.getMessage());	
		
		// Both branches set the indicator and the color, because recycled rows keep the previous
		// notification's state.
		if(notif.getRead())
		{
			holder.notification_read.setVisibility(View.GONE);
			holder.notification_message.setTextColor(Color.parseColor("#999999"));
		}
		else
		{
			holder.notification_read.setVisibility(View.VISIBLE);
			holder.notification_message.setTextColor(Color.parseColor("#000000"));
		}
		
		return v;
	}
}
