/*
 * Lists the menu items of one category and opens the next step for a tapped item. The category
 * arrives as a serialized CategoryMenu under the CATEGORY argument, and its item list backs both
 * the adapter and the click handler. A tap wraps the item in a new ItemOrder and passes both on.
 * They go to AddItemFragment when the item needs no choices, or to ItemOptionFragment when it
 * does.
 */
package br.com.solvovia.ifood;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.solvovia.ifood.adapter.ItemAdapter;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.model.order.ItemOrder;
import com.miretec.webservice.model.restaurant.CategoryMenu;
import com.miretec.webservice.model.restaurant.ItemMenu;

import java.util.List;

public class ItemListFragment extends BaseFragment{

    public static final String CATEGORY = "CATEGORY";
    public static final int REQUEST_ITEM = 1;

    private List<ItemMenu> itemList;
    private ListView lista;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.item_list, container, false);

        // Arguments must hold a CategoryMenu under CATEGORY. With no arguments, getArguments
        // returns null and this line throws.
        CategoryMenu category = (CategoryMenu) this.getArguments().getSerializable(CATEGORY);
        this.itemList = category.getItens();

        this.lista = (ListView) v.findViewById(R.id.itemlist);

        this.lista.setAdapter(new ItemAdapter(getSherlockActivity(), R.layout.item_row, this.itemList));

        this.lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter shows this same list, so the tapped position indexes it directly.
                ItemMenu itemMenu = itemList.get(position);
                ItemOrder itemOrder = new ItemOrder(itemMenu);

                Bundle args = new Bundle();
                args.putSerializable("ITEM_MENU", itemMenu);
                // Both the menu item and the new order line go to the next fragment under these
                // keys.
                args.putSerializable("ITEM_ORDER", itemOrder);

                if(!itemMenu.getNeedChoices()){
                    //Vai para página que adiciona o pedido
                    startFragment(ItemListFragment.this, AddItemFragment.class, args);
                } else {
                    //Vai para página que seleciona item (ItemOptionFragment) antes de adicionar ao pedido
                    startFragment(ItemListFragment.this, ItemOptionFragment.class, args);
                }

            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records a page view named "ListaPratos" on every start.
        TrackingHelper.trackPage(getActivity(), "ListaPratos");
    }

}
