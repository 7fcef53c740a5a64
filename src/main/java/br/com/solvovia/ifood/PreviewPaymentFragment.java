/*
 * Runs the payment step of the order held in the shared aplicacao object. It lists the
 * restaurant's payment types with stored cards at the head, shows the item, fee, discount, credit
 * and total amounts, and sends the order. On creation it makes sure the order has one payment slot
 * and starts a version check. On view creation it asks for the delivery fee, and only a successful
 * fee response lets the send button work. A tap on send runs validate, then finalizaPedido, which
 * fills payment slot 0 and posts checkout; a successful checkout clears the order and opens the
 * status screen. Cards are kept as encrypted JSON in the SharedPreferences file named after
 * aplicacao.getCompanyGroup().
 */
package br.com.solvovia.ifood;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.adapter.PaymentAdapter;
import br.com.solvovia.ifood.ui.dialog.CreditCardDialog;
import br.com.solvovia.ifood.utils.SecurityUtils;
import br.com.solvovia.ifood.utils.StringUtils;
import br.com.solvovia.ifood.utils.TrackingHelper;

import com.google.gson.Gson;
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
import com.miretec.webservice.model.restaurant.Restaurant;
import com.miretec.webservice.util.JSONUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreviewPaymentFragment extends BaseFragment {

	/**
	 * Key handed to SecurityUtils by both saveCreditCard and restoreCreditCards; a stored card
	 * list can only be read back with the key it was written with.
	 */
	private static final String ENCRYPT_KEY 					= "ENCRYPT_KEY_HERE";

	/**
	 * Requests are kept in fields so onDestroy can cancel each one still held and stop the
	 * progress display.
	 */
	private Request versionRequest;
	private Request deliveryfeeRequest;
	private Request checkoutRequest;
	private Request savePlaceRequest;

	ListView mPaymentsListView;

	TextView mEstimatedDeliveryTime;
	TextView mEstimatedDeliveryTimeTitle;
	TextView mTotalItensCost;
	TextView mDeliveryFee;
	TextView mDeliveryFeeTitle;
	TextView mCouponDiscount;
	TextView mCredit;
	TextView mCouponDiscountTitle;
	TextView mCreditTitle;
	TextView mTotalOrderCost;
	CheckBox mNotaFiscal;
	EditText mCpf;

	/**
	 * Adapter over the restaurant's payment types, with stored cards inserted at its head;
	 * validate and finalizaPedido both read its selected index.
	 */
	PaymentAdapter mPaymentAdapter;
	
	Button sendButton;

	/**
	 * Guard against sending twice. It is cleared when checkout is dispatched and by a failed fee
	 * response, and set again by any checkout response or a successful fee response.
	 */
	private Boolean canExecuteMakeOrder								= true;

	/**
	 * Code given to the rows built for stored cards, kept apart from the restaurant's own type
	 * codes.
	 */
	private static final String PAYMENT_CREDITCARD					= "CREDIT_CARD";
	/**
	 * Cards in the same order as the card rows at the head of the adapter, so a row position
	 * indexes this list; null until cards are restored or one is entered.
	 */
	private List<CreditCardOrder> creditCardOrders					= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the restaurant of the first restaurant order is used, and its payment types feed
		// the adapter.
		final Restaurant r						= aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant();

		mPaymentAdapter = new PaymentAdapter(getSherlockActivity(), r.getPaymentTypes());
		// After recreation, the saved first payment and its change replace slot 0 and the saved
		// row is selected again; getInt yields 0 when no row was saved.
		if (savedInstanceState != null) {
			if (aplicacao.getOrder().getPayment() == null) {
				aplicacao.getOrder().setPayment(new ArrayList<PaymentOrder>());
				aplicacao.getOrder().getPayment().add(new PaymentOrder());
			}
			PaymentOrder paymentOrder	= (PaymentOrder) savedInstanceState.getSerializable("payment");
			if (paymentOrder != null) {
				aplicacao.getOrder().getPayment().set(0, paymentOrder);
				// The change goes through the bundle as a double and defaults to 0 when none was
				// saved.
				aplicacao.getOrder().getPayment().get(0).setChange(new BigDecimal(savedInstanceState.getDouble("change", 0)));
			}
			mPaymentAdapter.setSelectedItem(savedInstanceState.getInt("selectedItem"));
		}else{
			// Every later path reads getPayment().get(0), so a list holding one empty PaymentOrder
			// is created when the order has none.
			if (aplicacao.getOrder().getPayment() == null) {
				aplicacao.getOrder().setPayment(new ArrayList<PaymentOrder>());
				aplicacao.getOrder().getPayment().add(new PaymentOrder());
			}
		}
		
		// The version check only records a flag, which validate reads when the user sends.
		String version = Aplicacao.getVersion(getActivity()); 
		this.versionRequest = this.agent.validateVersion(version);
		this.versionRequest.setOnRequestListener(new RequestListener(){

			@Override
			public void onProgressUpdate(String... progress) {
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(JSONResponse response) {
			}

			@Override
			public void onAlert(String title, String message) {
				((BaseActivity) PreviewPaymentFragment.this.getActivity()).onAlert(title, message, versionRequest);
			}
		});
		this.versionRequest.setOnResponseListener(new ResponseListener() {

			@Override
			public void onResponse(JSONResponse response) {
				// Any code other than "00" marks the version as not accepted, so validate shows
				// the version dialog and refuses to send.
				if (!response.getCode().equals("00")) {
					aplicacao.setVersionOk(false);
				}else{
					aplicacao.setVersionOk(true);
				}
			}
		});
		this.versionRequest.execute();
		
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.preview_payment, container, false);

		mPaymentsListView = (ListView) v.findViewById(R.id.payment_list);
		mPaymentsListView.setAdapter(mPaymentAdapter);
		// Each row tap writes the chosen type's first option into payment slot 0 before any dialog
		// opens.
		mPaymentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

				final PaymentType paymentType		= (PaymentType) parent.getItemAtPosition(position);

				mPaymentAdapter.setSelectedItem(position);

				aplicacao.getOrder().getPayment().get(0).setPaymentOption(new PaymentOption(paymentType.getPaymentOptions().get(0), paymentType));
				// Type code "3" whose first option accepts change opens a dialog asking what
				// amount the customer will pay with; every other type resets the change to 0.
				if (paymentType.getCode().equals("3") &&
						paymentType.getPaymentOptions().get(0).getAcceptChange()) {
					final TextView payment_change_field			= (TextView)view.findViewById(R.id.payment_change_field);
					final Dialog dialog							= new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.dialog_singlefield);
					dialog.setTitle(null);
					((TextView) dialog.findViewById(R.id.title)).setText(R.string.dialog_title_change);
					final EditText input						= (EditText) dialog.findViewById(R.id.field);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					// Prefills a change entered earlier as a whole number; DecimalFormat "0" turns
					// 50.7 into "51".
					if (aplicacao != null && aplicacao.getOrder() != null && aplicacao.getOrder().getPayment() != null &&
							aplicacao.getOrder().getPayment().get(0) != null &&
							aplicacao.getOrder().getPayment().get(0).getChange() != null &&
							aplicacao.getOrder().getPayment().get(0).getChange().doubleValue() > 0) {
						NumberFormat numberFormat			= new DecimalFormat("0");
						input.setText(numberFormat.format(aplicacao.getOrder().getPayment().get(0).getChange()));
					}
					final Button buttonOk		= (Button)dialog.findViewById(R.id.ok);
					// The validating handler set in onShow replaces this one, since
					// setOnClickListener keeps only the last listener.
					buttonOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					final Button buttonCancel		= (Button)dialog.findViewById(R.id.cancel);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancelling clears any change, so validate then skips its change
							// check.
							dialog.dismiss();
							aplicacao.getOrder().getPayment().get(0).setChange(new BigDecimal(0));
						}
					});
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialogInterface) {
							final Button buttonOk		= (Button)dialog.findViewById(R.id.ok);
							buttonOk.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// An accepted value goes to both the row's change field and
									// slot 0. A rejected one sets both to 0, shows a toast and
									// leaves the dialog open. With a total of 45, "50" is stored
									// as 50 and "40" is rejected.
									if(validateChange(input.getText().toString())){
										Double c = convertChange(input.getText().toString());
										NumberFormat numberFormat			= new DecimalFormat("0");
										payment_change_field.setText(numberFormat.format(c));
										mPaymentAdapter.notifyDataSetChanged();
										aplicacao.getOrder().getPayment().get(0).setChange(new BigDecimal(c));
										dialog.dismiss();
									}
									else{
										payment_change_field.setText("0");
										mPaymentAdapter.notifyDataSetChanged();
										aplicacao.getOrder().getPayment().get(0).setChange(new BigDecimal(0));
										Toast.makeText(getSherlockActivity().getBaseContext(), "Troco inválido!", Toast.LENGTH_SHORT).show();
									}
								}
							});
							// Focus is requested once the dialog shows, together with the visible
							// soft-input mode set below, so the keyboard opens on the field.
							input.requestFocus();
						}
					});
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					dialog.show();
				}else{
					aplicacao.getOrder().getPayment().get(0).setChange(new BigDecimal(0));
					
					// Type code "1" opens the card entry dialog. Its result becomes a card row at
					// the head of the list, and row 0 is then selected.
					if (paymentType.getCode().equals("1")){
						CreditCardDialog creditCardDialog = new CreditCardDialog();
						creditCardDialog.setOnCloseCallback(new CreditCardDialog.OnCloseCallback() {
							@Override
							public void onDismiss(CreditCardOrder creditCardOrder, boolean save) {
								if (save) {
									// The CVV is taken off while saving so the stored JSON holds
									// none, then put back so this order can still use it.
									String cvv	= creditCardOrder.getCvv();
									creditCardOrder.setCvv(null);
									saveCreditCard(creditCardOrder);
									creditCardOrder.setCvv(cvv);
								}
								// A card not saved (unticked, or already among the saved ones) is kept
								// for this order only, at the head as saveCreditCard puts a saved one.
								if (creditCardOrders == null || creditCardOrders.isEmpty() || creditCardOrders.get(0) != creditCardOrder) {
									// A copy is made because restoreCreditCards returns a
									// fixed-size Arrays.asList list, on which add throws. When
									// saveCreditCard has stored the card, it already sits at index
									// 0 of a fresh list, so this step is skipped.
									creditCardOrders = creditCardOrders == null ? new ArrayList<CreditCardOrder>() : new ArrayList<CreditCardOrder>(creditCardOrders);
									creditCardOrders.add(0, creditCardOrder);
								}

								// addCreditCard does nothing when a row with the same description
								// already exists; row 0 is selected either way, and it is the new
								// card's row whenever one was inserted.
								addCreditCard(creditCardOrder, 0);
								mPaymentAdapter.setSelectedItem(0);
								mPaymentAdapter.notifyDataSetChanged();
							}
							@Override
							public void onCancel() {
								// Cancelling the card dialog moves the selection to row 0.
								mPaymentAdapter.setSelectedItem(0);
								mPaymentAdapter.notifyDataSetChanged();
							}
						});
						creditCardDialog.show(getFragmentManager(), "creditCard");
					}else if (paymentType.getCode().equals(PAYMENT_CREDITCARD)){
						// Card rows sit at the head of the list, so the tapped position indexes
						// creditCardOrders. A position past the end of that list falls back to row
						// 0.
						if (creditCardOrders == null || creditCardOrders.size() <= position) {
							mPaymentAdapter.setSelectedItem(0);
							mPaymentAdapter.notifyDataSetChanged();
						}else{
							CreditCardOrder cc		= creditCardOrders.get(position);
							Log.d("iFood", "CreditCard: " + cc.getCodeIfood());
						}
					}
				}
				
				// Redraws the list so the selection and the change shown match slot 0.
				mPaymentAdapter.notifyDataSetChanged();
			}
		});


		mEstimatedDeliveryTime 	= (TextView) v.findViewById(R.id.estimativa_entrega_field);
		mEstimatedDeliveryTimeTitle 	= (TextView) v.findViewById(R.id.estimativa_entrega);
		mTotalItensCost 		= (TextView) v.findViewById(R.id.total_itens_field);
		mDeliveryFee 			= (TextView) v.findViewById(R.id.taxa_entrega_field);
		mDeliveryFeeTitle 		= (TextView) v.findViewById(R.id.taxa_entrega);
		mCouponDiscount 		= (TextView) v.findViewById(R.id.desc_cupom_field);
		mCredit 				= (TextView) v.findViewById(R.id.credito_field);
		mCouponDiscountTitle 	= (TextView) v.findViewById(R.id.desc_cupom);
		mCreditTitle 			= (TextView) v.findViewById(R.id.credito);
		mTotalOrderCost 		= (TextView) v.findViewById(R.id.total_pedido_field);

		mNotaFiscal 			= (CheckBox) v.findViewById(R.id.nota_fiscal_paulista);
		mCpf 					= (EditText) v.findViewById(R.id.cpf);
		// The CPF field shows only while the checkbox is ticked. An order that already holds a
		// non-empty CPF starts ticked, with the CPF filled in.
		mCpf.setVisibility(View.GONE);
		if (aplicacao != null && aplicacao.getOrder() != null && aplicacao.getOrder().getCPF() != null
				&& !"".equals(aplicacao.getOrder().getCPF())) {
			mNotaFiscal.setChecked(true);
			mCpf.setVisibility(View.VISIBLE);
			mCpf.setText(aplicacao.getOrder().getCPF());
		}

		mNotaFiscal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mCpf.setVisibility(View.VISIBLE);
				}else{
					mCpf.setVisibility(View.GONE);
				}
			}
		});
		
		sendButton 				= (Button) v.findViewById(R.id.send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validate shows its own message and returns false whenever something blocks
				// sending.
				if (validate())	{
					finalizaPedido();
				}
			}
		});
		
		// Sending stays unclickable until deliveryFee receives a "00" response or a checkout
		// response arrives.
		enableSendButton(false);

		if (aplicacao.getOrder().getEstimatedDeliveryTime() != null) {
			// Shows a 15-minute window starting at the estimate, so 40 gives "40-55 min".
			this.mEstimatedDeliveryTime.setText(aplicacao.getOrder().getEstimatedDeliveryTime().intValue() + "-" + (aplicacao.getOrder().getEstimatedDeliveryTime().intValue()+15) + " min");
		}else{
			this.mEstimatedDeliveryTime.setText("");
			// A to-go order with no estimate hides the time row, and the fee row below follows the
			// same rule when the fee is missing.
			if (aplicacao.getOrder().getTogo() != null && aplicacao.getOrder().getTogo()) {
				this.mEstimatedDeliveryTime.setVisibility(View.GONE);
				this.mEstimatedDeliveryTimeTitle.setVisibility(View.GONE);
			}
		}

		if (aplicacao.getOrder().getTotalItens() != null) {
			this.mTotalItensCost.setText(StringUtils.formatCurrency(aplicacao.getOrder().getTotalItens()));
		}else{
			this.mTotalItensCost.setText(StringUtils.formatCurrency(Double.valueOf(0)));
		}

		if (aplicacao.getOrder().getDeliveryFee() != null) {
			this.mDeliveryFee.setText(StringUtils.formatCurrency(aplicacao.getOrder().getDeliveryFee()));
		}else{
			this.mDeliveryFee.setText(StringUtils.formatCurrency(Double.valueOf(0)));
			if (aplicacao.getOrder().getTogo() != null && aplicacao.getOrder().getTogo()) {
				this.mDeliveryFee.setVisibility(View.GONE);
				this.mDeliveryFeeTitle.setVisibility(View.GONE);
			}
		}

		// The discount and credit rows are hidden unless their amounts are positive.
		if (aplicacao.getOrder().getDiscount() != null && aplicacao.getOrder().getDiscount().doubleValue() > 0) {
			this.mCouponDiscount.setText(StringUtils.formatCurrency(aplicacao.getOrder().getDiscount()));
		}else{
			mCouponDiscount.setVisibility(View.GONE);
			mCouponDiscountTitle.setVisibility(View.GONE);
			this.mCouponDiscount.setText(StringUtils.formatCurrency(Double.valueOf(0)));
		}

		if (aplicacao.getOrder().getCredit() != null && aplicacao.getOrder().getCredit().doubleValue() > 0) {
			this.mCredit.setText(StringUtils.formatCurrency(aplicacao.getOrder().getCredit()));
		}else{
			mCredit.setVisibility(View.GONE);
			mCreditTitle.setVisibility(View.GONE);
			this.mCredit.setText(StringUtils.formatCurrency(Double.valueOf(0)));
		}

		if (aplicacao.getOrder().getTotalOrder() != null) {
			this.mTotalOrderCost.setText(StringUtils.formatCurrency(aplicacao.getOrder().getTotalOrder()));
		}else{
			this.mTotalOrderCost.setText(StringUtils.formatCurrency(Double.valueOf(0)));
		}

		// The fee is requested only when the order is not flagged as updated; refresh handles the
		// flagged case by returning to PreviewOrderFragment.
		if (!aplicacao.getUpdatedOrder()) {
			this.deliveryfeeRequest 	= this.agent.deliveryFeeWithOrder(aplicacao.getOrder());
			this.deliveryfeeRequest.setOnRequestListener(new RequestListener(){
				@Override
				public void onPreExecute() {
					((BaseActivity)getActivity()).startProgress("Calculando a taxa de entrega...");
				}
				@Override
				public void onProgressUpdate(String... progress) {
					((BaseActivity)getActivity()).setProgressMessage(progress);
				}
				@Override
				public void onPostExecute(JSONResponse response) {
					((BaseActivity)getActivity()).stopProgress();
				}
				@Override
				public void onAlert(String title, String message) {
					((BaseActivity)getActivity()).onAlert(title, message, deliveryfeeRequest);
				}
			});
			this.deliveryfeeRequest.setOnResponseListener(new ResponseListener() {
	
				@Override
				public void onResponse(JSONResponse response) {
					// deliveryFee overwrites the fee, the discount and the whole payment list, so
					// a payment choice made before the response arrives is replaced.
					deliveryFee(response);
				}
			});
			this.deliveryfeeRequest.execute();
		}
		
		// Runs on each view creation; addCreditCard skips descriptions already in the adapter, so
		// recreating the view adds no duplicate rows.
		updatePaymentList();

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the selected row, the first payment and its change so onCreate can restore them.
		if (mPaymentAdapter != null) {
			outState.putInt("selectedItem", mPaymentAdapter.getSelectedItem());
		}
		if (aplicacao.getOrder().getPayment() != null &&
				aplicacao.getOrder().getPayment().get(0) != null) {
			outState.putSerializable("payment", aplicacao.getOrder().getPayment().get(0));
			if (aplicacao.getOrder().getPayment().get(0).getChange() != null) {
				outState.putDouble("change", aplicacao.getOrder().getPayment().get(0).getChange().doubleValue());
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		TrackingHelper.trackPage(getActivity(), "ConfirmacaoPagamento");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Each request still held is cancelled and the progress display stopped.
		if(this.versionRequest != null) {
			this.versionRequest.cancel();
			((BaseActivity)this.getActivity()).stopProgress();
		}

		if(this.checkoutRequest != null) {
			this.checkoutRequest.cancel();
			((BaseActivity)this.getActivity()).stopProgress();
		}
		
		if(this.deliveryfeeRequest != null) {
			this.deliveryfeeRequest.cancel();
			((BaseActivity)this.getActivity()).stopProgress();
		}

		if(this.savePlaceRequest != null) {
			this.savePlaceRequest.cancel();
			((BaseActivity)this.getActivity()).stopProgress();
		}
	}

	@Override
	public void refresh() {
		Log.d("debug", "PreviewPaymentFragment.refresh()");
		super.refresh();
		if(this.getSherlockActivity() != null && this.getSherlockActivity().getSupportActionBar() != null) {
			this.getSherlockActivity().getSupportActionBar().setTitle(R.string.title_previewpayment);
		}
		mPaymentAdapter.notifyDataSetChanged();
		
		// The updated-order flag is used once: it is cleared here, then the back stack is popped
		// to PreviewOrderFragment.
		if (aplicacao.getUpdatedOrder()) {
			aplicacao.setUpdatedOrder(Boolean.FALSE);
			this.popFragmentUntil(PreviewOrderFragment.class);
		}
	}

	/**
	 * Card rows are added only when the restaurant offers a type with code "1", since each card
	 * row copies that type's options. Stored cards land at positions 0, 1, 2 and so on, in stored
	 * order.
	 */
	private void updatePaymentList() {
		Restaurant r 					= aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant();
		PaymentType validCreditCards	= null;
		// Lista de tipos de pagamentos disponiveis
		for (PaymentType paymentType : r.getPaymentTypes()) {
			if (paymentType.getCode().equals("1")) {//se existir crédito
				validCreditCards	= paymentType;
				break;
			}
		}

		// Coloca cartões na lista de tipo de pagamento
		if (validCreditCards != null) {
			creditCardOrders = restoreCreditCards();
			if (creditCardOrders != null) {
				int i	= 0;
				for (CreditCardOrder c : creditCardOrders) {
					addCreditCard(c, i++);
				}
			}
		}
	}

	private void addCreditCard(CreditCardOrder creditCard, int position) {
		// A card whose number maps to no known type gets no row.
		CreditCardOrder.Type cardType		= CreditCardOrder.getCreditCardTypeByNumber(creditCard.getNumber());
		if (cardType == null) {
			return;
		}
		
		PaymentType validCreditCards 	= null;
		Restaurant r 					= aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant();
		for (PaymentType paymentType : r.getPaymentTypes()) {
			if (paymentType.getCode().equals("1")) {
				validCreditCards	= paymentType;
				break;
			}
		}
		if (validCreditCards == null) {
			return;
		}
		
		// The row description is the type name, then " com final ...", then the last four digits,
		// so a card ending in 1234 gives "<type> com final ...1234". Duplicates are found by this
		// description, so two cards of the same type with the same last four digits share one row.
		String description		= cardType.name() + " com final ..." + creditCard.getNumber().substring(creditCard.getNumber().length() - 4);

		boolean alreadyAdded		= false;
		for (int j = 0; j < mPaymentAdapter.getCount(); j++) {
			final PaymentType	pType		= mPaymentAdapter.getItem(j);
			if (pType.getDescription().equals(description)) {
				alreadyAdded	= true;
				break;
			}
		}

		if (!alreadyAdded) {
			PaymentType creditCardPayment		= new PaymentType();
			creditCardPayment.setCode(PAYMENT_CREDITCARD);
			creditCardPayment.setCreditCard(true);
			creditCardPayment.setDescription(description);

			// Only options whose code equals the card's codeIfood are kept, and a card that
			// matches none gets no row.
			List<PaymentOption> paymentOptions 	= new ArrayList<PaymentOption>();
			for (PaymentOption pOption : validCreditCards.getPaymentOptions()) {
				if (pOption.getCode().equals(creditCard.getCodeIfood())) {
					paymentOptions.add(pOption);
				}
			}
			if (paymentOptions.size() > 0) {
				creditCardPayment.setPaymentOptions(paymentOptions);
				mPaymentAdapter.insert(creditCardPayment, position);
			}
		}
		
	}
	
	/**
	 * Returns false, meaning rejected, when the text parses to a value above 0 and no greater than
	 * the total, or when parsing throws. Null or empty text, zero, negatives and amounts above the
	 * total pass. With a total of 45, "45" fails, "46" passes, and "" passes and is later
	 * converted to 0.
	 */
	private boolean validateChange(String change){
		
		if(change != null && !"".equals(change)){
			try{
				Double c = Double.parseDouble(change);
				if(aplicacao.getOrder().getTotalOrder().doubleValue() >= c && c > 0)
					return false;
			}
			catch(Exception e){
				return false;
			}
		}
		
		return true;
	}
	
	private Double convertChange(String change){
		
		// Text that does not parse yields 0.0, so an accepted empty entry stores a change of 0.
		Double retorno = 0.0;
		
		try{
			retorno = Double.parseDouble(change);
		}
		catch(Exception e){
			return 0.0;
		}
		
		return retorno;
	}

	/**
	 * Sending needs the version check to have answered "00". Before it answers, or after any other
	 * code, the version dialog is shown and false is returned.
	 */
	private boolean validate() {
		
		if(aplicacao.getVersionOk() != null && aplicacao.getVersionOk()) {
			if (mPaymentAdapter.getSelectedItem() < 0) {
				Toast.makeText(getSherlockActivity(), "Por favor, selecione uma forma de pagamento.", Toast.LENGTH_SHORT).show();
				return false;
			}

			if(mNotaFiscal != null && mNotaFiscal.isChecked() &&
					(mCpf == null || mCpf.getText() == null || "".equals(mCpf.getText().toString()))) {
				Toast.makeText(getSherlockActivity(), "Por favor, informe o CPF.", Toast.LENGTH_SHORT).show();
				return false;
			}

			// A positive change below the total blocks sending, while 0 means no change is needed.
			// With a total of 45, a change of 40 fails, and 50 or 0 passes.
			Double change	= aplicacao.getOrder().getPayment().get(0).getChange() == null ? 0 : aplicacao.getOrder().getPayment().get(0).getChange().doubleValue();
			if (aplicacao.getOrder().getTotalOrder().doubleValue() > change && change > 0) {
				Toast.makeText(getSherlockActivity().getBaseContext(), "O valor do troco deve ser maior que o valor total do pedido.", Toast.LENGTH_SHORT).show();
				return false;
			}

			return true;
		}

		// Shows the version alert with only an OK button, which just closes it.
		final Dialog dialog			= new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_alert);
		dialog.setTitle(null);
		((TextView)dialog.findViewById(R.id.title)).setText(R.string.dialog_title_version);
		((TextView)dialog.findViewById(R.id.message)).setText(R.string.dialog_message_version);
		final Button btn_continuar_popin = (Button)dialog.findViewById(R.id.ok);
		btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btn_cancelar_popin = (Button)dialog.findViewById(R.id.cancel);
		btn_cancelar_popin.setVisibility(View.GONE);
		
		dialog.show();
		return false;
	}

	private void finalizaPedido() {
		// A call made while a checkout is pending does nothing.
		if (canExecuteMakeOrder) {
			boolean isPaymentValid							= true;
			
			// Rebuilds slot 0's option from the restaurant type at the selected index, using that
			// type's first option.
			PaymentType payType 							= aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getPaymentTypes().get(mPaymentAdapter.getSelectedItem());
			aplicacao.getOrder().getPayment().get(0).setPaymentOption(new PaymentOption(payType.getPaymentOptions().get(0), payType));

			// The CPF is sent only while the checkbox is ticked; unticking removes it from the
			// order.
			if (mNotaFiscal.isChecked()) {
				aplicacao.getOrder().setCPF(mCpf.getText().toString());
			}else{
				aplicacao.getOrder().setCPF(null);
			}

			// A stored-card row is paid by attaching its CreditCardOrder and swapping in the
			// restaurant's code "1" type, whose options the row copied.
			if (aplicacao.getOrder().getPayment().get(0).getPaymentOption().getPaymentType().getCode().equals(PAYMENT_CREDITCARD)) {
				Log.d("iFood", "Pagamento com cartão de crédito.");

				PaymentType validCreditCards 	= null;
				for (PaymentType paymentType : aplicacao.getOrder().getRestaurantOrder().get(0).getRestaurant().getPaymentTypes()) {
					if (paymentType.getCode().equals("1")) {
						validCreditCards 		= paymentType;
						break;
					}
				}
				validCreditCards.setCreditCard(true);

				// Same index rule as the row tap: the selected row's position indexes
				// creditCardOrders.
				final int position						= mPaymentAdapter.getSelectedItem();
				CreditCardOrder cc						= null;
				if (creditCardOrders != null && creditCardOrders.size() > position) {
					cc									= creditCardOrders.get(position);
				}
				
				if (cc != null) {
					// Cards restored from storage carry no CVV, so one is asked for first. Once
					// entered, it is set on the card and finalizaPedido runs again, this time
					// taking the else branch.
					if (cc.getCvv() == null) {
						final Dialog dialog				= new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.dialog_singlefield);
						dialog.setTitle(null);
						((TextView) dialog.findViewById(R.id.title)).setText(R.string.dialog_title_credit_card);
						final EditText input			= (EditText)dialog.findViewById(R.id.field);
						input.setInputType(InputType.TYPE_CLASS_NUMBER);
						final Button buttonOk			= (Button)dialog.findViewById(R.id.ok);
						buttonOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String code				= input.getText().toString();
								if (code != null && !"".equals(code)) {
									// The selection is read again when OK is tapped, instead of
									// using the position captured before the dialog opened.
									CreditCardOrder cco				= creditCardOrders.get(mPaymentAdapter.getSelectedItem());
									cco.setCvv(code);

									dialog.dismiss();
									finalizaPedido();
								}else{
									Toast.makeText(getSherlockActivity().getBaseContext(), getResources().getString(R.string.dialog_message_credit_card_no_code), Toast.LENGTH_SHORT).show();
								}
							}
						});
						final Button buttonCancel		= (Button)dialog.findViewById(R.id.cancel);
						buttonCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						dialog.show();
						return;
					}else{
						aplicacao.getOrder().getPayment().get(0).setCreditCardOrder(cc);
						aplicacao.getOrder().getPayment().get(0).getPaymentOption().setPaymentType(validCreditCards);
						// Card payments carry no change, and the order's fee and total are copied
						// onto the payment.
						aplicacao.getOrder().getPayment().get(0).setChange(BigDecimal.valueOf(0));
						aplicacao.getOrder().getPayment().get(0).setDeliveryFee(aplicacao.getOrder().getDeliveryFee());
						aplicacao.getOrder().getPayment().get(0).setValue(aplicacao.getOrder().getTotalOrder());
					}
				}else{
					// A selected card row with no matching stored card stops the send and shows an
					// error.
					isPaymentValid		= false;
					Toast.makeText(getActivity(), R.string.error_choosed_creditcard_problem, Toast.LENGTH_LONG).show();
				}
			}else if (aplicacao.getOrder().getPayment().get(0).getPaymentOption().getPaymentType().getCode().equals("1")) {
				// An online card with no card from the dialog is typed on CreditCardFragment,
				// which sends the order itself.
				isPaymentValid		= false;
				startFragment(PreviewPaymentFragment.this, CreditCardFragment.class);
			}

			if (isPaymentValid) {
				// Cleared before dispatch so repeated taps are ignored until checkout runs.
				canExecuteMakeOrder = false;

				final String appName = this.getString(R.string.app_name);

				aplicacao.getOrder().setBrowser("Android");
				aplicacao.getOrder().setSource("Android " + appName);
				aplicacao.getOrder().setVersion(Aplicacao.getVersion(getActivity()));

				aplicacao.getOrder().getPayment().get(0).setValue(aplicacao.getOrder().getTotalOrder());
				
				this.checkoutRequest = this.agent.checkout(aplicacao.getOrder());
				this.checkoutRequest.setOnRequestListener(new RequestListener() {
		
					@Override
					public void onProgressUpdate(String... progress) {
						((BaseActivity)PreviewPaymentFragment.this.getActivity()).setProgressMessage(progress);
					}
					
					@Override
					public void onPreExecute() {
						// The button is made unclickable while the request runs; the response
						// handler makes it clickable again.
						enableSendButton(false);
						((BaseActivity)PreviewPaymentFragment.this.getActivity()).startProgress("Aguarde. Enviando o pedido...");
					}
		
					@Override
					public void onPostExecute(JSONResponse response) {
						((BaseActivity)PreviewPaymentFragment.this.getActivity()).stopProgress();
					}

					@Override
					public void onAlert(String title, String message) {
						((BaseActivity)PreviewPaymentFragment.this.getActivity()).onAlert(title, message, PreviewPaymentFragment.this.checkoutRequest);
					}
				});
				this.checkoutRequest.setOnResponseListener(new ResponseListener() {
		
					@Override
					public void onResponse(JSONResponse response) {
						// checkout resets the guard whatever the response code, and the button is
						// re-enabled, so a failed checkout can be retried.
						checkout(response);
						enableSendButton(true);
					}
				});
				this.checkoutRequest.execute();
			}
		}
	}
	
	public void deliveryFee(final JSONResponse resp ) {
		// "00" is the success code. On success, the server's fee, discount, payment list and
		// delivery estimate replace the local ones and sending is allowed. On any other code they
		// are nulled (the payment list reset to one empty slot) and sending stays blocked.
		if (resp.getCode().equals("00")) {			
			// The fee response must carry an orderDeliveryFee object inside its data.
			final Order orderResp = JSONUtils.getDataKey("orderDeliveryFee",Order.class,resp.getData());
			aplicacao.getOrder().setDeliveryFee(orderResp.getDeliveryFee());
			aplicacao.getOrder().setDiscount(orderResp.getDiscount());
			aplicacao.getOrder().setPayment(orderResp.getPayment());
			aplicacao.getOrder().setEstimatedDeliveryTime(orderResp.getEstimatedDeliveryTime()!=null?orderResp.getEstimatedDeliveryTime():null);
			enableSendButton(true);
			canExecuteMakeOrder = true;
		}else{
			aplicacao.getOrder().setDeliveryFee(null);
			aplicacao.getOrder().setDiscount(null);
			aplicacao.getOrder().setPayment(new ArrayList<PaymentOrder>(Arrays.asList(new PaymentOrder())));
			aplicacao.getOrder().setEstimatedDeliveryTime(null);
			enableSendButton(false);
			canExecuteMakeOrder = false;
		} 
		// Labels are refreshed from the order. Unlike onCreateView, the discount and credit labels
		// change only when positive, and no row is hidden or shown here.
		if (aplicacao.getOrder().getEstimatedDeliveryTime() != null) {
			this.mEstimatedDeliveryTime.setText(aplicacao.getOrder().getEstimatedDeliveryTime().intValue() + "-" + (aplicacao.getOrder().getEstimatedDeliveryTime().intValue()+15) + " min");
		}else{
			this.mEstimatedDeliveryTime.setText("");
		}

		if (aplicacao.getOrder().getTotalItens() != null) {
			this.mTotalItensCost.setText(StringUtils.formatCurrency(aplicacao.getOrder().getTotalItens()));
		}else{
			this.mTotalItensCost.setText(StringUtils.formatCurrency(Double.valueOf(0)));
		}

		if (aplicacao.getOrder().getDeliveryFee() != null) {
			this.mDeliveryFee.setText(StringUtils.formatCurrency(aplicacao.getOrder().getDeliveryFee()));
		}else{
			this.mDeliveryFee.setText(StringUtils.formatCurrency(Double.valueOf(0)));
		}

		if (aplicacao.getOrder().getDiscount() != null && aplicacao.getOrder().getDiscount().doubleValue() > 0) {
			this.mCouponDiscount.setText(StringUtils.formatCurrency(aplicacao.getOrder().getDiscount()));
		}

		if (aplicacao.getOrder().getCredit() != null && aplicacao.getOrder().getCredit().doubleValue() > 0) {
			this.mCredit.setText(StringUtils.formatCurrency(aplicacao.getOrder().getCredit()));
		}

		if (aplicacao.getOrder().getTotalOrder() != null) {
			this.mTotalOrderCost.setText(StringUtils.formatCurrency(aplicacao.getOrder().getTotalOrder()));
		}else{
			this.mTotalOrderCost.setText(StringUtils.formatCurrency(Double.valueOf(0)));
		}
	}	

	public void checkout(final JSONResponse resp ) {
		// Only a "00" response clears the order; any other code, or a null response, leaves it
		// intact for another try.
		if (resp != null && resp.getCode().equals("00")) {
			final Order orderSent			= JSONUtils.getDataKey("orderCheckout",Order.class,resp.getData());
			
			TrackingHelper.trackOrder(getSherlockActivity(), orderSent, aplicacao.getCompanyGroup());
			
			// The address is kept across clear so the next order starts with it.
			Address address 				= aplicacao.getOrder().getAddress();
			aplicacao.getOrder().clear();
			aplicacao.getOrder().setAddress(address);
			
			// The back stack is popped to PreviewOrderFragment before the status screen opens.
			this.popFragmentUntil(PreviewOrderFragment.class);
			
			final Intent intent				= new Intent(getSherlockActivity(), StatusOrderActivity.class);
			// The status screen gets the server's order and its restaurant details, since the
			// local order has just been cleared.
			intent.putExtra("order", orderSent);
			intent.putExtra("restaurantPhone", orderSent.getRestaurantOrder().get(0).getRestaurant().getPhoneIf());
			intent.putExtra("logoUrl", orderSent.getRestaurantOrder().get(0).getRestaurant().getLogoUrl());
			intent.putExtra("restaurantName", orderSent.getRestaurantOrder().get(0).getRestaurant().getName());
			intent.putExtra("orderNumber", orderSent.getNumber().toString());
			this.startActivity(intent);
			
			if (this.getActivity() instanceof TabbedActivity) {
				((TabbedActivity)this.getActivity()).updateTabBadge(3, 0);
			}
		}
		canExecuteMakeOrder			= true;
	}
	
	/**
	 * Reads the stored list into creditCardOrders and rejects a card whose number is already
	 * stored; otherwise it puts the card first and writes the list back encrypted. If decryption
	 * or parsing throws, nothing is saved and creditCardOrders is left empty.
	 */
	private void saveCreditCard(final CreditCardOrder creditCardOrder) {
		SharedPreferences sharedPreferences 		= getActivity().getSharedPreferences(aplicacao.getCompanyGroup(), Context.MODE_PRIVATE);
		String savedCreditCardsJSONEncrypted 		= sharedPreferences.getString("SETTING_CREDITCARDS", null);
		Boolean canSave								= true;
		this.creditCardOrders 						= new ArrayList<CreditCardOrder>();
		if (savedCreditCardsJSONEncrypted != null) {
			try {
				final String	savedCreditCardsJSONDecrypted = SecurityUtils.decryptText(ENCRYPT_KEY, savedCreditCardsJSONEncrypted);
	
				Gson gson							= new Gson();
				CreditCardOrder[] creditCardsArray	= gson.fromJson(savedCreditCardsJSONDecrypted, CreditCardOrder[].class);
				for (CreditCardOrder ccard : creditCardsArray) {
					this.creditCardOrders.add(ccard);
				}
				
				for (CreditCardOrder cc : creditCardOrders) {
					if (cc.getNumber().equals(creditCardOrder.getNumber())) {
						Toast.makeText(getActivity(), R.string.error_creditcard_alreadyexists, Toast.LENGTH_LONG).show();
						canSave			= false;
						break;
					}
				}
			}catch (Exception e) {
				Toast.makeText(getActivity(), R.string.error_creditcard_saving, Toast.LENGTH_LONG).show();
				e.printStackTrace();
				canSave							= false;
			}
		}
		
		if (canSave) {
			try {
				// Prepending keeps the new card at index 0, matching the row that addCreditCard
				// inserts at position 0.
				this.creditCardOrders.add(0, creditCardOrder);
				
				String savedCreditCardsJSON			= JSONUtils.getJson(this.creditCardOrders);
				
				savedCreditCardsJSONEncrypted		= SecurityUtils.encryptText(ENCRYPT_KEY, savedCreditCardsJSON);
	
				SharedPreferences.Editor editor 	= sharedPreferences.edit();
				editor.putString("SETTING_CREDITCARDS", savedCreditCardsJSONEncrypted);
			    // commit writes synchronously, so a restore right after sees the new list.
			    editor.commit();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null when nothing is stored or when decryption or parsing throws. Otherwise it
	 * returns a fixed-size list backed by the parsed array, in stored order.
	 */
	private List<CreditCardOrder> restoreCreditCards() {
		List<CreditCardOrder> creditCards 			= null;

		SharedPreferences sharedPreferences 		= getActivity().getSharedPreferences(aplicacao.getCompanyGroup(), Context.MODE_PRIVATE);
		final String savedCreditCardsJSONEncrypted 	= sharedPreferences.getString("SETTING_CREDITCARDS", null);
		if (savedCreditCardsJSONEncrypted != null) {
			try {
				final String	savedCreditCardsJSONDecrypted = SecurityUtils.decryptText(ENCRYPT_KEY, savedCreditCardsJSONEncrypted);
	
				Gson gson							= new Gson();
				CreditCardOrder[] creditCardsArray	= gson.fromJson(savedCreditCardsJSONDecrypted, CreditCardOrder[].class);

				creditCards							= Arrays.asList(creditCardsArray);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		return creditCards;
	}
	
	/**
	 * Only clickability is toggled; setEnabled is never called.
	 */
	private void enableSendButton(boolean enable){
		sendButton.setClickable(enable);
	}
}
