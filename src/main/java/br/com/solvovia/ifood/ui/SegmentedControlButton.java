package br.com.solvovia.ifood.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton without the round mark: the background (e.g. the card brand) is the button, and an
 * unchecked one shows faded.
 */
public class SegmentedControlButton extends RadioButton {

    public SegmentedControlButton(Context context) {
        super(context);
        init();
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Also called by the RadioButton constructor, so the first look is set there.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setAlpha(checked ? 1f : 0.5f);
    }
}
