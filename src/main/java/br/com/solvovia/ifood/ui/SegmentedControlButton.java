package br.com.solvovia.ifood.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.RadioButton;

/**
 * RadioButton without the round mark: the background (e.g. the card brand, a selector with its
 * checked look) is the button.
 */
public class SegmentedControlButton extends RadioButton {

    public SegmentedControlButton(Context context) {
        super(context);
        setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
