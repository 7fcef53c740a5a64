/*
 * Dialog fragment base that, on creation, takes the application and web service agent from its
 * host, which must be a BaseActivity.
 */
package br.com.solvovia.ifood;

import android.os.Bundle;

import br.com.solvovia.ifood.webservice.WSAgent;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class BaseDialog extends SherlockDialogFragment {

	protected Aplicacao aplicacao;
	protected WSAgent agent;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aplicacao = ((BaseActivity) getActivity()).getAplicacao();
		agent = ((BaseActivity) getActivity()).getAgent();
	}
}
