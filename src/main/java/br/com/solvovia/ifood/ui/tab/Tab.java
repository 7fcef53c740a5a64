/*
 * Builds action bar tabs from a fixed set of kinds, each Type giving the page's root fragment
 * class, an icon and a title resource, and optionally a custom layout. The constructor takes a new
 * tab from the activity's support action bar and sets the icon and text only for ids above zero,
 * so 0 means none. createTab goes through the constructor and, for kinds with a custom layout,
 * also inflates that layout and copies the icon into its image view.
 */
package br.com.solvovia.ifood.ui.tab;

import android.view.View;
import android.widget.ImageView;

import br.com.solvovia.ifood.AddressStreetFragment;
import br.com.solvovia.ifood.AddressZipcodeFragment;
import br.com.solvovia.ifood.BaseActivity;
import br.com.solvovia.ifood.BaseFragment;
import br.com.solvovia.ifood.CategoryPagedFragment;
import br.com.solvovia.ifood.CuisineFragment;
import br.com.solvovia.ifood.FavoriteListFragment;
import br.com.solvovia.ifood.OrderFragment;
import br.com.solvovia.ifood.PaymentFragment;
import br.com.solvovia.ifood.PreviewOrderFragment;
import br.com.solvovia.ifood.PromoListFragment;
import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.RestaurantListFragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Classe responsável por armazenar informações de uma determinada aba.
 */
public class Tab {

    private ActionBar.Tab mTab;
    private Type mType;

    /**
     * The activity's support action bar must exist, since the tab is created from it.
     */
    public Tab(SherlockFragmentActivity activity, Type type) {
        mType = type;
        mTab = activity.getSupportActionBar().newTab();

        if (type.getDrawableId() > 0) {
            mTab.setIcon(type.getDrawableId());
        }
        if (type.getTitleResource() > 0) {
            mTab.setText(type.getTitleResource());
        }
    }

    public ActionBar.Tab getTab() {
        return mTab;
    }

    public Type getType() {
        return mType;
    }

    public void setIcon(int icon) {
        mTab.setIcon(icon);
    }

    /**
     * Enum que define os tipos de abas existentes.
     */
    public static enum Type {

        /**
         * Arguments are root fragment class, icon id and title id; RESTAURANT and CATEGORY share
         * the same icon.
         */
        RESTAURANT(RestaurantListFragment.class, R.drawable.ic_tab_restaurante, 0),
        CATEGORY(CategoryPagedFragment.class, R.drawable.ic_tab_restaurante, 0),
        FAVORITE(FavoriteListFragment.class, R.drawable.ic_tab_favorito, 0),
        /**
         * PROMO and CART add a badge layout as fourth argument, so createTab shows them through a
         * custom view.
         */
        PROMO(PromoListFragment.class, R.drawable.ic_tab_promocao, 0, R.layout.actionbar_tabbadge_layout),
        CART(PreviewOrderFragment.class, R.drawable.ic_tab_carrinho, 0, R.layout.actionbar_tabbadge_layout),
        /**
         * These kinds pass 0 as the icon, so their tabs show only their title text.
         */
        ORDER(OrderFragment.class, 0, R.string.tab_order),
        CUISINE(CuisineFragment.class, 0, R.string.tab_cuisine),
        PAYMENT(PaymentFragment.class, 0, R.string.tab_payment),
        ADDRESS_ZIPCODE(AddressZipcodeFragment.class, 0, R.string.zipcode),
        ADDRESS_STREET(AddressStreetFragment.class, 0, R.string.address);

        Class<? extends BaseFragment> clss;
        int string_id;
        int drawable_id;
        int custom_view;

        Type(Class<? extends BaseFragment> clss, int drawable_id, int string_id) {
            this.clss = clss;
            this.drawable_id = drawable_id;
            this.string_id = string_id;
            // -1 marks a kind without a custom view.
            this.custom_view = -1;
        }

        Type(Class<? extends BaseFragment> clss, int drawable_id, int string_id, int custom_view_id) {
            this.clss = clss;
            this.drawable_id = drawable_id;
            this.string_id = string_id;
            this.custom_view = custom_view_id;
        }

        public Class<? extends BaseFragment> getFragmentClass() {
            return clss;
        }

        public ActionBar.Tab createTab(BaseActivity activity) {
            ActionBar.Tab tab = new Tab(activity, this).getTab();
            // The inflated layout must contain an ImageView with id icon; it is inflated with no
            // parent and gets the kind's icon set on it.
            if (custom_view != -1) {
                View tabView = activity.getLayoutInflater().inflate(custom_view, null);
                ImageView tabImage = (ImageView)tabView.findViewById(R.id.icon);
                tabImage.setImageDrawable(activity.getResources().getDrawable(drawable_id));
                tab.setCustomView(tabView);
            }
            return tab;
        }

        public int getDrawableId() {
            return drawable_id;
        }

        public int getTitleResource() {
            return string_id;
        }

    }

}
