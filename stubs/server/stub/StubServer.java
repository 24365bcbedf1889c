// Stand-in for the app's servers: one HTTP (:80) and HTTPS (:443) server on 127.0.0.1 for every *.example host
// (stubs/hosts). SOAP posts go to SoapService, pictures get a plain PNG, the pay page says whether an order is paid,
// everything else goes to JsonService. Tests call ensureStarted() in-process; `main` runs it until killed.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {
	static final String KEY_STORE = "stubs/server/stub.p12", PASSWORD = "stubpass";
	/** JVM-wide hooks (markPaid, reset) of the running copy; a JDK object, so every class loader (Robolectric sandboxes) sees it. */
	static final String HOOKS = "stub.server.hooks";
	static final Set<String> PAID = Collections.synchronizedSet(new HashSet<>());

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stub servers listening on 127.0.0.1:80 and 127.0.0.1:443");
	}

	/** Starts the servers once per JVM; their threads are daemons, so they never keep a test JVM alive. */
	public static void ensureStarted() {
		synchronized (HOOKS) { // a string constant: one lock for every class loader
			if (System.getProperties().get(HOOKS) != null) return;
			Exception[] failure = new Exception[1];
			Thread t = new Thread(() -> {
				try {
					start();
				} catch (Exception e) {
					failure[0] = e;
				}
			});
			t.setDaemon(true); // the servers' dispatcher threads inherit it
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			if (failure[0] != null) throw new IllegalStateException("cannot start the stub servers", failure[0]);
			System.getProperties().put(HOOKS, new Object[] { (Consumer<String>) PAID::add, (Runnable) () -> {
				PAID.clear();
				SoapService.reset();
			} });
		}
	}

	/** Payment stand-in: every order stays unpaid until a test calls this with its order id or order number. */
	@SuppressWarnings("unchecked")
	public static void markPaid(String orderId) {
		ensureStarted();
		((Consumer<String>) ((Object[]) System.getProperties().get(HOOKS))[0]).accept(orderId);
	}

	/** Back to the seed: users, carts, favourites, orders, stock, payments. */
	public static void reset() {
		ensureStarted();
		((Runnable) ((Object[]) System.getProperties().get(HOOKS))[1]).run();
	}

	static boolean paid(String... ids) {
		for (String id : ids) if (id != null && PAID.contains(id)) return true;
		return false;
	}

	static void start() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", StubServer::serve);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
		SoapService.reset();
	}

	static void serve(HttpExchange ex) {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath(), text = new String(body, StandardCharsets.UTF_8);
			String soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
			if ("POST".equals(ex.getRequestMethod()) && (soapAction != null || text.contains("Envelope"))) {
				soap(ex, host, soapAction, body);
			} else if (path.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif)")) {
				reply(ex, 200, "image/png", picture(path));
			} else if (path.endsWith("/pay.php")) {
				Map<String, String> q = params(ex.getRequestURI().getRawQuery(), "");
				String id = q.getOrDefault("order_id", ""), sn = q.getOrDefault("order_sn", "");
				String state = SoapService.payState(id, sn);
				reply(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单支付</title></head>"
						+ "<body><h1>订单支付</h1><p>订单 " + SoapService.esc(sn.isEmpty() ? id : sn) + "：" + SoapService.esc(state == null ? "没有找到该订单" : state)
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				String[] r = JsonService.handle(host, path, params(ex.getRequestURI().getRawQuery(), text));
				if (r == null) reply(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
				else reply(ex, 200, r[0], r[1].getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
				// the reply had already started, or the client went away
			}
		} finally {
			ex.close();
		}
	}

	/** SOAP 1.1: the action is the SOAPAction tail or the Body's first element; its first child holds the request XML. */
	static void soap(HttpExchange ex, String host, String soapAction, byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element call = null, in = null;
		Node b = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement().getFirstChild();
		for (; b != null; b = b.getNextSibling()) if ("Body".equals(b.getLocalName())) call = firstElement(b);
		if (call != null) in = firstElement(call);
		String action = soapAction == null ? "" : soapAction.replace("\"", "").trim();
		action = action.substring(action.lastIndexOf('/') + 1);
		if (action.isEmpty() && call != null) action = call.getLocalName();
		String ns = call == null || call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
		String result = SoapService.handle(host, action, in == null ? "" : in.getTextContent());
		String env = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>";
		if (result == null) {
			env += "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>Unknown action " + SoapService.esc(action)
					+ "</faultstring></SOAP-ENV:Fault>";
		} else {
			env += "<ns1:" + action + "Response xmlns:ns1=\"" + SoapService.esc(ns) + "\"><return>" + SoapService.esc(result) + "</return></ns1:"
					+ action + "Response>";
		}
		reply(ex, result == null ? 500 : 200, "text/xml; charset=utf-8",
				(env + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) return (Element) n;
		return null;
	}

	/** A small solid PNG whose colour follows the path, so different pictures look different. */
	static byte[] picture(String path) throws Exception {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		for (int y = 0; y < 120; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** URL-decoded query plus form body (UTF-8). */
	static Map<String, String> params(String query, String form) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String s : ((query == null ? "" : query) + "&" + (form.trim().startsWith("<") ? "" : form.trim())).split("&")) {
			if (s.isEmpty()) continue;
			int i = s.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? s : s.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
