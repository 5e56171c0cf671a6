/*
 * Holds no state; the constructor ignores its context argument.
 */
package com.example.sytetro;

import android.content.Context;

/**
 * Created by Home and declared by TweetCompose; the app uses no member of it.
 */
public class CommonCls {

	public CommonCls(Context context) {
	}
}
