package br.com.solvovia.ifood;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import br.com.solvovia.ifood.ui.tab.TabAdapter;
import br.com.solvovia.ifood.webservice.WSAgent;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe base dos fragmentos. Dentro das abas, a navegação entre fragmentos passa pelo TabAdapter,
 * que troca o conteúdo do NavigationFragment da aba selecionada.
 */
public class BaseFragment extends SherlockFragment {

	protected Aplicacao aplicacao;
	protected WSAgent agent;
	protected TabAdapter mAdapter;
	/**
	 * Aba em que o fragmento foi aberto (definida pelo NavigationFragment)
	 */
	int tabIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a BaseActivity, as for BaseDialog.
		aplicacao = ((BaseActivity) getActivity()).getAplicacao();
		agent = ((BaseActivity) getActivity()).getAgent();
	}

	public void setAdapter(TabAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Abre um fragmento na aba selecionada, empilhado sobre o atual
	 */
	public void startFragment(BaseFragment from, Class<? extends BaseFragment> clss) {
		startFragment(from, clss, null);
	}

	public void startFragment(BaseFragment from, Class<? extends BaseFragment> clss, Bundle args) {
		mAdapter.startFragment(from, clss, args);
	}

	/**
	 * Volta ao fragmento anterior da aba; false quando não havia nada para desempilhar
	 */
	public boolean popFragment() {
		return mAdapter.popFragment();
	}

	public boolean popFragmentUntil(Class<? extends BaseFragment> clss) {
		return mAdapter.popFragmentUntil(clss);
	}

	public void popToRootFragment() {
		mAdapter.popToRootFragment();
	}

	/**
	 * Chamado quando o fragmento volta a ser exibido; as subclasses atualizam título e conteúdo
	 */
	public void refresh() {
	}

	/**
	 * A FragmentActivity only delivers results to top-level fragments, so a nested fragment asks
	 * through its parent, which hands the result down in onActivityResult.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (getParentFragment() != null) {
			getParentFragment().startActivityForResult(intent, requestCode);
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Fragment> children = getChildFragmentManager().getFragments();
		if (children != null) {
			for (Fragment child : new ArrayList<Fragment>(children)) {
				if (child != null && child.isAdded()) {
					child.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
}
