/*
 * Shared string constants: a preferences name plus a consumer key and consumer secret pair.
 */
package com.example.sytetro.util;

public class Constants {

	public static final String PREFS_NAME = "TwitterLogin";
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
}
