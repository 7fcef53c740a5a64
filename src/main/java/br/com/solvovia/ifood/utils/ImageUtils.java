/*
 * Walks a view hierarchy depth-first and, for each image view it reaches, recycles the bitmap of
 * that view's drawing cache. Groups are only descended into and never recycled themselves, and
 * failures are swallowed so one bad child does not stop the walk.
 */
package br.com.solvovia.ifood.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ImageUtils {
	public static void nullViewDrawablesRecursive(View view) {
		// A ViewGroup is checked first, so a container's own drawing cache is left alone and only
		// its children are visited.
		if (view != null && view instanceof ViewGroup) {
			try {
				ViewGroup viewGroup = (ViewGroup) view;
				int childCount = viewGroup.getChildCount();
				for (int index = 0; index < childCount; index++) {
					View child = viewGroup.getChildAt(index);
					nullViewDrawablesRecursive(child);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (view != null && view instanceof ImageView) {
			nullImageViewDrawable(view);
		} else if (view != null && view instanceof ImageButton) {
			nullImageButtonDrawable(view);
		}
	}

	public static void nullImageViewDrawable(View view) {
		try {
			ImageView imageView = (ImageView) view;
			imageView.getDrawingCache().recycle();
		} catch (Exception ex) {
			/*
			 * não necessário fazer nada pois alguns imageViews não possuem
			 * drawblingCache setado
			 */
		}
	}

	public static void nullImageButtonDrawable(View view) {
		try {
			ImageButton img = (ImageButton) view;
			img.getDrawingCache().recycle();
		} catch (Exception ex) {
			/*
			 * não necessário fazer nada pois alguns imageViews não possuem
			 * drawblingCache setado
			 */
		}
	}

}
