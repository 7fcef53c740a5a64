/*
 * Collects a card's holder name, number, expiry month and year and CVC and hands them as a
 * CreditCardOrder to a callback set through setOnCloseCallback. Each edit of the number re-detects
 * the card type, which updateFlags uses to narrow the brand icons and validaDados requires before
 * saving. On Save, validaDados marks every bad field at once. Only when all fields pass is the
 * card built, passed to onDismiss and the dialog closed, while cancelling the dialog reports
 * onCancel instead.
 */
package br.com.solvovia.ifood.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ifood.BaseDialog;
import br.com.solvovia.ifood.R;

import com.miretec.webservice.model.order.CreditCardOrder;

/**
 * Diálogo para cadastro de um cartão de crédito
 */
public class CreditCardDialog extends BaseDialog {

    /**
     * Each child of mFlags is a brand icon whose tag is a String, compared with a
     * CreditCardOrder.Type name in updateFlags.
     */
    LinearLayout mFlags;
    EditText mName;
    EditText mNumber;
    EditText mMonth;
    EditText mYear;
    EditText mCVC;

    /**
     * Brand detected from the current number, or null while the number is unrecognised; a null
     * type makes validaDados reject the number and makes updateFlags show every flag.
     */
    private CreditCardOrder.Type cardType;
    /**
     * May stay null; then saving and cancelling only close the dialog.
     */
    private OnCloseCallback onCloseCallback;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_creditcard);

        // Título do diálogo
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(R.string.dialog_title_creditcard);

        // Campos
        mFlags = (LinearLayout) dialog.findViewById(R.id.flags);
        mName = (EditText) dialog.findViewById(R.id.name);
        mNumber = (EditText) dialog.findViewById(R.id.number);
        mMonth = (EditText) dialog.findViewById(R.id.month);
        mYear = (EditText) dialog.findViewById(R.id.year);
        mCVC = (EditText) dialog.findViewById(R.id.cvc);

        // The card type is re-detected on every edit, so an unrecognised or cleared number leaves
        // no type and shows all flags.
        mNumber.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    CreditCardOrder.Type tempCardType = CreditCardOrder.getCreditCardTypeByNumber(s.toString());
                    // Redraws only when the detected type changes, so further digits of the same
                    // brand do no work.
                    if (tempCardType != cardType) {
                        cardType = tempCardType;
                        updateFlags();
                    }
                }
            }
        });

        Button buttonOk = (Button) dialog.findViewById(R.id.ok);
        buttonOk.setText(R.string.action_save);

        Button buttonCancel = (Button) dialog.findViewById(R.id.cancel);
        // With Cancel hidden, the way out without saving is cancelling the dialog itself, which
        // reaches onCancel.
        buttonCancel.setVisibility(View.GONE);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Button buttonOk = (Button) dialog.findViewById(R.id.ok);
            // The dialog stays open when validation fails, leaving the error marks on the fields
            // for the user to correct.
            buttonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (validaDados()) {
                        CreditCardOrder creditCardOrder = new CreditCardOrder();
                        creditCardOrder.setHolderName(mName.getText().toString());
                        creditCardOrder.setNumber(mNumber.getText().toString());
                        // Joins the fields as typed with no padding, so month 3 and year 25 give
                        // "3/25" while month 03 and year 2025 give "03/2025".
                        String expireDate = mMonth.getText().toString() + "/" + mYear.getText().toString();
                        creditCardOrder.setExpireDate(expireDate);
                        creditCardOrder.setCvv(mCVC.getText().toString());
                        if (onCloseCallback != null) {
                            // Save always reports responded as true, and the callback runs before
                            // dismiss.
                            onCloseCallback.onDismiss(creditCardOrder, true);
                        }
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling reports no card, only onCancel, so the caller learns the dialog closed
        // without a result.
        super.onCancel(dialog);

        if (onCloseCallback != null) {
            onCloseCallback.onCancel();
        }
    }

    private void updateFlags() {
        for (int i = 0; i < mFlags.getChildCount(); i++) {
            View flag = mFlags.getChildAt(i);
            String tag = (String) flag.getTag();
            // With no type every flag shows; with a type only flags whose tag equals its name stay
            // visible, and a flag without a tag is hidden.
            if (cardType != null && !cardType.name().equals(tag)) {
                flag.setVisibility(View.GONE);
            } else {
                flag.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean validaDados() {
        // Errors are cleared first so marks from an earlier attempt disappear, and every field is
        // checked without stopping so all problems show together.
        boolean isValid = true;

        mName.setError(null);
        mNumber.setError(null);
        mMonth.setError(null);
        mYear.setError(null);
        mCVC.setError(null);

        if (mName == null || mName.getText() == null || mName.getText().toString() == null
                || "".equals(mName.getText().toString())) {
            isValid = false;
            mName.setError(String.format(getString(R.string.error_fieldrequired), mName.getHint()));
        }

        if (mNumber == null || mNumber.getText() == null || mNumber.getText().toString() == null
                || "".equals(mNumber.getText().toString())) {
            isValid = false;
            mNumber.setError(String.format(getString(R.string.error_fieldrequired), mNumber.getHint()));
        } else {
            // A non-empty number still fails while cardType is null, that is, while no brand
            // matches it.
            if (cardType == null) {
                isValid = false;
                mNumber.setError(getText(R.string.error_invalidnumber));
            }
        }

        if (mMonth == null || mMonth.getText() == null || mMonth.getText().toString() == null
                || "".equals(mMonth.getText().toString())) {
            isValid = false;
            mMonth.setError(String.format(getString(R.string.error_fieldrequired), mMonth.getHint()));
        } else {
            try {
                // Worked cases: "07" parses to 7 and passes, "13" and "0" fail the range check,
                // and "ab" throws and is caught as invalid.
                Integer month = Integer.parseInt(mMonth.getText().toString());
                if (month < 1 || month > 12) {
                    isValid = false;
                    mMonth.setError(getText(R.string.error_invalidnumber));
                }
            } catch (Exception exc) {
                isValid = false;
                mMonth.setError(getText(R.string.error_invalidnumber));
            }
        }

        // Year and CVC are only required to be non-empty; their values are not checked further.
        if (mYear == null || mYear.getText() == null || mYear.getText().toString() == null
                || "".equals(mYear.getText().toString())) {
            isValid = false;
            mYear.setError(String.format(getString(R.string.error_fieldrequired), mYear.getHint()));
        }

        if (mCVC == null || mCVC.getText() == null || mCVC.getText().toString() == null
                || "".equals(mCVC.getText().toString())) {
            isValid = false;
            mCVC.setError(String.format(getString(R.string.error_fieldrequired), mCVC.getHint()));
        }

        return isValid;
    }

    public void setOnCloseCallback(OnCloseCallback callback) {
        this.onCloseCallback = callback;
    }

    /**
     * Interface utilizada como callback para notificação de fechamento do diálogo.
     */
    public interface OnCloseCallback {
        /**
         * Called when the dialog is cancelled.
         */
        void onCancel();
        /**
         * Called on a valid save with the new card; responded is true on that path.
         */
        void onDismiss(CreditCardOrder creditCardOrder, boolean responded);
    }

}
