/*
 * Shows one restaurant's details from a Restaurant passed as the "restaurant" extra of the
 * launching intent. onCreate inflates the layout and looks up every view into fields before it
 * calls loadInfo. loadInfo reads mRestaurant and fills in the logo, name, food types, address,
 * open status, rating, weekly hours and payment options. A tap on the details container closes the
 * screen.
 */
package br.com.solvovia.ifood;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.model.restaurant.FoodType;
import com.miretec.webservice.model.restaurant.PaymentOption;
import com.miretec.webservice.model.restaurant.PaymentType;
import com.miretec.webservice.model.restaurant.Restaurant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RestaurantActivity extends Activity implements View.OnClickListener {

	Restaurant mRestaurant;
	
	LinearLayout mLayoutContainer;
	ImageView mLogo;
	TextView mName; 
	TextView mFoodType;
	ImageView mEvaluationIcon;
	TextView mEvaluation;
	ImageView mStatusImage;
	TextView mStatusText;
	TextView mAddress;
	TextView mTimes;
	LinearLayout mLayoutPaymentTypes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_restaurant_detail);
		
		// loadInfo dereferences mRestaurant directly, so the caller must put a Restaurant under
		// this key.
		mRestaurant = (Restaurant) getIntent().getSerializableExtra("restaurant");
		
		mLayoutContainer = (LinearLayout) findViewById(R.id.details);
		// Registers this activity as the listener, so any tap on the container reaches onClick,
		// which finishes the screen.
		mLayoutContainer.setOnClickListener(this);
		mLogo = (ImageView) findViewById(R.id.logo);
		mName = (TextView) findViewById(R.id.name);
		mFoodType = (TextView) findViewById(R.id.foodType);
		mEvaluationIcon = (ImageView) findViewById(R.id.pop_img);
		mEvaluation = (TextView) findViewById(R.id.pop_txt);
		mStatusImage = (ImageView) findViewById(R.id.status_img);
		mStatusText = (TextView) findViewById(R.id.status_txt);
		mAddress = (TextView) findViewById(R.id.address);
		mTimes = (TextView) findViewById(R.id.horario);
		mLayoutPaymentTypes = (LinearLayout) findViewById(R.id.formas_pagamento);
		
		loadInfo();
	}
	
	public void loadInfo() {
		// The launcher icon is set first so it stays as the placeholder when no logo name is
		// given, and until the image loader replaces it.
		mLogo.setImageResource(R.drawable.ic_launcher);
		String logoStr = null;
		if (mRestaurant.getLogoUrl() != null && !mRestaurant.getLogoUrl().equals(""))
			logoStr = "http://static.example/imagens/ce/logosgde/" + mRestaurant.getLogoUrl();
		if (logoStr != null && !logoStr.equals("")) ImageLoader.getInstance().displayImage(logoStr, mLogo);
		
		mName.setText(mRestaurant.getName());
		
		String foodTypes = "";
		if (mRestaurant.getFoodTypes() != null && mRestaurant.getFoodTypes().size() > 0) {
			for (FoodType foodType: mRestaurant.getFoodTypes()) {
				foodTypes += foodType.getName();
				// Compares by reference against the list's last element, so ",\n" follows every
				// name except the final one; e.g. [Pizza, Sushi] gives "Pizza,\nSushi".
				if (mRestaurant.getFoodTypes().get(mRestaurant.getFoodTypes().size() - 1) != foodType)
					foodTypes += ",\n";
			}
			// With a null or empty list, the food type text is left as the layout set it.
			mFoodType.setText(foodTypes);
		}
		
		// Builds two lines: street, number and district on the first, then city, state and postal
		// code on the second, with district and city passed through
		// StringUtils.capitalizeSentences; address and location must be non-null.
		mAddress.setText(
				mRestaurant.getAddress().getLocation().getAddress() + ", "
				+ mRestaurant.getAddress().getStreetNumber() + " - "
				+ StringUtils.capitalizeSentences(mRestaurant.getAddress().getLocation().getDistrict()) + "\n"
				+ StringUtils.capitalizeSentences(mRestaurant.getAddress().getLocation().getCity()) + " - "
				+ mRestaurant.getAddress().getLocation().getState() + " - CEP "
				+ mRestaurant.getAddress().getLocation().getZipCode()
				);
		
		// A null closed flag counts as open.
		if (mRestaurant.getClosed() != null && mRestaurant.getClosed()) {
			mStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_circular_status_red));
			mStatusText.setText("Fechado");
		} else {
			mStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_circular_status_green));
			mStatusText.setText("Aberto");
		}
		
		if (mRestaurant.getEvaluation() != null) {
			// Rounds to the nearest whole number; e.g. 87.5 becomes 88 and shows "88%". Without a
			// rating, both icon and text are hidden instead of left empty.
			mEvaluation.setText(Math.round(mRestaurant.getEvaluation().doubleValue()) + "%");
		} else {
			mEvaluationIcon.setVisibility(View.GONE);
			mEvaluation.setVisibility(View.GONE);
		}

		// Keyed by the day-of-week string; entries missing the day, opening or closing time are
		// skipped, and a later entry for the same day replaces an earlier one.
		HashMap<String, String> horarios = new HashMap<String, String>();
		if (mRestaurant.getOpeningHours() != null) {
			// Formats the epoch milliseconds of each Date as 24-hour HH:mm in the device's default
			// time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			for (int i=0; i<mRestaurant.getOpeningHours().size(); i++) {
				String hora = "";
				if (mRestaurant.getOpeningHours().get(i) != null 
						&& mRestaurant.getOpeningHours().get(i).getDayOfWeek() != null
						&& mRestaurant.getOpeningHours().get(i).getOpeningTime() != null
						&& mRestaurant.getOpeningHours().get(i).getClosingTime() != null) {
					
					hora += StringUtils.capitalizeWords(mRestaurant.getOpeningHours().get(i).getDayOfWeek()) + " das ";
					hora += sdf.format(
								Long.valueOf(mRestaurant.getOpeningHours().get(i).getOpeningTime().getTime())
							);
					hora += " às ";
					hora += sdf.format(
								Long.valueOf(mRestaurant.getOpeningHours().get(i).getClosingTime().getTime())
							);
					
					horarios.put(mRestaurant.getOpeningHours().get(i).getDayOfWeek(), hora);
				}
			}
			// Reached when the list is empty or every entry was skipped; a null opening-hours list
			// leaves mTimes untouched.
			if (horarios.size() == 0) {
				TextView horarioText = mTimes;
				horarioText.setText("Dia a dia 08:00 às 20");
				horarioText.setTextColor(getResources().getColor(R.color.list_text_subtitle));
			} else {
				// Lists the opening hours in order from Sunday to Saturday
				Map<Integer, String> dayHash = new HashMap<Integer, String>();
				dayHash.put(1, "DOM");
				dayHash.put(2, "SEG");
				dayHash.put(3, "TER");
				dayHash.put(4, "QUA");
				dayHash.put(5, "QUI");
				dayHash.put(6, "SEX");
				dayHash.put(7, "SAB");
				
				String times = "";
				// Only keys that exactly match one of the seven abbreviations are shown; any other
				// day string stored in horarios is never displayed.
				for (int i=1; i<=7; i++) {
					if (horarios.get(dayHash.get(i)) != null) {
						times += horarios.get(dayHash.get(i));
						if (i != 7) times += "\n";
					}
				}
				
				mTimes.setText(times);
			}
		}

		// Adds one centered TextView per option across all payment types, appended after any
		// children the container already holds.
		if (mRestaurant.getPaymentTypes() != null) {
			for (PaymentType pt : mRestaurant.getPaymentTypes()) {
				if (pt.getPaymentOptions() != null) {
					for (PaymentOption po : pt.getPaymentOptions()) {
						TextView forma = new TextView(this);
						forma.setText(po.getDescription());
						forma.setTextColor(getResources().getColor(R.color.list_text_subtitle));
						forma.setGravity(Gravity.CENTER);
						mLayoutPaymentTypes.addView(forma);
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}
	
}
