/*
 * Shows an item preview screen by setting the preview_item layout as its content and looking up
 * its text views by id.
 */
package br.com.solvovia.ifood;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class PreviewItemActivity extends BaseActivity{

    private ImageButton btn_item_add;
    private ImageButton btn_item_sub;
    private ImageView bkg_qty_items;
    private ImageButton btn_obs;
    private ImageButton btn_adicionar;
    private ImageView bkg_additem;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout must be set first, because the findViewById calls below search this
            // content view.
            setContentView(R.layout.preview_item);



            // The views are held only in local variables, so they can be reached only inside
            // onCreate.
            TextView restaurant_name= (TextView) findViewById(R.id.restaurant_name);
            TextView item_name = (TextView)findViewById(R.id.item_name);
            TextView item_obs = (TextView)findViewById(R.id.item_obs);

            TextView item_complementos = (TextView)findViewById(R.id.item_complementos);
            TextView item_complementos_field = (TextView)findViewById(R.id.item_complementos_field);

            TextView valor_unit = (TextView)findViewById(R.id.valor_unit);
            TextView valor_unit_field = (TextView)findViewById(R.id.valor_unit_field);

            TextView valor = (TextView)findViewById(R.id.valor);
            TextView valor_field = (TextView)findViewById(R.id.valor_field);


        }

}
