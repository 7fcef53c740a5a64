package br.com.solvovia.ifood;

import android.os.Bundle;

/**
 * Tela inicial do fluxo de entrega, aberta pela SplashScreen, pela TogoActivity e pelas
 * notificações: é a tela de endereço de entrega (AddressActivity).
 */
public class Main extends AddressActivity {

	/**
	 * Uma notificação de restaurante ("restaurantId") ou de promoção ("restaurantId,promoId") guarda
	 * os ids na aplicação, como a lista de notificações; a TabbedActivity abre a aba depois do endereço.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String action = getIntent().getStringExtra("action");
		String value = getIntent().getStringExtra("value");
		try {
			if ("restaurant".equals(action)) {
				getAplicacao().setRestaurantId(Long.parseLong(value));
			} else if ("promo".equals(action)) {
				String[] split = value.split(",");
				getAplicacao().setRestaurantId(Long.parseLong(split[0]));
				getAplicacao().setPromoId(Long.parseLong(split[1]));
			}
		} catch (Exception e) {}
	}
}
