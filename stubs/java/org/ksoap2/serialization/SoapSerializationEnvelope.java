// Stand-in for ksoap2-android's SoapSerializationEnvelope: getResponse() gives the first value of the reply element.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	// Type adornments (i:type) are never written by this stand-in, so the flag is only kept.
	private boolean addAdornments = true;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setAddAdornments(boolean addAdornments) {
		this.addAdornments = addAdornments;
	}

	/** The text of the reply element's first child (e.g. &lt;return&gt;), or null when there is none. */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0) {
			return null;
		}
		return ((SoapObject) bodyIn).getPropertyInfo(0).getValue();
	}
}
