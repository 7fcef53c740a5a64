/*
 * State-list drawable subclass that adds nothing to StateListDrawable.
 */
package br.com.solvovia.ifood.ui;

import android.graphics.drawable.StateListDrawable;

public class ListBackgroundDrawable extends StateListDrawable {
}
