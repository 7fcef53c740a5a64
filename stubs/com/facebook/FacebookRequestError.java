package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookRequestError: only its Category type is named by the
 * app (PagedScrollViewDelegate); the stand-in requests never fail with an error.
 */
public class FacebookRequestError {

	public enum Category {
	}
}
