/*
 * Stand-in replacement for the ksoap2 class of the same name (not part of the app): no registry
 * reachable here serves ksoap2, so this holds only what the app's code uses.
 */
package org.ksoap2.serialization;

/** One named parameter of a SOAP request. */
public class PropertyInfo {
	String name;
	Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** The .NET style request carries no type attributes, so the type is not used. */
	public void setType(Object type) {
	}
}
