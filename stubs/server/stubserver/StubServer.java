/*
 * Stand-in for the app's catalogue, shops, oil-advisor and directions servers, none of which can be
 * reached here. It is not part of the app: one JDK HttpServer on 127.0.0.1:80 answers for all of
 * them, routing by path (not by host), and computes every answer from stubs/data/*.json and the
 * request:
 *   /catalog_api.new.php       catalogue: catalog, items (category or isnew), item, search, regions
 *   /catalog_api.new2.php      shops: locations (by kind/region, or by position within a radius), location
 *   /Default.aspx              the oil advisor's ASP.NET-style form, step by step
 *   /maps/api/directions/xml   driving directions between two points
 * Anything else (images included) answers 404. The advisor's element ids are built from the app's own
 * constants in Request. The data folder is -Dstubserver.data, else stubs/data found upwards from the
 * working directory or from where this class was loaded.
 */
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import ua.valtevex.liquimolyapp.Request;

public final class StubServer {

	/** The advisor form's id prefix: the part of the app's category field name before its '$'. */
	private static final String PREFIX = Request.CATEGORY_ID.substring(0, Request.CATEGORY_ID.indexOf('$'));
	private static final String CAT_INPUT = PREFIX + "$TypeChoise$paneCategory$cnt$cat";
	private static final String MAKES_ID = PREFIX + "_TypeChoise_paneMake_cnt_pnlMakeColumn1";
	private static final String MAKE_LINK = PREFIX + "_TypeChoise_paneMake_cnt_lnkMake";
	private static final String MODELS_FIELD = PREFIX + "$TypeChoise$paneModel$cnt$lstModels";
	private static final String TYPES_FIELD = PREFIX + "$TypeChoise$paneType$cnt$lstTypes";
	/** Where the advisor's product links point; Request.parseResult strips it to get the product id. */
	private static final String PRODUCT_LINK = "http://distributor.example/";
	private static final String[] SHOP_FIELDS = {"id", "name", "type_detail", "phone", "city", "str", "house",
			"web", "lat", "lng", "distance", "img", "rating"};

	private static boolean started;
	private static HttpServer server;
	private static Path dataDir;
	private static JsonObject advisor;
	private static List<JsonObject> categories, products, regions, shops;
	private static final Map<String, String> categoryNames = new HashMap<>(), parentOf = new HashMap<>();

	private StubServer() {
	}

