package br.com.solvovia.ifood.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * Darkens the source drawable while selected or pressed and shows it unchanged otherwise.
 */
public class ButtonStateDrawable extends StateListDrawable {

    public ButtonStateDrawable(Drawable sourceDrawable) {

        ShapeDrawable overlay = new ShapeDrawable(new RectShape());
        overlay.getPaint().setColor(Color.BLACK);
        // 70 of 255 is roughly 27% black.
        overlay.getPaint().setAlpha(70); // puts some transparency in it so the drawable behind it shows

        LayerDrawable selectedLayer = new LayerDrawable(new Drawable[] {sourceDrawable, overlay});

        // Enable two states; selected and pressed
        this.addState(new int[] {android.R.attr.state_selected}, selectedLayer);

        // The empty state set added next matches any state, so it must stay last.
        this.addState(new int[] {android.R.attr.state_pressed}, selectedLayer);

        // When neither selected nor pressed, use original image
        this.addState(new int[] {}, sourceDrawable);

    }
}
