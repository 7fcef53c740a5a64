package br.com.solvovia.ifood.ui.tab;

import android.os.Bundle;

/**
 * Estrutura responsável por conter o fragmento que deve ser carregado em uma determinada aba.
 */
public final class FragmentInfo {

    /**
     * Fragment class and arguments for one tab. Both are final; args may be null, as TabAdapter
     * passes it.
     */
    public final Class<?> clss;
    public final Bundle args;

    public FragmentInfo(Class<?> _class, Bundle _args) {
        clss = _class;
        args = _args;
    }

}