	/** Starts the server once per JVM; a port already in use means it is running already. */
	public static synchronized void start() {
		if (started)
			return;
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 80), 0);
		} catch (BindException e) {
			started = true;
			return;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server: " + e, e);
		}
		try {
			load();
		} catch (RuntimeException | IOException e) {
			s.stop(0);
			throw new IllegalStateException("stand-in server data: " + e, e);
		}
		s.createContext("/", StubServer::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		// The dispatcher thread takes the daemon status of the thread that starts it.
		Thread starter = new Thread(s::start, "stub-server-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		server = s;
		started = true;
	}

	/** Stops the server, as when the app's servers give no answer; start() brings it back. */
	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
		started = false;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		if (server == null) {
			System.out.println("Port 80 is in use: the stand-in servers are taken to be running already.");
			return;
		}
		System.out.println("Stand-in servers on http://127.0.0.1:80/, data in " + dataDir);
		new CountDownLatch(1).await();
	}

	// ---- data ----------------------------------------------------------------------------------

	private static void load() throws IOException {
		dataDir = findDataDir();
		JsonObject catalog = read("catalog.json"), shopData = read("shops.json");
		advisor = read("advisor.json");
		categories = list(catalog, "categories");
		products = list(catalog, "products");
		regions = list(shopData, "regions");
		shops = list(shopData, "shops");
		for (JsonObject c : categories) {
			categoryNames.put(str(c, "id"), str(c, "name"));
			for (JsonObject sub : list(c, "subcategory")) {
				categoryNames.put(str(sub, "id"), str(sub, "name"));
				parentOf.put(str(sub, "id"), str(c, "id"));
			}
		}
	}

	private static Path findDataDir() throws IOException {
		String prop = System.getProperty("stubserver.data");
		if (prop != null)
			return Paths.get(prop);
		List<Path> starts = new ArrayList<>();
		starts.add(Paths.get(System.getProperty("user.dir")).toAbsolutePath());
		try {
			starts.add(Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (Exception ignored) {
		}
		for (Path p : starts)
			for (; p != null; p = p.getParent())
				if (Files.isRegularFile(p.resolve("stubs/data/catalog.json")))
					return p.resolve("stubs/data");
		throw new IOException("stubs/data not found; set -Dstubserver.data=DIR");
	}

	private static JsonObject read(String name) throws IOException {
		try (Reader r = Files.newBufferedReader(dataDir.resolve(name), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	private static List<JsonObject> list(JsonObject o, String key) {
		List<JsonObject> out = new ArrayList<>();
		if (o != null && o.has(key) && o.get(key).isJsonArray())
			for (JsonElement e : o.getAsJsonArray(key))
				out.add(e.getAsJsonObject());
		return out;
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonObject byId(List<JsonObject> items, String id) {
		for (JsonObject o : items)
			if (str(o, "id").equals(id))
				return o;
		return null;
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			o.addProperty(k, str(from, k));
		return o;
	}

	private static JsonArray pickAll(List<JsonObject> from, String... keys) {
		JsonArray a = new JsonArray();
		for (JsonObject o : from)
			a.add(pick(o, keys));
		return a;
	}

	private static <T> List<T> filter(List<T> items, Predicate<T> keep) {
		List<T> out = new ArrayList<>();
		for (T t : items)
			if (keep.test(t))
				out.add(t);
		return out;
	}

	/** Page P (from 1) of N items: items (P-1)*N .. P*N-1. */
	private static <T> List<T> page(List<T> items, List<String[]> ps) {
		int count = intParam(ps, "count", 20), page = intParam(ps, "page", 1);
		long from = (long) (page - 1) * count;
		if (count <= 0 || page < 1 || from >= items.size())
			return new ArrayList<>();
		return new ArrayList<>(items.subList((int) from, (int) Math.min(items.size(), from + count)));
	}

	// ---- HTTP ----------------------------------------------------------------------------------

	private record Reply(int status, String type, String body) {
	}

	private static Reply json(JsonObject o) {
		return new Reply(200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(o));
	}

	private static Reply jsonError(int status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("error", message);
		Reply r = json(o);
		return new Reply(status, r.type(), r.body());
	}

	private static void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			String path = ex.getRequestURI().getPath();
			List<String[]> ps = params(ex);
			if (path.equals("/catalog_api.new.php"))
				r = catalogue(ps);
			else if (path.equals("/catalog_api.new2.php"))
				r = shopsApi(ps);
			else if (path.equalsIgnoreCase("/Default.aspx"))
				r = advisorPage(ps);
			else if (path.equals("/maps/api/directions/xml"))
				r = directions(ps);
			else
				r = new Reply(404, "text/plain; charset=utf-8", "Not found: " + path);
		} catch (IllegalArgumentException e) {
			r = new Reply(400, "text/plain; charset=utf-8", "Bad request: " + e.getMessage());
		} catch (RuntimeException e) {
			r = new Reply(500, "text/plain; charset=utf-8", "Stand-in error: " + e);
		}
		try {
			byte[] b = r.body().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", r.type());
			ex.sendResponseHeaders(r.status(), b.length == 0 || "HEAD".equals(ex.getRequestMethod()) ? -1 : b.length);
			if (b.length > 0 && !"HEAD".equals(ex.getRequestMethod()))
				try (OutputStream os = ex.getResponseBody()) {
					os.write(b);
				}
		} finally {
			ex.close();
		}
	}

	/** Query fields, then form-body fields, in order; repeated names are kept. */
	private static List<String[]> params(HttpExchange ex) throws IOException {
		List<String[]> ps = new ArrayList<>();
		decodeForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, ps);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Charset cs = StandardCharsets.UTF_8;
		if (type != null && type.toLowerCase(Locale.ROOT).contains("charset=")) {
			String name = type.substring(type.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).split(";")[0].trim();
			try {
				cs = Charset.forName(name.replace("\"", ""));
			} catch (RuntimeException ignored) {
			}
		}
		if (body.length > 0)
			decodeForm(new String(body, StandardCharsets.ISO_8859_1), cs, ps);
		return ps;
	}

	private static void decodeForm(String raw, Charset cs, List<String[]> into) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.add(new String[] {URLDecoder.decode(k, cs), URLDecoder.decode(v, cs)});
		}
	}

	/** The last non-empty value of a field, "" when it is only sent empty, null when absent. */
	private static String get(List<String[]> ps, String name) {
		String found = null;
		for (String[] p : ps)
			if (p[0].equals(name) && (found == null || !p[1].isEmpty()))
				found = p[1];
		return found;
	}

	private static int intParam(List<String[]> ps, String name, int def) {
		try {
			return Integer.parseInt(get(ps, name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	// ---- catalogue -----------------------------------------------------------------------------

	private static Reply catalogue(List<String[]> ps) {
		String cmd = String.valueOf(get(ps, "cmd"));
		JsonObject out = new JsonObject();
		switch (cmd) {
		case "catalog": {
			JsonArray a = new JsonArray();
			for (JsonObject c : categories) {
				JsonObject o = pick(c, "id", "name", "img");
				o.add("subcategory", pickAll(list(c, "subcategory"), "id", "name"));
				a.add(o);
			}
			out.add("category", a);
			return json(out);
		}
		case "items": {
			String category = get(ps, "category");
			List<JsonObject> found = "true".equals(get(ps, "isnew"))
					? filter(products, p -> p.has("isnew") && p.get("isnew").getAsBoolean())
					: filter(products, p -> category != null
							&& (category.equals(str(p, "cat")) || category.equals(parentOf.get(str(p, "cat")))));
			out.add("items", items(page(found, ps)));
			return json(out);
		}
		case "search": {
			String asked = get(ps, "text"), text = asked == null ? "" : asked.toLowerCase(Locale.ROOT);
			out.add("items", items(page(filter(products,
					p -> str(p, "name").toLowerCase(Locale.ROOT).contains(text)), ps)));
			return json(out);
		}
		case "item": {
			JsonObject p = byId(products, get(ps, "id"));
			if (p == null)
				return jsonError(200, "no such item");
			JsonObject o = item(p);
			o.addProperty("info", str(p, "info"));
			o.add("articles", pickAll(list(p, "articles"), "volume", "packing", "code", "brutto"));
			out.add("item", o);
			return json(out);
		}
		case "regions": {
			String sfera = get(ps, "sfera");
			JsonArray a = new JsonArray();
			for (JsonObject reg : regions) {
				int n = filter(shops, s -> str(s, "sfera").equals(sfera) && str(s, "region").equals(str(reg, "id"))).size();
				if (n > 0) {
					JsonObject o = pick(reg, "id", "name");
					o.addProperty("ccnt", String.valueOf(n));
					a.add(o);
				}
			}
			out.add("regions", a);
			return json(out);
		}
		default:
			return jsonError(400, "unknown cmd " + cmd);
		}
	}

	private static JsonObject item(JsonObject p) {
		JsonObject o = pick(p, "id", "name");
		o.addProperty("category", categoryNames.getOrDefault(str(p, "cat"), ""));
		o.addProperty("img", str(p, "img"));
		return o;
	}

	private static JsonArray items(List<JsonObject> ps) {
		JsonArray a = new JsonArray();
		for (JsonObject p : ps)
			a.add(item(p));
		return a;
	}

	// ---- shops ---------------------------------------------------------------------------------

	private static Reply shopsApi(List<String[]> ps) {
		String cmd = String.valueOf(get(ps, "cmd"));
		JsonObject out = new JsonObject();
		if (cmd.equals("locations")) {
			String sfera = get(ps, "sfera"), region = get(ps, "region"), pos = get(ps, "pos");
			List<JsonObject> found = filter(shops, s -> (sfera == null || sfera.isEmpty() || sfera.equals(str(s, "sfera")))
					&& (region == null || region.isEmpty() || region.equals(str(s, "region"))));
			JsonArray a = new JsonArray();
			if (pos != null) {
				double[] at = latLng(pos);
				if (at == null)
					throw new IllegalArgumentException("pos must be LAT;LNG");
				double radius = 20;
				try {
					radius = Double.parseDouble(get(ps, "radius"));
				} catch (RuntimeException ignored) {
				}
				List<Object[]> near = new ArrayList<>();
				for (JsonObject s : found) {
					double[] ll = latLng(str(s, "lat") + "," + str(s, "lng"));
					if (ll == null || (ll[0] == 0 && ll[1] == 0))
						continue; // no coordinates
					double d = haversineKm(at, ll);
					if (d <= radius)
						near.add(new Object[] {s, d});
				}
				near.sort(Comparator.comparingDouble(o -> (Double) o[1]));
				for (Object[] o : page(near, ps))
					a.add(shop((JsonObject) o[0], String.format(Locale.ROOT, "%.1f", (Double) o[1])));
			} else {
				for (JsonObject s : page(found, ps))
					a.add(shop(s, ""));
			}
			out.add("locations", a);
			return json(out);
		}
		if (cmd.equals("location")) {
			JsonObject s = byId(shops, get(ps, "id"));
			if (s == null)
				return jsonError(200, "no such location");
			JsonObject o = shop(s, "");
			o.add("images", pickAll(list(s, "images"), "id", "img", "name"));
			o.add("good_groups", pickAll(list(s, "good_groups"), "id", "img", "name"));
			JsonArray groups = new JsonArray();
			for (JsonObject g : list(s, "work_groups")) {
				JsonObject go = pick(g, "id", "img", "name");
				go.add("works", pickAll(list(g, "works"), "id", "name"));
				groups.add(go);
			}
			o.add("work_groups", groups);
			out.add("location", o);
			return json(out);
		}
		return jsonError(400, "unknown cmd " + cmd);
	}

	private static JsonObject shop(JsonObject s, String distance) {
		JsonObject o = pick(s, SHOP_FIELDS);
		o.addProperty("distance", distance);
		return o;
	}

	/** "LAT;LNG" or "LAT,LNG" to {lat, lng}, null when it is not two finite numbers. */
	private static double[] latLng(String s) {
		if (s == null)
			return null;
		String[] parts = s.split("[;,]");
		if (parts.length != 2)
			return null;
		try {
			double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
			return Double.isFinite(lat) && Double.isFinite(lng) ? new double[] {lat, lng} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double haversineKm(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	// ---- oil advisor ---------------------------------------------------------------------------

	/**
	 * The step comes from what the form sends: a type choice, a model choice, a make link as the event
	 * target, a category image click, or nothing (the first page). The earlier choices come back in
	 * __VIEWSTATE, which each page writes as "cat=1;make=2;model=3".
	 */
	private static Reply advisorPage(List<String[]> ps) {
		Map<String, String> state = new LinkedHashMap<>();
		// The view state here is plain "key=value" text split on ';', whereas ASP.NET's own
		// __VIEWSTATE field holds an encoded blob.
		String vs = get(ps, Request.VIEWSTATE);
		for (String part : (vs == null ? "" : vs).split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				state.put(part.substring(0, eq), part.substring(eq + 1));
		}
		String typeChoice = null, modelChoice = null, catClick = null;
		for (String[] p : ps) {
			if (p[0].endsWith("$lstTypes"))
				typeChoice = p[1];
			else if (p[0].endsWith("$lstModels"))
				modelChoice = p[1];
			else if (p[0].startsWith(CAT_INPUT) && p[0].endsWith(".x"))
				catClick = p[0].substring(CAT_INPUT.length(), p[0].length() - 2);
		}
		String target = get(ps, Request.EVENTTARGET);
		List<JsonObject> cats = list(advisor, "categories");
		if (cats.size() > 8)
			cats = cats.subList(0, 8);
		JsonObject cat = byId(cats, state.get("cat"));
		JsonObject make = cat == null ? null : byId(list(cat, "makes"), state.get("make"));
		JsonObject model = make == null ? null : byId(list(make, "models"), state.get("model"));
		StringBuilder html = new StringBuilder();

		if (typeChoice != null) {
			JsonObject type = model == null ? null : byId(list(model, "types"), typeChoice);
			if (type == null)
				return form(vs, "<p>Тип не найден</p>");
			return form(stateOf(cat, make, model, type), result(cat, make, model, type));
		}
		if (modelChoice != null) {
			model = make == null ? null : byId(list(make, "models"), modelChoice);
			if (model == null)
				return form(vs, "<p>Модель не найдена</p>");
			html.append("<div id=\"").append(Request.CHOISE_PANE_TYPE).append("\">");
			options(html, TYPES_FIELD, list(model, "types"));
			return form(stateOf(cat, make, model), html.append("</div>").toString());
		}
		if (target != null && !target.isEmpty()) {
			String link = target.replace('$', '_');
			make = cat == null || !link.startsWith(MAKE_LINK) ? null
					: byId(list(cat, "makes"), link.substring(MAKE_LINK.length()));
			if (make == null)
				return form(vs, "<p>Марка не найдена</p>");
			html.append("<div id=\"").append(Request.SELECT_ID).append("\">");
			options(html, MODELS_FIELD, list(make, "models"));
			return form(stateOf(cat, make), html.append("</div>").toString());
		}
		if (catClick != null) {
			cat = byId(cats, catClick);
			if (cat == null)
				return form(vs, "<p>Категория не найдена</p>");
			html.append("<div id=\"").append(MAKES_ID).append("\">\n");
			for (JsonObject m : list(cat, "makes"))
				html.append("<div class=\"makeItem\" style=\"background-image:url(makes/").append(esc(str(m, "img")))
						.append("_small.png)\"><a id=\"").append(MAKE_LINK).append(esc(str(m, "id")))
						.append("\" href=\"javascript:__doPostBack('").append((MAKE_LINK + str(m, "id")).replace('_', '$'))
						.append("','')\">").append(esc(str(m, "name"))).append("</a></div>\n");
			return form(stateOf(cat), html.append("</div>").toString());
		}
		html.append("<div id=\"").append(PREFIX).append("_TypeChoise_paneCategory_cnt\">\n");
		for (JsonObject c : cats)
			html.append("<input type=\"image\" name=\"").append(CAT_INPUT).append(esc(str(c, "id")))
					.append("\" id=\"").append((CAT_INPUT + str(c, "id")).replace('$', '_'))
					.append("\" title=\"").append(esc(str(c, "name")))
					.append("\" src=\"images/cat").append(esc(str(c, "id"))).append(".png\">\n");
		return form("", html.append("</div>").toString());
	}

	/** The view state for the choices so far: "cat=1;make=2;model=3;type=4". */
	private static String stateOf(JsonObject... chosen) {
		String[] keys = {"cat", "make", "model", "type"};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chosen.length; i++)
			sb.append(i == 0 ? "" : ";").append(keys[i]).append('=').append(str(chosen[i], "id"));
		return sb.toString();
	}

	private static void options(StringBuilder html, String field, List<JsonObject> items) {
		html.append("<select name=\"").append(field).append("\" id=\"").append(field.replace('$', '_'))
				.append("\" size=\"10\">\n");
		for (JsonObject o : items)
			html.append("<option value=\"").append(esc(str(o, "id"))).append("\">").append(esc(str(o, "name")))
					.append("</option>\n");
		html.append("</select>");
	}

	/** The recommendation: the chosen vehicle, then one table per part the type has a fill volume for. */
	private static String result(JsonObject cat, JsonObject make, JsonObject model, JsonObject type) {
		StringBuilder html = new StringBuilder("<div id=\"Panel1\">\n");
		int n = 0;
		table(html, ++n, "Автомобиль");
		row(html, "Категория", str(cat, "name"));
		row(html, "Марка", str(make, "name"));
		row(html, "Модель", str(model, "name"));
		row(html, "Тип", str(type, "name"));
		html.append("</table></div>\n");
		JsonObject fill = type.has("fill") ? type.getAsJsonObject("fill") : new JsonObject();
		JsonObject catProducts = cat.has("products") ? cat.getAsJsonObject("products") : new JsonObject();
		for (JsonObject comp : list(advisor, "components")) {
			String key = str(comp, "key");
			if (!fill.has(key))
				continue;
			table(html, ++n, str(comp, "title"));
			row(html, "Объём заправки", str(fill, key));
			row(html, "Интервал замены", str(comp, "interval"));
			JsonArray ids = catProducts.has(key) ? catProducts.getAsJsonArray(key) : comp.getAsJsonArray("products");
			for (JsonElement id : ids) {
				JsonObject p = byId(products, id.getAsString());
				if (p == null)
					continue;
				html.append("<tr><td class=\"AdviceTitleProduct\">Рекомендуемый продукт</td><td class=\"AdviceValueProduct\">")
						.append("<img src=\"img/small/").append(esc(str(p, "id"))).append(".png\" data-bigimg=\"img/")
						.append(esc(str(p, "id"))).append(".png\" alt=\"\"> <a href=\"").append(PRODUCT_LINK)
						.append(esc(str(p, "id"))).append("\">").append(esc(str(p, "name"))).append("</a></td></tr>\n");
			}
			html.append("</table></div>\n");
		}
		return html.append("</div>").toString();
	}

	private static void table(StringBuilder html, int n, String title) {
		html.append("<div class=\"AdviceComponent\"><span class=\"AdviceComponentTitleText\">").append(esc(title))
				.append("</span>\n<table id=\"Comp").append(n).append("\" class=\"AdviceTable\">\n");
	}

	private static void row(StringBuilder html, String title, String value) {
		html.append("<tr><td class=\"AdviceTitle\">").append(esc(title)).append("</td><td class=\"AdviceValue\">")
				.append(esc(value)).append("</td></tr>\n");
	}

	/** A whole form page; only the hidden inputs carry a value attribute, as Request echoes those back. */
	private static Reply form(String viewState, String content) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
				.append("<title>Подбор масла</title></head><body>\n")
				.append("<form method=\"post\" action=\"Default.aspx?Lang=ukr\" id=\"form1\">\n");
		String[][] hidden = {{Request.EVENTTARGET, ""}, {Request.EVENTARGUMENT, ""}, {Request.LASTFOCUS, ""},
				{Request.VIEWSTATE, viewState == null ? "" : viewState}};
		for (String[] h : hidden)
			html.append("<input type=\"hidden\" name=\"").append(h[0]).append("\" id=\"").append(h[0])
					.append("\" value=\"").append(esc(h[1])).append("\">\n");
		html.append(content).append("\n</form></body></html>\n");
		return new Reply(200, "text/html; charset=utf-8", html.toString());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- directions ----------------------------------------------------------------------------

	/** From the origin along its latitude to the destination's longitude, then along that to the destination. */
	private static Reply directions(List<String[]> ps) {
		double[] from = latLng(get(ps, "origin")), to = latLng(get(ps, "destination"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n");
		if (from == null || to == null)
			return new Reply(200, "application/xml; charset=utf-8",
					xml.append(" <status>INVALID_REQUEST</status>\n</DirectionsResponse>\n").toString());
		// The route is two straight legs meeting at a corner, whereas the Directions API follows
		// roads and gives each step a polyline, distance, duration and instructions, none of which
		// this reply has.
		double[][] points = {from, {from[0], to[1]}, to};
		xml.append(" <status>OK</status>\n <route>\n  <leg>\n");
		for (int i = 0; i + 1 < points.length; i++) {
			xml.append("   <step>\n");
			location(xml, "start_location", points[i]);
			location(xml, "end_location", points[i + 1]);
			xml.append("   </step>\n");
		}
		xml.append("  </leg>\n </route>\n</DirectionsResponse>\n");
		return new Reply(200, "application/xml; charset=utf-8", xml.toString());
	}

	private static void location(StringBuilder xml, String tag, double[] p) {
		xml.append(String.format(Locale.ROOT, "    <%s><lat>%.7f</lat><lng>%.7f</lng></%s>\n", tag, p[0], p[1], tag));
	}
}
