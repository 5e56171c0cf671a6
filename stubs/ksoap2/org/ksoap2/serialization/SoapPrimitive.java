/*
 * Stand-in replacement for the ksoap2 class of the same name (not part of the app): no registry
 * reachable here serves ksoap2, so this holds only what the app's code uses.
 */
package org.ksoap2.serialization;

/** The text of a SOAP reply's result element. */
public class SoapPrimitive {
	private final String text;

	/**
	 * Takes only the result text, where ksoap2's public constructor takes a namespace, a name and
	 * a value.
	 */
	SoapPrimitive(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
