/*
 * Collects credit card details for the current order, attaches them to the order's payment and
 * sends the order to checkout. onCreate gathers card brands from the first restaurant's payment
 * types whose code is "1", and onCreateView adds one selectable button per brand, in the same
 * order, to the brand group. The send button runs validate and, only if it passes, finalizaPedido,
 * which fills the order and starts the checkout request. The request's response goes to checkout.
 * The canExecuteMakeOrder flag is cleared when a send starts and set again on a missing payment
 * entry or once checkout runs, so extra taps meanwhile do nothing.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.ui.SegmentedControlButton;
import br.com.solvovia.ifood.utils.StringUtils;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Address;
import com.miretec.webservice.model.order.CreditCardOrder;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.model.order.PaymentOrder;
import com.miretec.webservice.model.restaurant.PaymentOption;
import com.miretec.webservice.model.restaurant.PaymentType;
import com.miretec.webservice.util.JSONUtils;

import java.util.ArrayList;

public class CreditCardFragment extends BaseFragment {
	
	/**
	 * Brand options kept in the same order as their buttons in bandeiraGroup, so a checked
	 * button's child index selects its entry here.
	 */
	private ArrayList<PaymentOption> bandeiras;
	private RadioGroup bandeiraGroup; 
	private EditText numero_cartao, mes_text, ano_text, cod_seguranca;
    /**
     * False while a checkout is in flight; finalizaPedido does nothing while it is false.
     */
    private Boolean canExecuteMakeOrder;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        canExecuteMakeOrder = true;
		
		bandeiras = new ArrayList<PaymentOption>();
		// Reads only the first restaurant order, so the order must hold at least one or get(0)
		// throws. Options from every payment type with code "1" are appended, and repeats across
		// types are kept.
		for(PaymentType p : aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getPaymentTypes()){
			if(p.getCode().equals("1")){
				bandeiras.addAll(p.getPaymentOptions());
			}
		}		
				
	}
	
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.credit_card, container, false);
		
		TextView preco = (TextView) v.findViewById(R.id.preco);		
		
		bandeiraGroup = (RadioGroup) v.findViewById(R.id.bandeiraGroup);
		
		numero_cartao = (EditText) v.findViewById(R.id.numero_field);
		mes_text = (EditText) v.findViewById(R.id.validade_mes);
		ano_text = (EditText) v.findViewById(R.id.validade_ano);
		cod_seguranca = (EditText) v.findViewById(R.id.cod_seg_field);		
		
		// The screen shows the order total formatted by StringUtils.formatCurrency.
		preco.setText(StringUtils.formatCurrency(aplicacao.getOrder().getTotalOrder()));
		
		/*
		 *  Cria o campo para cada cartão existente para o estabelecimento
		 */
		for(PaymentOption p : bandeiras){
			
			SegmentedControlButton option = new SegmentedControlButton(getSherlockActivity());

			// Known brand codes get their image as background. Any other code still gets a button
			// with no image set here, which keeps button positions aligned with bandeiras.
			if(p.getCode().equals("VIS")){
				option.setBackgroundResource(R.drawable.restaurantedetalhes_formapagamento_vis);
			}else if(p.getCode().equals("MC")){
				option.setBackgroundResource(R.drawable.restaurantedetalhes_formapagamento_mc);
			}else if(p.getCode().equals("AM")){
				option.setBackgroundResource(R.drawable.restaurantedetalhes_formapagamento_am);
			}else if(p.getCode().equals("DNR")){
				option.setBackgroundResource(R.drawable.restaurantedetalhes_formapagamento_dnr);
			}
			bandeiraGroup.addView(option);
			
		}
		
		Button send = (Button) v.findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Nothing is sent unless every check in validate passes.
				if(validate()){					
					finalizaPedido();
				}
				
				
			}
		});
		
		return v;
	}

	
	
	/**
	 * Valida todos os campos antes de executar procedimentos de pagamento
	 */
	private boolean validate(){
		// Stays false unless every check passes. The first failing check shows its own toast and
		// the later checks are skipped.
		boolean res = false;
		
		if(numero_cartao != null && numero_cartao.getText() != null && !"".equals(numero_cartao.getText())
				&& mes_text != null && mes_text.getText() != null && !"".equals(mes_text.getText())
				&& ano_text != null && ano_text.getText() != null && !"".equals(ano_text.getText())
				&& cod_seguranca != null && cod_seguranca.getText() != null && !"".equals(cod_seguranca.getText())){
			
			// Checks run in this order and lengths count characters. A 13-character number fails
			// here even if other fields are also wrong, while a 16-character number moves on to
			// the month check.
			if(numero_cartao.getText().length() < 14){
				Toast.makeText(getSherlockActivity(), "Campo Número deve conter no mínimo 14 digitos.", Toast.LENGTH_SHORT).show();
			}else if(mes_text.getText().length() != 2){
				Toast.makeText(getSherlockActivity(), "Campo Mês da Validade deve conter exatamente 2 digitos.", Toast.LENGTH_SHORT).show();
			}else if(ano_text.getText().length() != 2){
				Toast.makeText(getSherlockActivity(), "Campo Ano da Validade deve conter exatamente 2 digitos.", Toast.LENGTH_SHORT).show();
			}else if(cod_seguranca.getText().length() < 2){
				Toast.makeText(getSherlockActivity(), "Campo Codigo de Segurança invalido.", Toast.LENGTH_SHORT).show();
			}else{	
				// The checked button's id is turned into its position in the group, which is also
				// its position in bandeiras.
				int radioButtonID = bandeiraGroup.getCheckedRadioButtonId();
				View radioButton = bandeiraGroup.findViewById(radioButtonID);
				int idx = bandeiraGroup.indexOfChild(radioButton);
				// indexOfChild devolve -1 quando nenhuma bandeira foi selecionada
				if(idx < 0){
					Toast.makeText(getSherlockActivity(), "Selecione a bandeira do cartão de crédito.", Toast.LENGTH_SHORT).show();
				}else{
					res = true;
				}
			}
		}else{
			Toast.makeText(getSherlockActivity(), "Preencha todos os campos antes de continuar.", Toast.LENGTH_SHORT).show();
		}
		
		return res;
	}
	
	/**
	 * Sobreposição do pedido atual com os dados do cartão de crédito informado
	 */
	private void finalizaPedido(){
        // Ignored while a previous send is still waiting for its response.
        if(canExecuteMakeOrder){
            canExecuteMakeOrder = false;

            CreditCardOrder cartao = new CreditCardOrder();
            cartao.setNumber(numero_cartao.getText().toString());
            // Month and year are joined with a slash, so "07" and "25" give "07/25".
            cartao.setExpireDate(mes_text.getText().toString()+"/"+ano_text.getText().toString());
            cartao.setCvv(cod_seguranca.getText().toString());

            aplicacao.getOrder().getPayment().get(0).setCreditCardOrder(cartao);

            // Only the first payment entry with type code "1" receives the card and the selected
            // brand, and the loop stops there.
            int idx = bandeiraGroup.indexOfChild(bandeiraGroup.findViewById(bandeiraGroup.getCheckedRadioButtonId()));
            Boolean found = false;
            //verifica, pelo código, se a opção desejada realmente está configurada no pedido
            for (PaymentOrder p: aplicacao.getOrder().getPayment()) {
                if (p.getPaymentOption().getPaymentType().getCode().equals("1")) {
                    p.setCreditCardOrder(cartao);
                    // The entry's option is replaced with one built from the chosen brand, keeping
                    // the entry's existing payment type.
                    p.setPaymentOption(new PaymentOption(bandeiras.get(idx), p.getPaymentOption().getPaymentType()));
                    found = true;
                    break;
                }
            }

            if (!found) {
                Toast.makeText(getSherlockActivity(), "Erro opção desejada não encontrada", Toast.LENGTH_SHORT).show();
                // Sending is re-enabled so the user can try again after the error.
                canExecuteMakeOrder = true;
                return;
            }

            // The whole current order, with the card data just set, is passed to the agent's
            // checkout call.
            final Request request = agent.checkout(aplicacao.getOrder());

            request.setOnRequestListener(new RequestListener() {

                @Override
                public void onProgressUpdate(String... values) {
                    ((BaseActivity) getActivity()).setProgressMessage(values);
                }

                @Override
                public void onPreExecute() {
                    ((BaseActivity) getActivity()).startProgress();
                }

                @Override
                public void onPostExecute(JSONResponse jsonResponse) {
                    ((BaseActivity) getActivity()).stopProgress();
                }

                @Override
                public void onAlert(String title, String message) {
                    ((BaseActivity) getActivity()).onAlert(title, message, request);

                }
            });

            request.setOnResponseListener(new ResponseListener() {

                @Override
                public void onResponse(JSONResponse jsonResponse) {
                    // Every response, success or not, is handed to checkout, which re-enables
                    // sending.
                    checkout(jsonResponse);
                }
            });

            request.execute();
        }
	}

    /**
     * On success ("00") the order the server numbered is tracked, as PreviewPaymentFragment does
     * (the current order has no number yet). The address is saved first and put back, so a new
     * order keeps the delivery address.
     * Any other response, including null, only re-enables sending.
     */
    public void checkout(JSONResponse resp){

        if(resp != null && resp.getCode().equals("00")) {

            // Reads the order returned under the "orderCheckout" key of the response data. This is
            // the order that is tracked and handed to StatusOrderActivity.
            Order orderSent = JSONUtils.getDataKey("orderCheckout", Order.class, resp.getData());

            //Tracking order confirmation
            TrackingHelper.trackOrder(getSherlockActivity(), orderSent, aplicacao.getCompanyGroup());

            //Obtendo o endereço do pedido
            Address address = aplicacao.getOrder().getAddress();

            aplicacao.getOrder().clear();
            //Recupera endereço
            aplicacao.getOrder().setAddress(address);

            popFragmentUntil(PreviewOrderFragment.class);

            //Começará a página de acompanhar pedido (StatusOrderActivity)
            Intent intent = new Intent(getSherlockActivity(), StatusOrderActivity.class);
            // The server's order travels as the "order" extra, which the Intent accepts only
            // because Order is serializable or parcelable.
            intent.putExtra("order", orderSent);
            startActivity(intent);
        }

        // This is also reached after a successful checkout, which leaves the flag ready for the
        // next order.
        canExecuteMakeOrder = true;
    }
}
