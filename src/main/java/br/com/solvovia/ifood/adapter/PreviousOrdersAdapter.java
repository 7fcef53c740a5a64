/*
 * Fills each list row with one past order, taken from the order's first restaurant order only. Row
 * views are inflated once and their children cached in a ViewHolder stored in the view tag, so
 * recycled rows skip the lookups. Each binding also inflates a fresh child row per ordered item.
 * Two buttons compare the order's delivery address with the current order kept by the host
 * PreviousOrdersActivity's application object. If the addresses match, the past order replaces the
 * current one and the cart tab opens; if not, a one-button alert is shown. The adapter's context
 * must be that activity, because the click handlers cast it.
 */
package br.com.solvovia.ifood.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ifood.PreviousOrdersActivity;
import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.model.order.GarnishItemOrder;
import com.miretec.webservice.model.order.GarnishOrder;
import com.miretec.webservice.model.order.ItemOrder;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.restaurant.Restaurant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PreviousOrdersAdapter extends ArrayAdapter<Order> {

	/**
	 * Resource id 0 is passed because getView below inflates its own layout and never uses the
	 * inherited one.
	 */
	public PreviousOrdersAdapter(Context context, List<Order> objects) {
		super(context, 0, objects);
	}
	
	/**
	 * Caches the row's child views after the first findViewById calls, so a recycled row only
	 * rebinds its data.
	 */
	private static class ViewHolder {
	    ImageView restauranteImagem;
	    TextView restauranteCozinha;
	    TextView restaurante_nome;
	    TextView taxaEntrega;
	    TextView restauranteStatusText;
	    ImageView restauranteStatusImage;
	    TextView totalPedido;
	    TextView endereco;
	    TextView formaPagamento;
	    LinearLayout listaItens;
	    Button btnPedir;
	    Button btnEditar;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		// Fetched on every call, not only when a row is created, because it also inflates one
		// child view per ordered item further down.
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		
		if (v == null) {
			v = vi.inflate(R.layout.previous_orders_row, null);
			holder = new ViewHolder();
						
			holder.restauranteImagem = (ImageView)v.findViewById(R.id.restaurant_logo);
			holder.restauranteCozinha = (TextView)v.findViewById(R.id.restaurant_cuisine);
			holder.restaurante_nome = (TextView)v.findViewById(R.id.restaurant_name);
			holder.totalPedido = (TextView)v.findViewById(R.id.total);
			holder.restauranteStatusImage = (ImageView) v.findViewById(R.id.ic_restaurant_status);
			holder.restauranteStatusText = (TextView) v.findViewById(R.id.restaurant_status);
			holder.taxaEntrega = (TextView)v.findViewById(R.id.delivery_fee);
			holder.formaPagamento = (TextView)v.findViewById(R.id.payment);
			holder.endereco = (TextView)v.findViewById(R.id.address);
			holder.btnEditar = (Button)v.findViewById(R.id.btn_edit);
			holder.btnPedir = (Button)v.findViewById(R.id.btn_order_again);
			holder.listaItens = (LinearLayout) v.findViewById(R.id.list);
									
			v.setTag(holder);
		} else {
		    holder = (ViewHolder) v.getTag();
		}
		
		// Final so the click listeners below can capture it; listeners are set again on every
		// bind, so a recycled row acts on its current order.
		final Order order = getItem(position);
		// Every row reads the first restaurant order only, so each order must carry at least one.
		Restaurant restaurant = order.getRestaurantOrder().get(0).getRestaurant();
		
		// Cleared first so a recycled row does not keep showing the previous restaurant's logo
		// while the new one loads.
		holder.restauranteImagem.setImageBitmap(null);
		 // A null or blank logo path gets the placeholder drawable; otherwise the path is appended
		 // to a fixed base URL and loaded asynchronously.
		 if (restaurant.getLogoUrl() != null && !restaurant.getLogoUrl().trim().equals("")) { 
			   
		    String logoStr = "http://static.miretec.com.br/imagens/ce/logosgde/" + restaurant.getLogoUrl();
		    ImageLoader.getInstance().displayImage(logoStr, holder.restauranteImagem);
		        
		 } else {
			 holder.restauranteImagem.setImageResource(R.drawable.restaurantedetalhes_semimagem);
		 }
		holder.restauranteCozinha.setText(restaurant.getMainFoodType().getDescription());
		holder.restaurante_nome.setText(restaurant.getName());
		holder.taxaEntrega.setText("entrega " + StringUtils.formatCurrency(order.getDeliveryFee()));
		// Text and icon are set in both branches, so a recycled row never keeps the other
		// restaurant's status.
		if(order.getRestaurantOrder().get(0).getRestaurant().getClosed()){
			holder.restauranteStatusText.setText(R.string.closed);
			holder.restauranteStatusImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_circular_status_red));
		}else{
			holder.restauranteStatusText.setText(R.string.opened);
			holder.restauranteStatusImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_circular_status_green));
		}
		
		holder.totalPedido.setText(StringUtils.formatCurrency(order.getTotalOrder()));
		// The street number is appended only when the location's getRequireCompl is false; for
		// example, with it false and number 10, ", 10" follows the capitalized address.
		holder.endereco.setText(StringUtils.capitalizeSentences(order.getAddress().getLocation().getAddress()) + (order.getAddress().getLocation().getRequireCompl() ? "" :  ", " + order.getAddress().getStreetNumber()));
		
		// Only the first payment option is shown. With no payments the field is cleared, so a
		// recycled row keeps no earlier order's payment.
		if(order.getPayment() != null && order.getPayment().size() > 0){
			holder.formaPagamento.setText(StringUtils.capitalizeSentences(order.getPayment().get(0).getPaymentOption().getDescription()));
		}else{
			holder.formaPagamento.setText("");
		}
		
		// Item views from the previous binding of a recycled row are dropped before this order's
		// items are added.
		holder.listaItens.removeAllViews();
		List<ItemOrder> listaItensPedido = order.getRestaurantOrder().get(0).getItens();
		for (ItemOrder io : listaItensPedido) {
			
				
			// Item rows are not recycled; a new view is inflated for every item on every bind.
			View view = vi.inflate(R.layout.order_details_row, null);
			
			TextView name = (TextView)view.findViewById(R.id.name);
			TextView garnishes = (TextView)view.findViewById(R.id.garnish);
			TextView obs = (TextView)view.findViewById(R.id.obs);
			TextView price = (TextView)view.findViewById(R.id.price);
			TextView quantity = (TextView)view.findViewById(R.id.quantity);
			
			name.setText(StringUtils.capitalizeSentences(io.getDescription()));
			price.setText(StringUtils.formatCurrency(io.getTotalValue()));

			// The label appears only for quantities above 1; for example, 3 gives "(x3)".
			if(io.getQty().intValue() > 1){
				quantity.setText("(x" + io.getQty() + ")");
				quantity.setVisibility(View.VISIBLE);
			}else{
				quantity.setVisibility(View.GONE);
			}
			
			//Adcionais
			if(io.getChoices() != null && io.getChoices().size() > 0){
				// Lines built here take the form "Nx Description", one per garnish with a positive
				// quantity, joined by newlines.
				String complementos = "";
				for (GarnishOrder opt : io.getChoices()) {
					
					for(GarnishItemOrder itm : opt.getGarnishItens()){
						if(itm.getQty() != null && itm.getQty().intValue() > 0){
							// The garnish count is divided by the item quantity with integer
							// division, giving a per-unit count; for example, 6 garnishes on 3
							// items gives "2x", and 5 on 3 gives "1x".
							complementos += (itm.getQty().intValue() / io.getQty().intValue()) + "x " + StringUtils.capitalizeSentences(itm.getDescription()) + "\n";
						}
					}
				}
				// Drops the newline after the last garnish, so the text has no empty last line.
				int lastBreak = complementos.lastIndexOf("\n");
				if(lastBreak >= 0){
					complementos = complementos.substring(0, lastBreak);
				}
				
				
				// If every garnish had a null or zero quantity, the string is empty and the field
				// is hidden.
				if(!complementos.equals("")){
					garnishes.setText(complementos);
					garnishes.setVisibility(View.VISIBLE);
				} else {
					garnishes.setText("");
					garnishes.setVisibility(View.GONE);
				}
			} else {
				garnishes.setText("");
				garnishes.setVisibility(View.GONE);
			}
			
			
			
			
			//Observações
			if(io.getObs() != null && !io.getObs().trim().equals("")){
				// Notes made only of whitespace fall into the hidden branch.
				obs.setText(io.getObs());
				obs.setVisibility(View.VISIBLE);
			}else{
				obs.setText("");
				obs.setVisibility(View.GONE);
			}
			// Item views are appended in the order of the item list.
			holder.listaItens.addView(view);
			
		}
		
		
		
		//Botão para pedir novamente
		holder.btnPedir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pedir();
			}
			
			// Compares only the location id of the current order's address with this order's. If
			// they match, this order becomes the current one and goToChartTab(true) runs;
			// otherwise a warning dialog is shown.
			private void pedir(){
				
							
				if(!((PreviousOrdersActivity)getContext()).getAplicacao().getOrder().getAddress().getLocation().getLocationId().equals(order.getAddress().getLocation().getLocationId())){
					// The alert uses a translucent, title-less theme; its OK button only dismisses
					// it, and nothing changes.
					final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.dialog_alert);
			        dialog.setTitle(null);
			        
			        TextView popin_header = (TextView) dialog.findViewById(R.id.title);
			        popin_header.setText(R.string.warning);
			        
			        TextView popin_message = (TextView) dialog.findViewById(R.id.message);
			        popin_message.setText(R.string.dialog_message_wrong_address);
			        
			        Button btn_continuar_popin = (Button) dialog.findViewById(R.id.ok);
			        btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			        
			        Button btn_cancelar_popin = (Button) dialog.findViewById(R.id.cancel);
			        // The cancel button is hidden, so the alert has one button.
			        btn_cancelar_popin.setVisibility(View.GONE);
			        dialog.show();
				} else{
					((PreviousOrdersActivity)getContext()).getAplicacao().setOrder(order);
					((PreviousOrdersActivity)getContext()).goToChartTab(true);
				}	

				
			}
		});	
		
		//Botão para editar pedido
		holder.btnEditar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editar();
			}
			
			// Unlike the reorder path, editing requires both the location id and the street number
			// to match before the order is set and goToChartTab(false) runs.
			private void editar(){
							
				if(((PreviousOrdersActivity)getContext()).getAplicacao().getOrder().getAddress().getLocation().getLocationId().equals(order.getAddress().getLocation().getLocationId()) 
						&& ((PreviousOrdersActivity)getContext()).getAplicacao().getOrder().getAddress().getStreetNumber().equals(order.getAddress().getStreetNumber())){
					((PreviousOrdersActivity)getContext()).getAplicacao().setOrder(order);
					((PreviousOrdersActivity)getContext()).goToChartTab(false);
				} else {
					final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.dialog_alert);
			        dialog.setTitle(null);
			        
			        TextView popin_header = (TextView) dialog.findViewById(R.id.title);
			        popin_header.setText(R.string.warning);
			        
			        TextView popin_message = (TextView) dialog.findViewById(R.id.message);
			        popin_message.setText(R.string.dialog_message_wrong_address);
			        
			        Button btn_continuar_popin = (Button) dialog.findViewById(R.id.ok);
			        btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			        
			        Button btn_cancelar_popin = (Button) dialog.findViewById(R.id.cancel);
			        btn_cancelar_popin.setVisibility(View.GONE);
			        dialog.show();
				}	
				
			}
		});	
		
		// Returns the same view whether it was inflated or recycled.
		return v;
	}
}
