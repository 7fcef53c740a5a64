/*
 * Tells the user that an order's confirmation state is unknown and lets them call the restaurant.
 * Logo name, order number, phone and name all come from intent extras read once in onCreate, and
 * the call button reuses the same phone extra.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderErrorActivity extends BaseActivity {

	ImageView mRestaurantLogo;
	TextView mRestaurantName;
	TextView mRestaurantPhone;
	TextView mDescription;
	Button mCall;
	
	String logoUrl;
	String orderNumber;
	String restaurantPhone;
	String restaurantName;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.order_error);
	    
	    logoUrl = getIntent().getStringExtra("logoUrl");
	    orderNumber = getIntent().getStringExtra("orderNumber");
	    restaurantPhone = getIntent().getStringExtra("restaurantPhone");
	    restaurantName = getIntent().getStringExtra("restaurantName");
	    
	    mRestaurantLogo = (ImageView)findViewById(R.id.restaurant_logo);
	    mRestaurantName =(TextView) findViewById(R.id.restaurant_name);
	    mDescription = (TextView)findViewById(R.id.error_descr);
	    mRestaurantPhone = (TextView) findViewById(R.id.restaurant_phone);
	    mRestaurantName.setText(restaurantName);
	    if(restaurantPhone!=null)
	    	mRestaurantPhone.setText(restaurantPhone.substring(0, 4)+"-"+restaurantPhone.substring(4));
	    
	    // Only the last four characters of the order number are shown, in red, so "123456" gives
	    // "#3456"; orderNumber must be present and at least four characters long.
	    mDescription.setText(Html.fromHtml("Não sabemos se o seu pedido <font color='red'>#"+orderNumber.substring(orderNumber.length()-4)+"</font> foi<br>" +
	    		"confirmado =/<br>Por favor, ligue para o restaurante para<br>confirmar o status do seu pedido"),TextView.BufferType.SPANNABLE);
	    
	    String logoStr = "http://static.miretec.com.br/imagens/ce/logosgde/"+logoUrl;
	    ImageLoader.getInstance().displayImage(logoStr, mRestaurantLogo);
	    
	    mCall = (Button)findViewById(R.id.call);
	    mCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Strips hyphens, spaces and parentheses, so "(11) 1234-5678" dials 1112345678;
				// this needs the restaurantPhone extra to be non-null.
				String url = "tel:"+restaurantPhone.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
				Intent intent = new Intent( Intent.ACTION_CALL, Uri.parse( url ) );
				OrderErrorActivity.this.startActivity( intent );
			}
		});
	}
}
