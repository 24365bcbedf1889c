// Stand-in for ksoap2-android's HttpTransportSE: a small SOAP 1.1 client. call() POSTs the envelope's
// bodyOut as <n0:METHOD xmlns:n0="NS"><NAME>value</NAME>...</n0:METHOD> and keeps the reply element as bodyIn.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class HttpTransportSE {

	protected String url;
	protected int timeout = 20 * 1000;
	/** Kept for callers; this stand-in keeps no request/response dumps. */
	public boolean debug;
	private String xmlVersionTag = "";

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void setXmlVersionTag(String tag) {
		xmlVersionTag = tag;
	}

	protected ServiceConnection getServiceConnection() throws IOException {
		return new ServiceConnectionSE(url, timeout);
	}

	/** Throws IOException on a SOAP Fault, on an HTTP status other than 200, or on an unreadable reply. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = (xmlVersionTag + envelopeXml((SoapObject) envelope.bodyOut)).getBytes(StandardCharsets.UTF_8);
		ServiceConnection connection = getServiceConnection();
		try {
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestMethod("POST");
			OutputStream os = connection.openOutputStream();
			os.write(request);
			os.close();
			int status = connection.getResponseCode();
			byte[] reply = readAll(status == 200 ? connection.openInputStream() : connection.getErrorStream());
			Element body = null;
			try {
				body = soapBody(reply);
			} catch (Exception e) {
				if (status == 200) {
					throw new IOException("Unreadable SOAP reply", e);
				}
			}
			Element first = body == null ? null : firstElement(body);
			// A Fault is thrown here as a plain IOException, not as ksoap2's SoapFault.
			if (first != null && "Fault".equals(first.getLocalName())) {
				Element faultString = firstElement(first, "faultstring");
				throw new IOException("SOAP Fault: " + (faultString == null ? first.getTextContent() : faultString.getTextContent()));
			}
			if (status != 200) {
				throw new IOException("HTTP " + status);
			}
			envelope.bodyIn = first == null ? null : toSoapObject(first);
		} finally {
			connection.disconnect();
		}
	}

	private static String envelopeXml(SoapObject request) {
		StringBuilder sb = new StringBuilder("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV).append("\"><v:Header /><v:Body>");
		sb.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			PropertyInfo p = request.getPropertyInfo(i);
			Object value = p.getValue();
			sb.append('<').append(p.getName()).append('>');
			sb.append(value == null ? "" : escape(String.valueOf(value)));
			sb.append("</").append(p.getName()).append('>');
		}
		sb.append("</n0:").append(request.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return out.toByteArray();
	}

	private static Element soapBody(byte[] reply) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler()); // a non-XML error page is not logged, just rejected
		Document doc = builder.parse(new ByteArrayInputStream(reply));
		return firstElement(doc.getDocumentElement(), "Body");
	}

	/** The first child element of parent, or the first one with the given local name when name is given. */
	private static Element firstElement(Element parent, String... name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name.length == 0 || name[0].equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The reply element, with one String property per child element (its text content). */
	private static SoapObject toSoapObject(Element element) {
		SoapObject result = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				PropertyInfo p = new PropertyInfo();
				p.setName(n.getLocalName());
				// Each value is a plain String of the child's text, whereas ksoap2 builds
				// SoapPrimitive values and nested SoapObjects.
				p.setValue(n.getTextContent());
				result.addProperty(p);
			}
		}
		return result;
	}
}
