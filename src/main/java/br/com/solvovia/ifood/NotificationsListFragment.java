/*
 * Lists the push notifications held by the application object and reacts when one is tapped. The
 * fragment and its adapter share one list, so each data-set change recomputes whether the empty
 * text or the list is visible. A tap marks the notification read, reports it opened, then reads a
 * JSON payload whose action either opens a web page or stores restaurant and promo ids in fields.
 * A confirmation dialog later copies those ids to the application and finishes the host activity.
 * The options menu adds an entry that opens the topic selection dialog.
 */
package br.com.solvovia.ifood;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.solvovia.ifood.adapter.NotificationsAdapter;
import br.com.solvovia.puxxa.Puxxa;
import br.com.solvovia.puxxa.model.Notification;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsListFragment extends BaseFragment {
	NotificationsAdapter mNotificationsAdapter;
	ListView mListView;
	List<Notification> notificationList;
	TextView empty;
	
	//Atributos referente ao objeto pushbody
	private Long restaurantId;
	/**
	 * Set by showNotification and read only when the dialog's OK button is pressed, together with
	 * restaurantId; null means no id was parsed for the current tap.
	 */
	private Long promoId;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		
		// The adapter wraps this same list object, so the size checks here and in the observer see
		// the application's current contents.
		notificationList = ((BaseActivity)getActivity()).getAplicacao().getNotifications();
		mNotificationsAdapter = new NotificationsAdapter(getActivity(), R.layout.notification_row, notificationList);
		mNotificationsAdapter.registerDataSetObserver(new DataSetObserver() {
			// Reads empty and mListView, which are only assigned in onCreateView, so the view must
			// exist before the adapter reports a change.
			public void onChanged() {
				if (notificationList.size() > 0) {
					empty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				} else {
					empty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.notifications_list, container, false);
		empty = (TextView) v.findViewById(R.id.empty);
		mListView = (ListView) v.findViewById(R.id.notifications_list);
		mListView.setAdapter(mNotificationsAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Notification notification = (Notification) mListView.getItemAtPosition(position);
				// Marking read comes before notifyDataSetChanged so the redrawn row shows the new
				// state; the same call also reruns the empty-list observer.
				notification.setRead(true);
				Puxxa.trackNotificationOpened(getActivity(), notification.getId().toString());
				mNotificationsAdapter.notifyDataSetChanged();
				showNotification(notification);
			}
		});
		// Sets the initial visibility, since the observer only runs on later changes.
		if (notificationList.size() > 0) {
			empty.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}		

		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.menu_notifications_list, menu);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Only the topics entry is handled here; every other item falls through to the base class,
		// whose answer is returned.
		if (item.getItemId() == R.id.action_notifications_topics) {
			// Mostrar dialog de seleção de tópicos
			NotificationsTopicsListDialog dialog = new NotificationsTopicsListDialog();
			dialog.show(getFragmentManager(), "NotificationsTopicsListDialog");
			
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	private void showNotification(Notification notification) {
		String action = null;
		String value = null;
		
		// Without a user-defined payload nothing happens beyond the read mark. If "action" is
		// missing, getString throws before value is read, so both stay null and no branch acts; a
		// missing "value" leaves action set but value null.
		if(notification != null && notification.getUserDefinedParam() != null){
			try {
				JSONObject jsonObject = new JSONObject(notification.getUserDefinedParam());
				action = jsonObject.getString("action");
				value = jsonObject.getString("value");
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			// Each tap starts without the ids of an earlier one.
			this.restaurantId = null;
			this.promoId = null;
			if (action != null){
				if (action.equals("url")){
					if (value != null){
						Intent intent = new Intent(getActivity(),PushWebViewActivity.class);
						intent.putExtra("value", value);
						getActivity().startActivity(intent);
					}
				}else if (action.equals("restaurant")){
					if (value != null){
						// The dialog is shown before the id is parsed. This still works because
						// restaurantId is only read when OK is pressed.
						showAlertDialog(getString(R.string.new_restaurant), notification.getMessage(),1);
						 try{
							 this.restaurantId = Long.parseLong(value);
						 }catch (Exception e) {}
					}
				}else if (action.equals("promo")){
					if (value != null){
						// A value of "12,34" gives restaurantId 12 and promoId 34 and a dialog
						// with cancel (type 2). "12,x" keeps restaurantId 12 but promoId stays
						// null, so the dialog shows OK only. A value without a comma leaves both
						// ids null.
						if(value != null && value.contains(",")) {
							String[] split = value.split(",");
							try{
								this.restaurantId = Long.parseLong(split[0]);
								this.promoId = Long.parseLong(split[1]);
							}catch (Exception e) {}
							if(this.restaurantId != null && this.promoId != null) {
								showAlertDialog(getString(R.string.promo), notification.getMessage(), 2);
							}else{
								showAlertDialog(getString(R.string.promo), notification.getMessage(), 0);
							}
						}else{
							showAlertDialog(getString(R.string.promo), notification.getMessage(), 0);
						}
					}
				}
			}
		}
	}
	/**
	 * Builds a full-screen translucent dialog from dialog_alert. Type 0 hides the cancel button,
	 * any other type keeps it, and OK behaves the same for every type.
	 */
	private void showAlertDialog(String title, String body, int type) {

		final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_alert);
		dialog.setTitle(null);
		
		TextView textTitle = (TextView) dialog.findViewById(R.id.title);
		textTitle.setText(title);

		TextView text = (TextView) dialog.findViewById(R.id.message);
		text.setText(body);
		
		Button btn_continuar_popin = (Button) dialog.findViewById(R.id.ok);
		btn_continuar_popin.setText(R.string.ok);
		btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Aplicacao)getActivity().getApplication()).setRestaurantId(restaurantId);
				((Aplicacao)getActivity().getApplication()).setPromoId(promoId);
				// OK copies the ids current at click time into the application, then returns
				// RESULT_OK to the caller and closes the host activity.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				dialog.dismiss();
			}
		});
		
		Button btn_cancelar_popin = (Button) dialog.findViewById(R.id.cancel);
		if (type == 0){
			btn_cancelar_popin.setVisibility(View.GONE);
		}
		btn_cancelar_popin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


		dialog.show();
	}
}
