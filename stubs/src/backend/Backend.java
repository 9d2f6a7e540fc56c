/*
 * Stand-in for the app's backend server (which cannot be had): a JSON-RPC 2.0 server on loopback
 * with in-memory state seeded from stubs/data/backend-seed.json. It also serves placeholder images
 * (/smartservice/image?filename=) and update packages (/apps/android/), and stands in for the SMS
 * gateway: each code it issues is printed to its log.
 * Start alone: java -cp <classes and gson> backend.Backend [port]; tests start it in-process.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Backend {

	/** One JSON-RPC method: answers the result's fields besides errorCode and errorMessage. */
	public interface Method {
		Map<String, Object> call(Request req);
	}

	/** A refusal: the result carries this errorCode and errorMessage. */
	public static class Fail extends RuntimeException {
		public final String code;

		public Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final Map<String, Method> methods = new HashMap<>();
	private HttpServer server;
	public final Store store;

	public Backend() {
		store = new Store();
		StartMethods.register(this);
		AccountMethods.register(this);
		ShopMethods.register(this);
		WalletMethods.register(this);
		CardMethods.register(this);
		ServiceMethods.register(this);
	}

	public void on(String name, Method method) {
		methods.put(name, method);
	}

	/** Starts a backend on loopback; port 0 takes a free one. */
	public static Backend start(int port) throws IOException {
		Backend b = new Backend();
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		b.server.createContext("/smartservice/jsonrpc/smartengines", b::rpc);
		b.server.createContext("/smartservice/image", b::image);
		b.server.createContext("/apps/android/", b::apk);
		b.server.setExecutor(Executors.newCachedThreadPool());
		b.server.start();
		b.store.server = b.url();
		return b;
	}

	/** The base address the app's setting (system property assa.server) takes. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("backend stand-in at " + b.url());
	}

	/**
	 * Only a single call object is read here: a body holding a JSON array, which JSON-RPC 2.0
	 * allows as a batch of calls, is not handled.
	 */
	private void rpc(HttpExchange ex) throws IOException {
		Map<String, Object> call;
		try (InputStream in = ex.getRequestBody()) {
			call = GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
					new TypeToken<Map<String, Object>>() {}.getType());
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("jsonrpc", "2.0");
		// Gson reads a numeric id as a Double, so an id sent as 1 comes back as 1.0, whereas
		// JSON-RPC 2.0 wants the same id as sent. A call with no id, which JSON-RPC 2.0 treats as
		// a notification and never answers, still gets a reply with a null id in this stub.
		reply.put("id", call.get("id"));
		Method method = methods.get(String.valueOf(call.get("method")));
		if (method == null) {
			Map<String, Object> error = new LinkedHashMap<>();
			error.put("code", -32601);
			error.put("message", "Method not found: " + call.get("method"));
			reply.put("error", error);
		} else {
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("errorCode", "0000");
			result.put("errorMessage", "");
			try {
				synchronized (store) {
					Map<String, Object> out = method.call(new Request(store, call.get("params")));
					if (out != null)
						result.putAll(out);
				}
			} catch (Fail f) {
				result.put("errorCode", f.code);
				result.put("errorMessage", f.getMessage());
			}
			reply.put("result", result);
		}
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	/** A plain placeholder picture: one solid colour picked from the file name. */
	private void image(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String name = query == null ? "" : URLDecoder.decode(query.replaceFirst("^filename=", ""), "UTF-8");
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	/** An update package: the bytes of a named, unsigned placeholder, streamed in chunks with no length. */
	private void apk(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(200, 0);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(("placeholder package " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** One call's parameters: [], [map] or [sessionID, map]. */
	public static class Request {
		public final Store store;
		public final Map<String, Object> map;
		/** The session given first in a two-parameter call, else the map's sessionID. */
		public final String session;

		@SuppressWarnings("unchecked")
		Request(Store store, Object params) {
			this.store = store;
			List<Object> list = params instanceof List ? (List<Object>) params : new ArrayList<>();
			Object last = list.isEmpty() ? null : list.get(list.size() - 1);
			map = last instanceof Map ? (Map<String, Object>) last : new HashMap<>();
			session = list.size() > 1 ? (String) list.get(0) : (String) map.get("sessionID");
		}

		/** A parameter as text: whole numbers without ".0"; null when missing. */
		public String str(String key) {
			return Store.text(map.get(key));
		}

		/** A parameter that must be given. */
		public String need(String key, String message) {
			String v = str(key);
			if (v == null || v.trim().isEmpty())
				throw new Fail("1001", message);
			return v.trim();
		}

		/** One page of a list: pageIndex from 1, pageSize rows (ListViewAty's paging). */
		public <T> List<T> page(List<T> all) {
			String index = str("pageIndex"), size = str("pageSize");
			int n = size == null ? 10 : Integer.parseInt(size);
			int from = Math.min(all.size(), ((index == null ? 1 : Integer.parseInt(index)) - 1) * n);
			return new ArrayList<>(all.subList(from, Math.min(all.size(), from + n)));
		}

		/** The logged-in member of the map's sessionID, or 9001. */
		public Store.Member member() {
			Store.Member m = store.bySession(Store.text(map.get("sessionID")));
			if (m == null)
				throw new Fail("9001", "登录已失效，请重新登录");
			return m;
		}
	}
}
