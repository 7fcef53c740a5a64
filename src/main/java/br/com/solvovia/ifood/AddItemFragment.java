/*
 * Shows one menu item so it can be added to the cart. onCreate restores the item and its order
 * line from the arguments or the saved state, and onCreateView fills the views with the item's
 * picture, chosen garnishes and price. The plus and minus buttons keep mItemQty, the quantity text
 * and the order line's quantity in step, and refresh the total. Unless the current restaurant is
 * closed, the add button writes the quantity and notes into the order line, adds it to the shared
 * order, updates the cart tab badge and returns to the category screen. onSaveInstanceState stores
 * the same three keys that onCreate reads back.
 */
package br.com.solvovia.ifood;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.utils.SharedPreferencesUtils;
import br.com.solvovia.ifood.utils.StringUtils;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.model.order.GarnishItemOrder;
import com.miretec.webservice.model.order.GarnishOrder;
import com.miretec.webservice.model.order.ItemOrder;
import com.miretec.webservice.model.order.RestaurantOrder;
import com.miretec.webservice.model.restaurant.ItemMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class AddItemFragment extends BaseFragment {

	/**
	 * Bundle keys used by both the arguments and the saved state; onSaveInstanceState writes all
	 * three and onCreate reads them back.
	 */
	public static final String ITEM_QTY = "ITEM_QTY";
	public static final String ITEM_ORDER = "ITEM_ORDER";
	public static final String ITEM_MENU = "ITEM_MENU";

	ItemOrder mItemOrder;
	ItemMenu mItemMenu;
	ImageView mItemImage;
	TextView mItemName;
	TextView mItemDescription;
	TextView mItemGarnishes;
	EditText mObservations;
	TextView mWarwing;
	
	Button mButtonAddToCart;
	
	Button mButtonAdd;
	Button mButtonSub;
	TextView mUnitValue;
	TextView mValue;
	TextView mQuantity;
	
	/**
	 * The current quantity, starting at one; the quantity buttons change it and the add button
	 * commits it.
	 */
	Integer mItemQty = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get args
		if (savedInstanceState == null) {
			Bundle args = getArguments();
			if(args != null){
				mItemMenu = (ItemMenu) getArguments().get(ITEM_MENU);
				// The order line from the arguments is passed through clone(), and this screen
				// edits the result.
				mItemOrder = ((ItemOrder) getArguments().get(ITEM_ORDER)).clone();
			}
		} else {
			mItemMenu = (ItemMenu) savedInstanceState.get(ITEM_MENU);
			mItemOrder = (ItemOrder) savedInstanceState.get(ITEM_ORDER);
			// On recreation, the saved quantity replaces the default of one, and the saved order
			// line is used as stored, without clone().
			mItemQty = (Integer) savedInstanceState.get(ITEM_QTY);
		}
		// Runs on both paths so the order line's quantity matches mItemQty before any view reads
		// its total.
		mItemOrder.setQty(new BigDecimal(mItemQty));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.add_item, container, false);

		// setup fields
		mItemImage = (ImageView) v.findViewById(R.id.prod_logo);
		mItemImage.setImageBitmap(null);
		
		// Each path segment is URL-encoded on its own so the slashes stay separators; the encoder
		// turns spaces into "+", which is then replaced by "%20". For example, "pizza/Moda
		// casa.jpg" gives "/pizza/Moda%20casa.jpg". Any failure hides the image.
		if (mItemMenu.getLogoUrl() != null && !"".equals(mItemMenu.getLogoUrl())) {
			try {
				String[] split = mItemMenu.getLogoUrl().split("/");
				String path = "";
				for (String pathItem : split) {
					path += "/" + URLEncoder.encode(pathItem, "UTF-8").replace(" ", "%20").replace("+", "%20");
				}
				String logo = "http://static.miretec.com.br/imagens/ce/pratos" + path;
				ImageLoader.getInstance().displayImage(logo, mItemImage);
			} catch (Exception e) {
				e.printStackTrace();
				mItemImage.setVisibility(View.GONE);
			}
		} else {
			mItemImage.setVisibility(View.GONE);
		}
		mItemName = (TextView) v.findViewById(R.id.item_name);
		mItemDescription = (TextView) v.findViewById(R.id.item_description);
		mItemGarnishes = (TextView) v.findViewById(R.id.item_garnish);
		mObservations = (EditText) v.findViewById(R.id.observations);
		mWarwing = (TextView) v.findViewById(R.id.warwing_pizza);
		
		// The flavour warning shows only when twoFlavor finds a second, third or fourth flavour
		// choice.
		if(!twoFlavor()){
			mWarwing.setVisibility(View.GONE);
		}
		
		mButtonAddToCart = (Button) v.findViewById(R.id.add);
		mButtonAddToCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The restaurant is read from the first restaurant order; the item is refused only
				// when its closed flag is present and true, so a null flag counts as open.
				if(aplicacao.getOrder()!=null && aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant()!=null && aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getClosed()!=null && aplicacao.getOrder()
						.getRestaurantOrder().get(0).getRestaurant().getClosed()){
					Toast.makeText(getActivity(), "O restaurante escolhido está fechado no momento.", Toast.LENGTH_SHORT).show();
				} else {
					// The quantity is set and then passed through updateQuantity so the line's
					// total reflects the final count before the line joins the order.
					mItemOrder.setQty(new BigDecimal(mItemQty));
					mItemOrder.updateQuantity(mItemOrder.getQty());
					String obs =  mObservations.getText()==null? null : mObservations.getText().toString();
					mItemOrder.setObs(obs);
					aplicacao.setUpdatedOrder(true);
					aplicacao.getOrder().addItem(mItemOrder);
					
					if(getActivity() instanceof TabbedActivity)
						((TabbedActivity) getActivity()).updateTabBadge(3, aplicacao.getOrder().getRestaurantOrder().get(0).getItens().size());
					Toast.makeText(getActivity(), "O item '" + StringUtils.capitalizeSentences(mItemMenu.getDescription()) + "' foi adicionado ao carrinho!", Toast.LENGTH_SHORT).show();

					// return to category list
					if (SharedPreferencesUtils.getBoolean(getActivity(), "MOBILE.ANDROID.PAGED_CATEGORY", R.bool.categoriaPaginada)) {
						popFragmentUntil(CategoryPagedFragment.class);
					} else {
						popFragmentUntil(CategoryListFragment.class);
					}
				}
			}
		});

		mUnitValue = (TextView) v.findViewById(R.id.valor_unit_field);
		mValue = (TextView) v.findViewById(R.id.valor_field);
		mQuantity = (TextView) v.findViewById(R.id.qty_items_field);

		mItemName.setText(StringUtils.capitalizeSentences(mItemMenu.getDescription()));
		if (mItemMenu.getDetails() != null && !"".equals(mItemMenu.getDetails())) {
			mItemDescription.setText(StringUtils.capitalizeSentences(mItemMenu.getDetails()));
		} else {
			mItemDescription.setVisibility(View.GONE);
		}

		// Garnish quantities on the choices are divided by the order quantity to show per-unit
		// counts. For example, a garnish quantity of 4 with an order quantity of 2 prints "2x
		// Bacon"; because this is integer division, 3 over 2 prints 1.
		if (!mItemMenu.getNeedChoices()) {
			mItemGarnishes.setVisibility(View.GONE);
		} else {
			String complementos = "";
			for (GarnishOrder opt : mItemOrder.getChoices()) {
				if (opt.getGarnishItens() != null) {
					for (GarnishItemOrder itm : opt.getGarnishItens()) {
						if (itm.getQty() != null && itm.getQty().intValue() > 0) {
							complementos += (itm.getQty().intValue() / mItemOrder.getQty().intValue()) + "x " + StringUtils.capitalizeSentences(itm.getDescription()) + "\n";
						}
					}
				}
			}
			mItemGarnishes.setText(complementos);
		}
		
		// ajusta cobrança
		boolean cobraMaior = true;
		// Unless the restaurant config has COBRANCA set to INDIVIDUAL, adjustForMoreExpensivePart
		// is applied before any price is shown.
		Map<String, String> config = aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getConfig();
		if(config!=null && config.containsKey("COBRANCA") && "INDIVIDUAL".equals(config.get("COBRANCA"))){
			cobraMaior = false;
		}
		if(cobraMaior){
			mItemOrder.adjustForMoreExpensivePart();
		}

		mQuantity.setText(String.valueOf(mItemQty));
		
		String value = StringUtils.formatCurrency(mItemOrder.getTotalValue());
		// The unit price is the total divided by the quantity, rounded half-up to two decimals;
		// for example, a total of 45.00 with quantity 2 shows 22.50.
		mUnitValue.setText(StringUtils.formatCurrency(mItemOrder.getTotalValue().divide(new BigDecimal(mItemQty), 2, BigDecimal.ROUND_HALF_UP)));
		mValue.setText(value);

		mValue = (TextView) v.findViewById(R.id.valor_field);

		mButtonAdd = (Button) v.findViewById(R.id.btn_item_add);
		mButtonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field and the shown text are both computed from the text's current number
				// plus one, so they agree.
				mItemQty = Integer.parseInt(mQuantity.getText().toString()) + 1;

				mQuantity.setText("" + (Integer.parseInt(mQuantity.getText().toString()) + 1));
				mItemOrder.updateQuantity(new BigDecimal(mItemQty));
				String value = StringUtils.formatCurrency(mItemOrder.getTotalValue());
				mValue.setText(value);
				// The minus button is enabled only above one, so the quantity can't drop below
				// one.
				if (mItemQty > 1) {
					mButtonSub.setEnabled(true);
				} else {
					mButtonSub.setEnabled(false);
				}
			}
		});
		mButtonSub = (Button) v.findViewById(R.id.btn_item_sub);
		mButtonSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This guard repeats the rule for a click that arrives while the quantity is one.
				if (Integer.parseInt(mQuantity.getText().toString()) > 1) {
					mItemQty = Integer.parseInt(mQuantity.getText().toString()) - 1;

					mQuantity.setText("" + (Integer.parseInt(mQuantity.getText().toString()) - 1));
					mItemOrder.updateQuantity(new BigDecimal(mItemQty));
					String value = StringUtils.formatCurrency(mItemOrder.getTotalValue());
					mValue.setText(value);
					if (mItemQty > 1) {
						mButtonSub.setEnabled(true);
					} else {
						mButtonSub.setEnabled(false);
					}
				}
			}
		});

		// The minus button's first state follows the quantity shown, so it is disabled for the
		// default of one.
		int qty = Integer.parseInt(mQuantity.getText().toString());
		if (qty > 1) {
			mButtonSub.setEnabled(true);
		} else {
			mButtonSub.setEnabled(false);
		}

		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports the page view under a fixed page name each time the fragment starts.
		TrackingHelper.trackPage(getActivity(), "AdicionarProduto");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(ITEM_MENU, mItemMenu);
		outState.putSerializable(ITEM_ORDER, mItemOrder);
		// mItemQty is stored as a Serializable Integer, and onCreate casts it back.
		outState.putSerializable(ITEM_QTY, mItemQty);
	}

	/**
	 * Tells whether the item has a second, third or fourth flavour choice, by code; a null or
	 * empty choice list gives false.
	 */
	private boolean twoFlavor(){
		boolean maisDeUm = false;
		List<GarnishOrder> list = this.mItemOrder.getChoices();
		if(list != null && list.size() > 0){
			// The first choice that is a second, third or fourth flavour sets the flag and ends
			// the search.
			for (GarnishOrder g : this.mItemOrder.getChoices()){
				if("SABOR2".equals(g.getCode()) || "SBR2".equals(g.getCode())
						|| "SABOR3".equals(g.getCode()) || "SBR3".equals(g.getCode())
						|| "SABOR4".equals(g.getCode()) || "SBR4".equals(g.getCode())){
					maisDeUm = true;
					break;
				} else {
					maisDeUm = false;
				}
			}
		}
		return maisDeUm;
	}
}
