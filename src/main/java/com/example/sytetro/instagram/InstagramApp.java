/*
 * Holds no fields and makes no requests. The nested listener only fixes the shape a sign-in result
 * takes: onSuccess, or onFail with an error text.
 */
package com.example.sytetro.instagram;

/**
 * Instagram session holder. FragmentInstagram declares one and a listener for its sign-in; the
 * app itself signs in nowhere through it, so no user name is ever stored.
 */
public class InstagramApp {

	/**
	 * Told the outcome of an Instagram sign-in.
	 */
	public interface OAuthAuthenticationListener {
		public abstract void onSuccess();

		public abstract void onFail(String error);
	}

	/**
	 * The signed-in user's name; "" since no sign-in happens through this class.
	 */
	public String getUserName() {
		return "";
	}
}
