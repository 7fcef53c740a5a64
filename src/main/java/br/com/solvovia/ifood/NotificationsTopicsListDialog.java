/*
 * Shows the application's notification topics as a multi-choice dialog, with each topic checked
 * according to its current subscribed state. Each tap sends that single topic's new state to the
 * server at once through TopicTask. A successful reply replaces the application's topic list, so
 * the next opening shows the server's view; a failure only shows a toast.
 */
package br.com.solvovia.ifood;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import br.com.solvovia.puxxa.TopicCallback;
import br.com.solvovia.puxxa.TopicTask;
import br.com.solvovia.puxxa.model.Topic;

import java.util.List;

/**
 * Lista os tópicos de notificação da aplicação; marcar ou desmarcar um tópico assina ou cancela a
 * assinatura no Puxxa.
 */
public class NotificationsTopicsListDialog extends BaseDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// names and subscribed are parallel arrays in the same order as topics, so the listener's
		// which index maps straight back to its Topic.
		final List<Topic> topics = aplicacao.getNotificationsTopics();
		String[] names = new String[topics.size()];
		boolean[] subscribed = new boolean[topics.size()];
		for (int i = 0; i < topics.size(); i++) {
			names[i] = topics.get(i).getName();
			subscribed[i] = topics.get(i).getSubscribed();
		}

		return new AlertDialog.Builder(getActivity())
				.setTitle("Tópicos de notificação")
				.setMultiChoiceItems(names, subscribed, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// The update is sent on every tap, not when the dialog is confirmed; the
						// OK button only closes the dialog.
						updateTopic(topics.get(which), isChecked);
					}
				})
				.setPositiveButton(R.string.ok, null)
				.create();
	}

	/**
	 * The update reply carries the subscriber's topics, which replace the application's list.
	 */
	private void updateTopic(Topic topic, boolean subscribe) {
		// The application context is taken now, while the fragment is attached, so the callbacks
		// never call getActivity() after the dialog may have closed.
		final Context context = getActivity().getApplicationContext();
		new TopicTask(context, new TopicCallback() {
			@Override
			public void onSuccess(List<Topic> topics) {
				// A null reply keeps the current list; either way, the checkmarks of the dialog
				// already on screen are not redrawn.
				if (topics != null) {
					aplicacao.setNotificationsTopics(topics);
				}
			}

			@Override
			public void onFail(String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}).executeUpdate(topic, subscribe);
	}
}
