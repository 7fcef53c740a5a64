/*
 * Entry screen shown without the action bar, offering two buttons. One opens the takeout
 * restaurant list and the other opens the main delivery flow.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.solvovia.ifood.utils.TrackingHelper;

public class TogoActivity extends BaseActivity {

	private Button mButtonDelivery;
	private Button mButtonTogo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
		setContentView(R.layout.activity_togo);
		
		mButtonTogo = (Button) findViewById(R.id.togo);
		mButtonTogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TogoActivity.this, TogoListActivity.class));
			}
		});
		
		mButtonDelivery = (Button) findViewById(R.id.delivery);
		mButtonDelivery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TogoActivity.this, Main.class));
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not just on creation, so coming back from either destination
		// records the page view again.
		TrackingHelper.trackPage(this, "MainToGo");
	}
}
