/*
 * Shows one garnish group (a choice) of a menu item as a list and records the user's picks into
 * the item order. Each instance handles the choice at choiceIndex. Confirming with the next button
 * replaces that choice's entry in the ItemOrder. It then opens either another ItemOptionFragment
 * for the following index or AddItemFragment after the last one. The menu item, the order and the
 * quantity of each row survive recreation through the saved-state bundle, and the adapter is built
 * in onCreate so onCreateView can attach it.
 */
package br.com.solvovia.ifood;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.adapter.ItemOptionAdapter;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.model.order.GarnishItemOrder;
import com.miretec.webservice.model.order.GarnishOrder;
import com.miretec.webservice.model.order.ItemOrder;
import com.miretec.webservice.model.restaurant.Garnish;
import com.miretec.webservice.model.restaurant.GarnishItemMenu;
import com.miretec.webservice.model.restaurant.ItemMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemOptionFragment extends BaseFragment {
	ItemOptionAdapter adapter;
	Garnish choice;
	/**
	 * One order entry per garnish item of the current choice, in menu order; the adapter edits
	 * their quantities and the next button copies those with a quantity above zero into the order.
	 */
	List<GarnishItemOrder> garnishList;
	ItemMenu mItemMenu;
	ItemOrder mItemOrder;
	ListView mListView;
	/**
	 * Zero-based position of the shown choice within mItemMenu's choices; the next page receives
	 * it plus one as CHOICE_INDEX.
	 */
	Integer choiceIndex;

	private static final String CHOICE_INDEX = "CHOICE_INDEX";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		garnishList = new ArrayList<GarnishItemOrder>();

		// Garnish entries were saved under keys garnishItemOrderList0, garnishItemOrderList1 and
		// so on, so reading stops at the first index with no entry; with three saved items,
		// indexes 0 to 2 are read and the miss at index 3 ends the loop.
		if (savedInstanceState != null) {
			int i = 0;
			do {
				GarnishItemOrder garnishItemOrder = (GarnishItemOrder) savedInstanceState
						.getSerializable("garnishItemOrderList" + i);
				if (garnishItemOrder != null) {
					garnishList.add(garnishItemOrder);
					i++;
				} else {
					break;
				}
			} while (true);

			mItemMenu = (ItemMenu) savedInstanceState.getSerializable("mItemMenu");
			
			mItemOrder = (ItemOrder) savedInstanceState.getSerializable("mItemOrder");
			
			choiceIndex = savedInstanceState.getInt("choiceIndex");
			choice = (Garnish) savedInstanceState.getSerializable("choice");
		} else {
			// On first creation the menu item, the order being built and the choice position come
			// from the arguments set by the previous page, with position 0 when CHOICE_INDEX is
			// absent.
			Bundle args = getArguments();
			if (args != null) {
				mItemMenu = (ItemMenu) getArguments().get("ITEM_MENU");
				mItemOrder = (ItemOrder) getArguments().get("ITEM_ORDER");
				choiceIndex = getArguments().getInt(CHOICE_INDEX, 0);
			} else {
				Toast.makeText(getActivity(), "Houve um problema ao mostrar os complementos do item!",
						Toast.LENGTH_SHORT).show();
				popFragment();
			}
			if (mItemMenu.getChoices() != null && 
				mItemMenu.getChoices().size() > 0 &&
				mItemMenu.getChoices().get(choiceIndex) != null) {
				
				choice = mItemMenu.getChoices().get(choiceIndex);
			}

			// Each garnish item on the menu gets a new order entry, so quantities start from
			// whatever the GarnishItemOrder constructor sets.
			if (choice != null && choice.getGarnishItens() != null) {
				for (GarnishItemMenu gMenu : choice.getGarnishItens()) {
					garnishList.add(new GarnishItemOrder(gMenu));
				}
			}
		}

		// max and min are handed to the adapter as the limits on how many units can be picked
		// across all rows.
		int max = choice.getMax();
		int min = choice.getMin();

		adapter = new ItemOptionAdapter(getSherlockActivity(), garnishList, max, min);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.item_option, container, false);

		mListView = (ListView) v.findViewById(R.id.options_list);

		View header = inflater.inflate(R.layout.item_option_list_header, mListView, false);

		TextView item_menu_name = (TextView) header.findViewById(R.id.item_menu_name);

		TextView garnish_name = (TextView) header.findViewById(R.id.garnish_name);

		// The header is not selectable, and it takes list position 0, which is why click positions
		// are shifted by the header count.
		mListView.addHeaderView(header, null, false);

		mListView.setAdapter(adapter);

		mListView.setSelectionAfterHeaderView();

		if (item_menu_name != null) {
			if (mItemMenu != null && mItemMenu.getDescription() != null && !"".equals(mItemMenu.getDescription())) {
				item_menu_name.setText(mItemMenu.getDescription());
			}
		}

		if (garnish_name != null) {
			if (choice != null && choice.getName() != null && !"".equals(choice.getName())) {

				// A choice allowing more than one unit shows its limits in the header; a choice
				// with a max of 1 or less acts as a single pick made by tapping a row.
				if (choice.getMax() > 1) {
					garnish_name.setText(choice.getName() + " - Mínimo:" + choice.getMin() + " / Máximo:"
							+ choice.getMax());
				} else {
					garnish_name.setText(choice.getName());

					// Single choice: tapping a row selects it (positions are offset by the header)
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// With one header, tapping the first option reports position 1 and
							// selects adapter index 0.
							adapter.setSelectedIndex(position - mListView.getHeaderViewsCount());
						}
					});
				}

			}
		}

		Button buttonNext = (Button) v.findViewById(R.id.next);
		buttonNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (verifyChoices()) {
					// Any earlier entry with this choice's code is removed first, so coming back
					// to this page and confirming again replaces the choice instead of adding it
					// twice.
					Iterator<GarnishOrder> iterator = mItemOrder.getChoices().iterator();
					
					while(iterator.hasNext()) {
						GarnishOrder garnishOrder = iterator.next();
						if (garnishOrder.getCode() == choice.getCode()) {
							iterator.remove();
						}
					}
					
					GarnishOrder gOrder = new GarnishOrder();
					gOrder.setCode(choice.getCode());
					gOrder.setName(choice.getName());
					gOrder.setOrder(choice.getOrder());
					// The item list is created on the first pass, and only rows with a quantity
					// above zero are added to it.
					for (GarnishItemOrder gIOrder : garnishList) {
						if (gOrder.getGarnishItens() == null) {
							gOrder.setGarnishItens(new ArrayList<GarnishItemOrder>());
						}
						if (gIOrder.getQty() != null && gIOrder.getQty().intValue() > 0) {
							gOrder.getGarnishItens().add(gIOrder);
						}
					}
					
					mItemOrder.getChoices().add(gOrder);

					Bundle args = new Bundle();
					args.putInt(CHOICE_INDEX, choiceIndex + 1);
					args.putSerializable("ITEM_MENU", mItemMenu);
					args.putSerializable("ITEM_ORDER", mItemOrder);
					
					// After the last choice the flow moves to AddItemFragment: with 3 choices,
					// index 2 gives 3, equal to the size, while index 1 opens another option page
					// for index 2.
					if (mItemMenu.getChoices().size() == choiceIndex + 1) {
						startFragment(ItemOptionFragment.this, AddItemFragment.class, args);
					} else {
						startFragment(ItemOptionFragment.this, ItemOptionFragment.class, args);
					}
					
				}

			}

		});

		return v;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Each entry goes under its own indexed key, matching the loop in onCreate that reads keys
		// until one is missing.
		for (int i = 0; i < garnishList.size(); i++) {
			outState.putSerializable("garnishItemOrderList" + i, garnishList.get(i));
		}

		outState.putSerializable("mItemMenu", mItemMenu);
		outState.putSerializable("mItemOrder", mItemOrder);

		outState.putSerializable("choice", choice);
		outState.putInt("choiceIndex", choiceIndex);
	}

	@Override
	public void onStart() {
		super.onStart();
		TrackingHelper.trackPage(getActivity(), "ListaOpcoes");
	}

	/**
	 * Checks that the selected quantity fits the choice's min/max, showing a message otherwise.
	 */
	private boolean verifyChoices() {
		// count is the total quantity over all rows, not the number of rows picked: two units of
		// one item count as 2.
		int count = 0;

		boolean ok = true;

		for (GarnishItemOrder itemsChoice : garnishList) {
			if (itemsChoice.getQty() != null && itemsChoice.getQty().intValue() > 0) {

				Log.d("Nome Complemento Qty", itemsChoice.getDescription() + " " + itemsChoice.getQty());
				
				count += itemsChoice.getQty().intValue();
				
			}
		}

		int max = choice.getMax();
		int min = choice.getMin();

		// Three cases. A fixed count above one, such as min 2 and max 2, needs exactly 2. A range
		// wider than one step or a minimum above one, such as min 0 and max 3, accepts 0 to 3.
		// Anything else, such as min 1 and max 1, is treated as a single pick that needs a count
		// within min and max.
		if (min > 1 && max == min) {
			if (count != min) {
				ok = false;

				String message = "Você deve escolher exatamente " + max + " item(s).";

				Toast.makeText(getSherlockActivity(), message, Toast.LENGTH_SHORT).show();
			}
		} else {

			if ((max - min) > 1 || min > 1) {
				if (count < min || count > max) {
					ok = false;

					String message = "Você deve escolher entre " + min + " e " + max + " item(s).";

					Toast.makeText(getSherlockActivity(), message, Toast.LENGTH_SHORT).show();
				}
			} else {
				if (count < min || count > max) {
					ok = false;

					String message = "Você deve escolher uma opção para continuar.";

					Toast.makeText(getSherlockActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
		}

		return ok;
	}
}
