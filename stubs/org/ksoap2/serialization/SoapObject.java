/*
 * Stand-in for org.ksoap2.serialization.SoapObject of ksoap2-android: a named XML element with
 * ordered named properties (Strings, nested SoapObjects, or null for nil).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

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

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return values.size();
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public boolean hasProperty(String name) {
		return names.contains(name);
	}

	public Object getProperty(String name) {
		int index = names.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return values.get(index);
	}

	public String getPropertyAsString(String name) {
		Object value = getProperty(name);
		return value == null ? null : value.toString();
	}

	/** "" when the property is missing or nil. */
	public String getPropertySafelyAsString(String name) {
		if (!hasProperty(name)) {
			return "";
		}
		Object value = getProperty(name);
		return value == null ? "" : value.toString();
	}

	/** As ksoap2 prints it: an empty element is "anyType{}". */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("anyType{");
		for (int i = 0; i < values.size(); i++) {
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
