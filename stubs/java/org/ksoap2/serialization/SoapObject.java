// Stand-in for ksoap2-android's SoapObject: a SOAP element (namespace, name) holding an ordered list of properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only PropertyInfo values, unlike ksoap2's SoapObject, which also keeps attributes and has
 * addProperty(name, value).
 */
public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public PropertyInfo getPropertyInfo(int index) {
		return properties.get(index);
	}
}
