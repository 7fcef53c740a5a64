/*
 * Binds promotional menu items to rows that show the dish image, dish name, restaurant name and
 * cuisine, open or closed status, and the original and promotional prices. Rows are reused through
 * a ViewHolder kept in the view tag. The order button stores the restaurant id and the item code
 * as the promo id in the host TabbedActivity's application object, then switches to the restaurant
 * tab. The context must therefore be a TabbedActivity.
 */
package br.com.solvovia.ifood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.TabbedActivity;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.model.restaurant.PromoItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.List;

public class PromoAdapter extends ArrayAdapter<PromoItem> {

	public PromoAdapter(Context context, List<PromoItem> objects) {
		super(context, 0, objects);
	}
	
	/**
	 * Holds the row's child views once, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
	    ImageView produto_imagem;
	    TextView produdo_nome;
	    TextView restaurante_nome;
	    TextView restaurante_tipo;
	    ImageView restaurant_status_img;
	    TextView restaurante_status;
	    TextView preco_de;
	    TextView preco_por;
	    Button btn_pedir;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		ViewHolder holder;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.promo_row, null);
			holder = new ViewHolder();
						
			holder.produto_imagem = (ImageView)v.findViewById(R.id.produto_imagem);
			holder.produdo_nome = (TextView)v.findViewById(R.id.produdo_nome);
			holder.restaurante_nome = (TextView) v.findViewById(R.id.restaurante_nome);
			holder.restaurante_tipo = (TextView)v.findViewById(R.id.restaurante_tipo);
			holder.restaurant_status_img = (ImageView) v.findViewById(R.id.restaurant_status_img);
			holder.restaurante_status = (TextView)v.findViewById(R.id.restaurante_status);
			holder.preco_de = (TextView)v.findViewById(R.id.preco_de);
			holder.preco_por = (TextView)v.findViewById(R.id.preco_por);
			holder.btn_pedir = (Button)v.findViewById(R.id.btn_pedir);

			
			v.setTag(holder);
		} else {
		    holder = (ViewHolder) v.getTag();
		}
		
		final PromoItem promo = getItem(position);
	
		// Cleared so a recycled row shows no old dish while the new image loads, or if building
		// its URL fails.
		holder.produto_imagem.setImageBitmap(null);
		// Each slash-separated segment of the logo path is URL-encoded on its own, so the slashes
		// stay path separators. URLEncoder turns spaces into "+", which the replace calls change
		// to "%20"; for example, "a b/c.jpg" yields ".../pratos/a%20b/c.jpg".
		try{
			String logo = "http://static.miretec.com.br/imagens/ce/pratos";
			String[] split = promo.getItemMenu().getLogoUrl().split("/");
			for(String segment : split){
				logo += "/" + URLEncoder.encode(segment, "UTF-8").replace(" ", "%20").replace("+", "%20");
			}
			ImageLoader.getInstance().displayImage(logo, holder.produto_imagem);
		}catch (Exception e) {
			e.printStackTrace();
		}
		 
		 holder.produdo_nome.setText(promo.getItemMenu().getDescription());
		 holder.restaurante_nome.setText(promo.getRestaurant().getName());
		 holder.restaurante_tipo.setText(promo.getRestaurant().getMainFoodType().getName());
		 if(promo.getRestaurant().getClosed()){
			 holder.restaurante_status.setText(R.string.closed);
			 holder.restaurant_status_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_circular_status_red));
		 }else{
			 holder.restaurante_status.setText(R.string.opened);
			 holder.restaurant_status_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_circular_status_green));
		 }
		 
		 // Shows the original unit price as "de <price> por:", with the promotional price in the
		 // next field.
		 holder.preco_de.setText("de " + StringUtils.formatCurrency(promo.getItemMenu().getUnitOriginalPrice()) + " por:");  
		 // A missing promotional price is shown as zero in the currency format, not left blank.
		 if(promo.getItemMenu().getUnitPrice() == null){
			 holder.preco_por.setText(StringUtils.formatCurrency(BigDecimal.ZERO)); 
		 }else{
			 holder.preco_por.setText(StringUtils.formatCurrency(promo.getItemMenu().getUnitPrice())); 
		 }
		 
		 
		holder.btn_pedir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pedir();
			}
			
			// getCode must parse as a decimal long; Long.parseLong throws NumberFormatException
			// otherwise, before the tab switch.
			private void pedir(){
				
				((TabbedActivity) getContext()).getAplicacao().setRestaurantId(promo.getRestaurant().getRestaurantId().longValue());
				((TabbedActivity) getContext()).getAplicacao().setPromoId(Long.parseLong(promo.getItemMenu().getCode()));
				((TabbedActivity) getContext()).goToRestaurantTab();
				
			}
		});	
		
		return v;
	}

}
