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

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.restaurant.Cuisine;
import com.miretec.webservice.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter tab listing the cuisines for the order's location; selected codes are pushed to
 * TabbedFilterActivity on every tap.
 */
public class CuisineFragment extends BaseFragment {

    /**
     * ListView containing the options on type of cuisine.
     */
	ListView mFilterList;

    /**
     * Button to apply the filter selection.
     */
    Button mBtnApply;

    /**
     * Spinning wheel while loading filters.
     */
    ProgressBar mProgressBar;

    /**
     * Layout containing the filter list.
     */
    LinearLayout mLinearLayout;

    /**
     * Available cuisines to choose.
     */
    List<Cuisine> cuisines;


    /**
     * Adapter for filter list.
     */
    FilterAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // On restore the list is rebuilt from keys "cuisines0", "cuisines1", … until the first
        // missing key, and no request is made. State saved before the cuisines came back holds
        // none of them, so the request is sent again.
        if(savedInstanceState != null && savedInstanceState.getSerializable("cuisines0") != null){

            int i = 0;
            cuisines = new ArrayList<Cuisine>();
            Cuisine cuisine;

            while ((cuisine = ((Cuisine)savedInstanceState.getSerializable("cuisines"+i)))!=null){
                cuisines.add(cuisine);
                i++;
            }

            return;
        }

        // Requires the order to have an address with a location.
        final Request request = agent.cuisines(aplicacao.getOrder().getAddress().getLocation().getLocationId());

        request.setOnRequestListener(new RequestListener() {

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(JSONResponse jsonResponse) {
            }

            @Override
            public void onAlert(String title, String message) {
                ((BaseActivity)getActivity()).onAlert(title, message, request);
            }
        });

        request.setOnResponseListener(new ResponseListener() {

            @Override
            public void onResponse(final JSONResponse jsonResponse) {

                // The response is processed off the main thread. cuisinesList posts its view
                // changes back with runOnUiThread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        cuisinesList(jsonResponse);
                    }
                }).start();
            }
        });

        request.execute();
	}

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // The key format must match the read loop in onCreate: one entry per index, starting at 0.
        // Nothing is saved while the cuisines have not come back yet.
        if(cuisines != null)
            for(int i=0; i<cuisines.size(); i++)
                outState.putSerializable("cuisines"+i, cuisines.get(i));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.filter_layout, container, false);

        mFilterList = (ListView)v.findViewById(R.id.filter_list);
        mBtnApply = (Button)v.findViewById(R.id.filter_apply);
        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TabbedFilterActivity)getActivity()).applyFilter();
            }
        });
        mProgressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        mLinearLayout = (LinearLayout)v.findViewById(R.id.linear_layout);


        mFilterList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes in checked line up with cuisines because the adapter was built from
                // cuisines in the same order.
                adapter.setSelectedItem(position);
                adapter.notifyDataSetChanged();

                List<Boolean> checked = adapter.getChecked();

                ArrayList<String> ret = new ArrayList<String>();
                for(int i=0; i<cuisines.size(); i++){
                    if(checked.get(i))
                        ret.add(cuisines.get(i).getCode());
                }
                //A tela principal deve receber a nova opção de culinária aplicada
                ((TabbedFilterActivity)getActivity()).setCuisines(ret);
            }
        });

        // Restored cuisines are shown at once; otherwise cuisinesList fills the list when they arrive.
        if(cuisines != null){
            List<String> cuisineCodes = ((TabbedFilterActivity)getActivity()).getCuisines();
            List<Boolean> checked = new ArrayList<Boolean>(cuisines.size());
            List<String> cuisinesName = new ArrayList<String>();
            for(int i=0; i<cuisines.size(); i++){
                cuisinesName.add(cuisines.get(i).getName());
                checked.add(cuisineCodes!=null ? cuisineCodes.contains(cuisines.get(i).getCode()) : false);
            }
            adapter = new FilterAdapter(getActivity(), cuisinesName, true, checked);
            mFilterList.setAdapter(adapter);

            mLinearLayout.setVisibility(View.VISIBLE);
            mFilterList.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }

        return v;
    }

	private void cuisinesList(JSONResponse resp){

        // The fragment may have been detached before the background thread runs, and getActivity
        // would then be null. It is read once, as the fragment can be detached while this runs.
        final TabbedFilterActivity activity = (TabbedFilterActivity)getActivity();
        if(activity != null){

            if (resp.getCode().equals("00")) {


                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mLinearLayout.setVisibility(View.VISIBLE);
                        mFilterList.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                });


                cuisines = JSONUtils.getDataListKey("cuisines", Cuisine.class, resp.getData());
                List<String> cuisineCodes = activity.getCuisines();

                // Filled with false first because a new ArrayList has size 0, and set(i) would
                // throw.
                List<Boolean> checked = new ArrayList<Boolean>(cuisines.size());
                List<String> cuisinesName = new ArrayList<String>();

                int i;
                for(i=0;i<cuisines.size();i++){
                    checked.add(false);
                }
                for(i=0; i<cuisines.size(); i++){


                    cuisinesName.add(cuisines.get(i).getName());

                    // Pre-checks cuisines whose code the activity already holds; a null list
                    // leaves all unchecked.
                    checked.set(i, cuisineCodes!=null ? cuisineCodes.contains(cuisines.get(i).getCode()) : false);
                }

                // Built on the background thread but attached to the ListView only on the UI
                // thread.
                adapter = new FilterAdapter(activity, cuisinesName, true, checked);

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        mFilterList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
	}
}
