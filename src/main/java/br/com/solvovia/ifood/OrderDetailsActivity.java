/*
 * Shows one placed order: a restaurant header, the item list, and a footer with fee, total,
 * number, timing, payment and delivery address, all taken from the first restaurant order. The
 * Order comes from the saved state when restoring, otherwise from the intent extra, and is written
 * back on save so it survives recreation. When the restaurant has a phone and the device can place
 * calls, the call button first starts a background form post about the contact, then dials the
 * number. md5 produces the hex hash that signs that post.
 */
package br.com.solvovia.ifood;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.solvovia.ifood.adapter.ItemOrderDetailAdapter;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.model.order.Order;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class OrderDetailsActivity extends BaseActivity {

	ListView mListItens;
	
	TextView mRestaurantName;
	TextView mRestaurantPhone;
	ImageView mRestaurantLogo;
	
	TextView mOrderAddress;
	TextView mOrderNumber;
	TextView mDeliveryFee;
	TextView mOrderTotal;
	TextView mPaymentType;
	TextView mEstimatedDeliveryTime;
	TextView mOrderTime;
	
	ViewGroup mActionContainer;
	Button mButtonCall;
	
	private Order order;
	ItemOrderDetailAdapter mItemOrderDetailsAdapter;
	/**
	 * Parses both the order time and the estimated delivery time, which share this 14-digit
	 * year-to-second layout.
	 */
	private SimpleDateFormat spdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);
		// A restored Bundle wins over the intent, so the order written in onSaveInstanceState is
		// reused after recreation.
		if(savedInstanceState!= null){
			order = (Order)savedInstanceState.getSerializable("order");
		}else{
			Intent intent = getIntent();
			if(intent!=null)
				order = (Order)intent.getSerializableExtra("order");
			else 
				order = null;
		}
		
		// With no order the alert cannot be cancelled and the method returns before any view
		// lookup; the only way out is the button, which finishes the activity.
		if(order == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Erro")
			       .setCancelable(false)
			       .setTitle(R.string.fail)
			       .setNeutralButton("Voltar", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			                OrderDetailsActivity.this.finish();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
			return;
		}
		
		ViewGroup listHeader = (ViewGroup)getLayoutInflater().inflate(R.layout.order_details_list_header, null);
		ViewGroup listFooter = (ViewGroup)getLayoutInflater().inflate(R.layout.order_details_list_footer, null);
		
		mRestaurantLogo	=	(ImageView) listHeader.findViewById(R.id.restaurant_logo);
		mRestaurantName	= 	(TextView)	listHeader.findViewById(R.id.restaurant_name);
		mRestaurantPhone=	(TextView)	listHeader.findViewById(R.id.restaurant_phone);
		mListItens		=	(ListView)	findViewById(R.id.order_details);
		
		// Header and footer are passed as not selectable and are added before setAdapter, which
		// older ListView versions require.
		mListItens.addHeaderView(listHeader, null, false);
		mListItens.addFooterView(listFooter, null, false);
		
		mDeliveryFee 	=	(TextView)  	listFooter.findViewById(R.id.delivery_fee);
		mOrderTotal 	=	(TextView)  	listFooter.findViewById(R.id.total);
		mOrderNumber 	=	(TextView)		listFooter.findViewById(R.id.details_dados_pedido);
		mEstimatedDeliveryTime = (TextView)	listFooter.findViewById(R.id.details_estimativa_entrega);
		mOrderTime		=	(TextView) 		listFooter.findViewById(R.id.details_hora_pedido);
		mPaymentType 	= 	(TextView)		listFooter.findViewById(R.id.details_forma_pagamento );
		mOrderAddress	=	(TextView)		listFooter.findViewById(R.id.delivery_address);
		
		mActionContainer	= 	(ViewGroup) 	findViewById(R.id.action_container);
		mButtonCall			=	(Button) 		findViewById(R.id.btn_action);
		
		// Only the first restaurant order is used here and below; an empty or null logo name falls
		// back to the bundled placeholder image.
		if(order.getRestaurantOrder().get(0).getRestaurant().getLogoUrl() != null && 
				!order.getRestaurantOrder().get(0).getRestaurant().getLogoUrl().equals("") ){
			ImageLoader.getInstance().displayImage("http://static.miretec.com.br/imagens/ce/logosgde/"+order.getRestaurantOrder().get(0).getRestaurant().getLogoUrl(), mRestaurantLogo);
		}else{
			mRestaurantLogo.setImageResource(R.drawable.restaurantedetalhes_semimagem);
		}
		mRestaurantName.setText(order.getRestaurantOrder().get(0).getRestaurant().getName());
		mRestaurantPhone.setText(order.getRestaurantOrder().get(0).getRestaurant().getPhoneIf());			
		mDeliveryFee.setText("entrega "+StringUtils.formatCurrency(Double.valueOf(order.getDeliveryFee().doubleValue())));
		
		mOrderTotal.setText(StringUtils.formatCurrency(Double.valueOf(order.getTotalOrder().doubleValue())));
		
		DecimalFormat dfOrder = new DecimalFormat("0000");
		// Keeps the last four digits, zero-padded: 123456 shows "#3456" and 42 shows "#0042".
		mOrderNumber.setText("#"+dfOrder.format(order.getNumber().longValue()%10000));
		
		
		// Both timestamps are needed. If the estimated delivery is 45 minutes after the order, the
		// difference is 2,700,000 ms, which divided by 60000 is 45, and the text reads "45-60
		// min."; a parse failure hides the field instead.
		if(order.getEstimatedDeliveryTime()!=null && order.getTime()!=null){
			String deliveryDateStr = String.valueOf(order.getEstimatedDeliveryTime().longValue());
		
			try {
				Date dateEstimatedDelivery = spdf.parse(deliveryDateStr);
				Date dateOrder =	spdf.parse(order.getTime());
				long timeLeft = (dateEstimatedDelivery.getTime()-dateOrder.getTime())/60000;
				long timeLeftExtra = timeLeft+15;
				mEstimatedDeliveryTime.setText(""+ timeLeft+"-"+timeLeftExtra+" min.");
			} catch (ParseException e) {
				e.printStackTrace();
				mEstimatedDeliveryTime.setVisibility(View.GONE);
			}
		}
		
		// Reuses the order timestamp and shows only its hour and minute, hiding the field if it
		// does not parse.
		if(order.getTime()!=null){
			Date dateOrder;
			try {
				dateOrder = spdf.parse(order.getTime());
				SimpleDateFormat	hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				mOrderTime.setText(hourMinuteFormat.format(dateOrder));
			} catch (ParseException e) {
				e.printStackTrace();
				mOrderTime.setVisibility(View.GONE);
			}
			
		}
		
		// Only the first payment is shown. With no payments the field becomes INVISIBLE, so it
		// keeps its space in the layout.
		if (order.getPayment()!=null && order.getPayment().size()>0){
			if(order.getPayment().get(0).getPaymentOption().getCode().equals("DIN")){
				// For cash ("DIN"), a non-zero change amount is shown with two decimals in the
				// default locale's format; null or zero change shows just "Dinheiro".
				if(order.getPayment().get(0).getChange()!= null && order.getPayment().get(0).getChange().signum()!=0){
					DecimalFormat df = new DecimalFormat("0.00");
					mPaymentType.setText("Dinheiro (troco p/ R$ "+ df.format(order.getPayment().get(0).getChange())+")");
				}else{
					mPaymentType.setText("Dinheiro");
				}

			}else{
				mPaymentType.setText(order.getPayment().get(0).getPaymentOption().getPaymentType().getDescription());
			}
		}else{
			mPaymentType.setVisibility(View.INVISIBLE);
		}
		
		if(order.getAddress()!=null &&  order.getAddress().getLocation()!=null && order.getAddress().getLocation().getAddress()!= null){
			// The first line is the street, plus ", number" unless the location requires a
			// complement; the complement, when present, is put in front of the district on the
			// second line.
			String address = StringUtils.capitalizeSentences(order.getAddress().getLocation().getAddress()) + (order.getAddress().getLocation().getRequireCompl() ? "" : ", " + order.getAddress().getStreetNumber());
			
			String line2 = StringUtils.capitalizeSentences(order.getAddress().getLocation().getDistrict());

			if (order.getAddress().getCompl() != null) {
				line2 = StringUtils.capitalizeSentences(order.getAddress().getCompl()) + " - " + line2;
			}

			address = address + "\n" + line2;
			// CEP padded to 8 digits and formatted as 00000-000
			String cep = order.getAddress().getLocation().getZipCode().toString();
			// The zip code is numeric, so leading zeros are lost; 1310100 is padded to "01310100"
			// and becomes "01310-100".
			while(cep.length() < 8) {
				cep = "0" + cep;
			}
			cep = cep.substring(0,5)+"-"+cep.substring(5);

			address	=	address + "\n" +cep + " - " + StringUtils.capitalizeSentences(order.getAddress().getLocation().getCity()); 

			mOrderAddress.setText(address);
		}else{
			mOrderAddress.setVisibility(View.INVISIBLE);
		}
		
		
		
		// The call button is wired only when a phone exists and the device reports a phone type;
		// otherwise the whole action container is hidden.
		if(order.getRestaurantOrder().get(0).getRestaurant().getPhoneIf() != null){
			TelephonyManager telMgr =	(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			
			if(telMgr.getPhoneType()!= TelephonyManager.PHONE_TYPE_NONE){
				mButtonCall.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The background post is started before dialing and does not wait for its
						// response.
						new BuscaTelefoneFornecedorTask().execute();
						TelephonyManager telMgr =	(TelephonyManager)getSystemService(TELEPHONY_SERVICE);	
						
						if(telMgr.getPhoneType()!= TelephonyManager.PHONE_TYPE_NONE){
							Intent intent = new Intent(Intent.ACTION_CALL);
							// Strips hyphens, spaces and parentheses, so "(11) 1234-5678" dials
							// 1112345678.
							intent.setData(Uri.parse("tel:"+order.getRestaurantOrder().get(0).getRestaurant().getPhoneIf().replace("-","").replace(" ","").replace("(","").replace(")","")));
							
							startActivity(intent);
						}
						}
				});
			}else{
				mActionContainer.setVisibility(View.GONE);
			}
		}else{
			mActionContainer.setVisibility(View.GONE);
		}
		
		
		mItemOrderDetailsAdapter = new ItemOrderDetailAdapter(this, order.getRestaurantOrder().get(0).getItens());
		
		
		mListItens.setAdapter(mItemOrderDetailsAdapter);
		
	}
	@Override
	public void onSaveInstanceState(Bundle  outState) {
		super.onSaveInstanceState(outState);
		// Stores the whole Order so onCreate can restore it without the intent.
		outState.putSerializable("order", order);
		
	}
	
	// Posts the user, address and restaurant of the call to buscaTelefoneFornecedor.ajax
	class BuscaTelefoneFornecedorTask extends AsyncTask<Void, Void,Void>{

		@Override
		protected Void doInBackground(Void... param) {
			HttpClient httpclient = new DefaultHttpClient();
			
			HttpPost httppost = new HttpPost("https://www.miretec.com.br/buscaTelefoneFornecedor.ajax");
			String email = getAplicacao().user().get("LoggedUserEmail");
			String cepId;
			// cep_id falls back to the address id when the location has no id, and is left out
			// without an address.
			if(order.getAddress() == null){
				cepId = null;
			} else if(order.getAddress().getLocation() == null || order.getAddress().getLocation().getLocationId() == null){
				cepId = String.valueOf(order.getAddress().getAddressId());
			} else {
				cepId = order.getAddress().getLocation().getLocationId().toString();
			}
			// String.valueOf turns a null restaurant id into the text "null", so frn_id is always
			// sent.
			String frnId = String.valueOf(order.getRestaurantOrder().get(0).getRestaurant().getRestaurantId());
			try {
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				// Email and cep_id are posted only when present, but both still enter the hash as
				// empty strings.
				if(email != null) {
					nameValuePairs.add(new BasicNameValuePair("email", email));
				}
				if(cepId != null) {
					
					nameValuePairs.add(new BasicNameValuePair("cep_id", cepId));
				}
				nameValuePairs.add(new BasicNameValuePair("frn_id", frnId));
				
				
				// Today's date in the default time zone, as ddMMyyyy, ties the hash to the day the
				// request is sent.
				Calendar currentDate = Calendar.getInstance();
				SimpleDateFormat formatter=  new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
				String dateNow = formatter.format(currentDate.getTime());
				
				if(cepId == null){
					cepId ="";
				}
				if(email == null) {
					email = "";
				}
				// "ts" is the MD5 of the sent fields joined with today's date
				String ts=cepId.concat(email).concat(dateNow).concat(frnId);
				
				nameValuePairs.add(new BasicNameValuePair("ts",md5(ts) ));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// The response is discarded, and protocol and IO errors are swallowed, so a failed
				// post never affects the call.
				httpclient.execute(httppost);
				
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			
			return null;
		}
		
	}
	
	/**
	 * Returns null for null input or when MD5 is unavailable; otherwise the hex digest of the
	 * string's default-charset bytes.
	 */
	public static String md5(String input) {
		String md5 = null;

		if (input == null)
			return null;

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input.getBytes(), 0, input.length());
			// The signum 1 makes the digest a positive number; toString(16) writes no leading
			// zeros, so the hex can be shorter than 32 characters.
			md5 = new BigInteger(1, digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5;
	}
	
	
}
