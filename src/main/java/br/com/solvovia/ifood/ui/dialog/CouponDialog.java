/*
 * Lets the user enter a promotional code for the current order and checks it with the server by
 * asking for the delivery fee with that code set on the order. The field starts with the order's
 * existing campaign code. OK writes the field into the order and sends the request, and
 * deliveryFee reads the reply, either replacing the whole order with the server's one or wiping
 * the coupon fields through clearCoupon. Progress and alerts go through the host activity, which
 * must be a BaseActivity for the casts in the listeners to succeed.
 */
package br.com.solvovia.ifood.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.BaseActivity;
import br.com.solvovia.ifood.BaseDialog;
import br.com.solvovia.ifood.R;

import com.miretec.webservice.client.Request;
import com.miretec.webservice.client.RequestListener;
import com.miretec.webservice.client.ResponseListener;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.order.Order;
import com.miretec.webservice.util.JSONUtils;

/**
 * Diálogo de cupom de desconto
 */
public class CouponDialog extends BaseDialog {

    /**
     * The single text field of the dialog_singlefield layout, read by validaDados and by the OK
     * handler.
     */
    private TextView codPromocional;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_singlefield);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(R.string.cod_promocional);

        codPromocional = (TextView) dialog.findViewById(R.id.field);
        // Prefills only a non-empty code; with no application state, no order or an empty code the
        // field keeps its layout default.
        if( aplicacao != null && aplicacao.getOrder() != null && aplicacao.getOrder().getCampaignCode() != null &&
                !"".equals(aplicacao.getOrder().getCampaignCode())){
            codPromocional.setText(aplicacao.getOrder().getCampaignCode());
        }

        Button buttonOk = (Button) dialog.findViewById(R.id.ok);
        // This listener only closes the dialog; onStart puts a new listener on the same button in
        // its place, and that one does the validation and the request.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button buttonCancel = (Button) dialog.findViewById(R.id.cancel);
        // Cancel closes without touching the order, so a code typed but not confirmed is never
        // stored.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Button buttonOk = (Button) dialog.findViewById(R.id.ok);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validaDados()) {
                        // The code is stored in the order before the request so the request
                        // sends it. If it is rejected, clearCoupon removes it again. A logged-out
                        // user's agent has no account: getDeliveryFee sends the order alone.
                        aplicacao.getOrder().setCampaignCode(codPromocional.getText().toString());
                        final Request request = aplicacao.isLogged() ? agent.deliveryFeeWithOrder(aplicacao.getOrder())
                                : agent.getDeliveryFee(aplicacao.getOrder());
                        // Each callback casts getActivity to BaseActivity to show or stop the
                        // progress indicator and to pass alerts on together with the request.
                        request.setOnRequestListener(new RequestListener() {
                            @Override
                            public void onProgressUpdate(String... values) {
                                ((BaseActivity) getActivity()).setProgressMessage(values);
                            }

                            @Override
                            public void onPreExecute() {
                                ((BaseActivity) getActivity()).startProgress("Validando o código promocional...");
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

                        // The reply is handled by deliveryFee, which decides between taking the
                        // new order and clearing the coupon.
                        request.setOnResponseListener(new ResponseListener() {
                            @Override
                            public void onResponse(JSONResponse jsonResponse) {
                                deliveryFee(jsonResponse);
                            }
                        });

                        request.execute();
                    } else {
                        // An empty field counts as removing the coupon: any code already on the
                        // order is cleared and the dialog closes without a request.
                        Toast.makeText(getActivity(), R.string.campaign_invalid, Toast.LENGTH_SHORT).show();
                        clearCoupon();
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Accepts any non-empty text with no trimming, so a field holding only spaces passes while an
     * empty field fails.
     */
    private boolean validaDados(){
        return codPromocional != null && codPromocional.getText() != null &&
                codPromocional.getText().toString() != null &&
                !"".equals(codPromocional.getText().toString());
    }

    /**
     * A code of "00" means success: the order found under the data key orderDeliveryFee replaces
     * the application's order outright, the success message shows and the dialog closes. Any other
     * code clears the coupon but leaves the dialog open so another code can be tried.
     */
    public void deliveryFee(JSONResponse resp){
        if( resp.getCode().equals("00")){
            Order orderDeliveryFee = JSONUtils.getDataKey("orderDeliveryFee", Order.class, resp.getData());
            aplicacao.setOrder(orderDeliveryFee);
            Toast.makeText(getActivity(), R.string.campaign_valid, Toast.LENGTH_SHORT).show();
            this.dismiss();
        }else{
            Toast.makeText(getActivity(), R.string.campaign_invalid, Toast.LENGTH_SHORT).show();
            clearCoupon();
        }
    }

    /**
     * Resets the code together with the campaign message, credit and discount, so no part of a
     * rejected or removed coupon stays on the order.
     */
    private void clearCoupon(){
        aplicacao.getOrder().setCampaignMessage(null);
        aplicacao.getOrder().setCampaignCode(null);
        aplicacao.getOrder().setCredit(null);
        aplicacao.getOrder().setDiscount(null);
    }

}
