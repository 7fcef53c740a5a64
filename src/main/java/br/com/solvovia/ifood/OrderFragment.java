/*
 * Shows a fixed list of sort options inside a TabbedFilterActivity and reports the chosen sort
 * code back to that activity. The labels in filter and the codes in sortNumber are parallel lists,
 * so the row at position i stands for the code at index i. When the view is built, the activity's
 * current sort decides which row starts checked. A row tap updates the adapter's selection and
 * then sends the checked code to the activity. The Apply button asks the activity to apply the
 * filter.
 */
package br.com.solvovia.ifood;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.com.solvovia.ifood.adapter.FilterAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderFragment extends BaseFragment {

	FilterAdapter adapter;
	ListView mFilterList;
	Button mBtnApply;
	LinearLayout mLinearLayout;
	ProgressBar mProgressBar;

	/**
	 * Display labels in row order. They must stay the same length and order as sortNumber, because
	 * both lists are read by the same index.
	 */
	List<String> filter = Arrays.asList("Relevância", "Ordem alfabética",
			"Avaliações", "Distância", "Tempo de entrega", "Preço");

	/**
	 * Sort codes paired by index with filter. For example, "Distância" at index 3 maps to code 14.
	 */
	List<Integer> sortNumber = Arrays.asList(0, 2, 11, 14, 10, 4);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		final View v = inflater.inflate(R.layout.filter_layout, container,
				false);

		mFilterList = (ListView) v.findViewById(R.id.filter_list);
		mBtnApply = (Button) v.findViewById(R.id.filter_apply);
		mBtnApply.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((TabbedFilterActivity) getActivity()).applyFilter();
			}
		});

		mLinearLayout = (LinearLayout) v.findViewById(R.id.linear_layout);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);

		Integer sort = ((TabbedFilterActivity) getActivity()).getSort();

		// The list is filled with false first so that set(i, ...) has a slot at every index. If
		// the current sort is null or matches no code, no row starts checked.
		List<Boolean> checked = new ArrayList<Boolean>(filter.size());
		for (int i = 0; i < filter.size(); i++) {
			checked.add(false);
		}
		for (int i = 0; i < filter.size(); i++) {
			checked.set(i, sortNumber.get(i) == sort);
		}

		adapter = new FilterAdapter(getActivity(), filter, false, checked);
		mFilterList.setAdapter(adapter);
		mFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's checked list must be updated before it is read below. Every
				// checked row's code is sent to the activity, and the last one sent wins.
				adapter.setSelectedItem(position);
				adapter.notifyDataSetChanged();
				List<Boolean> checked = adapter.getChecked();
				for (int i = 0; i < checked.size(); i++) {
					if (checked.get(i)) {
						((TabbedFilterActivity) getActivity())
								.setSort(sortNumber.get(i));
					}
				}
			}
		});

		// The options are local, so there is nothing to load: the list is shown and the progress
		// bar hidden right away.
		mLinearLayout.setVisibility(View.VISIBLE);
		mFilterList.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);

		return v;
	}
}
