/*
 * Callback contract whose one method receives a Facebook request error category.
 */
package br.com.solvovia.ifood.ui;

import com.facebook.FacebookRequestError;

public interface PagedScrollViewDelegate
{
	void onPageClicked(FacebookRequestError.Category c);
}
