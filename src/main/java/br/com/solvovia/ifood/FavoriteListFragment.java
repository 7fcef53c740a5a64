package br.com.solvovia.ifood;

/**
 * Fragmento da aba de favoritos (Tab.Type.FAVORITE); nenhuma tela adiciona essa aba.
 */
public class FavoriteListFragment extends BaseFragment {
}
