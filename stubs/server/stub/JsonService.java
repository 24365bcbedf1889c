// Part of the stand-in for the app's servers: answers the app's plain HTTP calls (JSON replies and HTML pages) from the
// seed data in stubs/server/stub/guide.xml; StubServer passes every non-image request here.
package stub;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers the app's plain HTTP requests from a seed XML document read once at class load, plus an
 * in-memory comment list that SOAP posts can grow. handle dispatches on query parameters (requset,
 * act, m, c, a, catid), then on path suffixes, and falls back to page() for HTML. Each reply is a
 * two-element array of content type and body, or null when nothing matches. The list builders
 * filter seed elements, sort them, cut one page with page() and pages(), and serialise through
 * obj() and val(), with ok() and fail() adding the status envelope. COMMENTS is the only mutable
 * state, guarded by the class lock in addComment and commentsOf.
 */
public class JsonService {
	/**
	 * Content types that go first in every reply array: json() pairs the JSON one and html() the
	 * HTML one.
	 */
	static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
	/**
	 * Prefix for every picture link; a folder, the id and .jpg are appended, e.g. a sight with id
	 * 7 gets IMG + sight/7.jpg.
	 */
	static final String IMG = "http://images.tourinfo.example/";
	/**
	 * Items per page for each list kind, passed to page() for the slice and to pages() for the
	 * page count.
	 */
	static final int SIGHT_PAGE = 4, HOTEL_PAGE = 2, PERSON_PAGE = 2, ISSUE_PAGE = 2, COMMENT_PAGE = 10;
	/**
	 * The five level labels in level order; flow() reads LEVELS[level - 1], so level() must stay
	 * within 1..5.
	 */
	static final String[] LEVELS = { "舒适", "较为舒适", "一般", "较拥挤", "拥挤" };
	/**
	 * Zone for the clock in flow(), so the hour and the weekend test follow this zone rather than
	 * the host default.
	 */
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	/**
	 * Root element of the seed; if load() throws, class initialisation fails, so the first use
	 * throws ExceptionInInitializerError and later uses NoClassDefFoundError.
	 */
	static final Element SEED = load();
	/** Comments: type, news id, user, time (unix s), content, rating, title, url. Seeded, then added by addComment. */
	static final List<String[]> COMMENTS = new ArrayList<>();

	static {
		// Runs after SEED is set because static initialisers run in textual order; moved above it,
		// all() would read a null root.
		for (Element c : all("comment")) {
			// The seed's total attribute fills the rating slot, and its time must be whole seconds
			// because comments() sorts with Long.parseLong; title and url start empty, so
			// comments() takes them from later posts or from the seed element.
			COMMENTS.add(new String[] { a(c, "type"), a(c, "news"), a(c, "user"), a(c, "time"), c.getTextContent().trim(),
					a(c, "total"), "", "" });
		}
	}

	/**
	 * The query-parameter routes are tried before the path routes and the first match wins, so a
	 * path ending in /listsites that also carries act=ticket_info gets the ticket reply.
	 */
	public static String[] handle(String host, String path, Map<String, String> params) {
		// A missing act, m, c or a becomes an empty string, so the equals checks below never see
		// null.
		String p = path == null ? "" : path, act = params.getOrDefault("act", "");
		String m = params.getOrDefault("m", ""), c = params.getOrDefault("c", ""), ac = params.getOrDefault("a", "");
		// The comment list needs requset=comment and act=listAction together.
		if ("comment".equals(params.get("requset")) && "listAction".equals(act)) return json(comments(params));
		// Every act under requset=resource is answered here; an unknown act returns null without
		// trying the routes below or the HTML pages.
		if ("resource".equals(params.get("requset"))) {
			switch (act) {
			case "resourec_list":
				// Searchtype defaults to 1 when absent or not a number; 6, 7, 11 and 12 are hotel
				// searches and every other value is a sight search.
				int t = num(params.get("Searchtype"), 1);
				return json(t == 6 || t == 7 || t == 11 || t == 12 ? hotels(t, params) : sights(t, params));
			case "resource_info": return json(info(params));
			case "resource_dic": return json(labels(params.get("Searchtype")));
			case "tour_guide": return json(people(params, true));
			case "travel_agency": return json(people(params, false));
			case "resource_jqlist": return json(flow(params));
			default: return null;
			}
		}
		if ("ticket_info".equals(act)) return json(ticket(params.get("ticket_id")));
		// Banner count defaults to 4.
		if ("wx".equals(m) && "appheader".equals(c) && "getheader".equals(ac)) return json(banners(num(params.get("num"), 4)));
		// The issue list page defaults to 1.
		if ("wx".equals(m) && "zmqnw".equals(c) && "zmqnw_list".equals(ac)) return json(issues(num(params.get("page"), 1)));
		if ("wx".equals(m) && "zmqnw".equals(c) && "zmqnw_show".equals(ac)) return json(issue(params.get("issue")));
		// The version check answers only for catid 29.
		if ("content".equals(m) && "server".equals(c) && "29".equals(params.get("catid"))) return json(version());
		// Defaults to 30 sites per page and page 1; endsWith lets any prefix before /listsites
		// match.
		if (p.endsWith("/listsites")) return json(sites(num(params.get("pagerecords"), 30), num(params.get("pageno"), 1)));
		if (p.endsWith("/getsite")) return json(site(params.getOrDefault("name", "")));
		// Everything else goes to the HTML lookup, which returns null when no page matches.
		return page(p, params);
	}

	/** Called for each comment posted through SOAP addCmntInfo (infoObjt, type, username, infoCont, total, infoTitle, infoUrl). */
	public static synchronized void addComment(String type, String newsId, String user, String content, String total,
			String title, String url) {
		// Stamped in whole seconds, the unit comments() sorts on; a null title or url becomes
		// empty so comments() can test it with isEmpty. Shares the class lock with commentsOf, so
		// a scan never overlaps an add.
		COMMENTS.add(new String[] { type, newsId, user, String.valueOf(System.currentTimeMillis() / 1000), content, total,
				title == null ? "" : title, url == null ? "" : url });
	}

	// ---- replies ----

	static Raw sights(int type, Map<String, String> q) {
		// The keyword arrives as Base64; b64 returns null for none, and a null keyword matches
		// every sight.
		String kw = b64(q.get("Keyword")), tid = q.get("Tid"), aid = q.get("Aid");
		String latText = q.containsKey("Logintude") ? q.get("Logintude") : q.get("LogIntude"); // Logintude carries the latitude
		Double latIn = dbl(latText), lngIn = dbl(q.get("Latitude")); // and Latitude the longitude
		boolean located = latIn != null && lngIn != null && (latIn != 0 || lngIn != 0); // (0, 0) is sent before any fix: no position
		// Without a position both coordinates stay 0; they are never used then, since byDistance
		// and sDistance both require located.
		double lat = located ? latIn : 0, lng = located ? lngIn : 0;
		// Searchtype: 1 hot, 2 distance; with a theme 5 hot, 4 distance; with a keyword 4 hot, 5 distance
		boolean byDistance = located && (type == 2 || (type == 4 && kw == null) || (type == 5 && kw != null));
		// A sight passes when the keyword is in its title, address, impression or tag (ignoring
		// case), Tid is one of its comma-separated themes and Aid equals its area; a blank Tid or
		// Aid is not tested.
		List<Element> list = filter(all("sight"), e -> matches(e, kw, "title", "address", "impression", "tag")
				&& (empty(tid) || has(a(e, "themes"), tid)) && (empty(aid) || aid.equals(a(e, "area"))));
		// filter returns a new list, so sorting leaves the seed order alone; the distance
		// comparator recomputes km on every comparison. Example: Searchtype 4 with a position and
		// no keyword sorts nearest first, while Searchtype 4 with a keyword sorts by hot.
		list.sort(byDistance ? Comparator.comparingDouble(e -> km(lat, lng, e)) : hot());
		List<Raw> res = new ArrayList<>();
		// Pagenum defaults to 1; a page past the end is empty while RecordCount and Page still
		// describe the whole filtered list.
		for (Element e : page(list, num(q.get("Pagenum"), 1), SIGHT_PAGE)) {
			// sCommentCount counts the live comments of type 1 for this id, so it grows as
			// comments are posted.
			Map<String, Object> s = map("sId", num(a(e, "id"), 0), "sTitle", a(e, "title"), "sUrl", IMG + "sight/" + a(e, "id") + ".jpg",
					"sTag", a(e, "tag"), "sImpression", a(e, "impression"), "signCount", a(e, "sign"),
					"latitude", a(e, "lat"), "logintude", a(e, "lng"), "sCommentCount", String.valueOf(commentsOf("1", a(e, "id")).size()),
					"sAddress", a(e, "address"), "sBesttime", a(e, "good"));
			// Distance is sent only when a position came in, with two decimals and Locale.US so
			// the separator is always a point, e.g. 3.14159 km gives 3.14.
			if (located) s.put("sDistance", String.format(Locale.US, "%.2f", km(lat, lng, e)));
			res.add(obj(s));
		}
		// Page is the page count, e.g. 9 matches at 4 a page gives 3.
		return ok(obj("RecordCount", list.size(), "Page", pages(list.size(), SIGHT_PAGE), "res", res));
	}

	/**
	 * Searchtype 6 and 11 select hotels of kind 3, and 7 and 12 kind 4; the list is always sorted
	 * by hot, and no position is read.
	 */
	static Raw hotels(int type, Map<String, String> q) {
		String kind = type == 11 || type == 6 ? "3" : "4", kw = b64(q.get("Keyword")), tid = q.get("Tid");
		// Unlike sights, the keyword is searched only in title and address, and there is no area
		// filter.
		List<Element> list = filter(all("hotel"), e -> kind.equals(a(e, "kind")) && matches(e, kw, "title", "address")
				&& (empty(tid) || has(a(e, "themes"), tid)));
		list.sort(hot());
		List<Raw> res = new ArrayList<>();
		for (Element e : page(list, num(q.get("Pagenum"), 1), HOTEL_PAGE)) {
			// sPrice is parsed to a number, so every listed hotel needs a numeric price attribute
			// or parseDouble throws out of handle.
			res.add(obj("sId", num(a(e, "id"), 0), "sTitle", a(e, "title"), "sUrl", IMG + "hotel/" + a(e, "id") + ".jpg",
					"logintude", a(e, "lng"), "latitude", a(e, "lat"), "sAddress", a(e, "address"),
					"sPrice", Double.parseDouble(a(e, "price"))));
		}
		return ok(obj("RecordCount", list.size(), "Page", pages(list.size(), HOTEL_PAGE), "res", res));
	}

	static Raw info(Map<String, String> q) {
		// stype defaults to 1, a sight; any other value looks up a hotel whose kind must equal it,
		// e.g. stype 3 finds only kind 3 hotels.
		String id = q.getOrDefault("sId", ""), stype = q.getOrDefault("stype", "1");
		if ("1".equals(stype)) {
			Element e = byId("sight", id);
			if (e == null) return fail("没有找到该景点");
			List<Element> ts = kids(e, "ts");
			// Sight coordinates go out as numbers (hotel ones below as strings); sTicket joins the
			// market, shop and include attributes with an HTML line break.
			Map<String, Object> s = map("sId", num(id, 0), "sTitle", a(e, "title"), "Latitude", Double.parseDouble(a(e, "lat")),
					"Longitude", Double.parseDouble(a(e, "lng")), "sAddress", a(e, "address"),
					"sCommentCount", String.valueOf(commentsOf("1", id).size()), "sContent", text(e, "content"),
					"sGoodTime", a(e, "good"), "signCount", a(e, "sign"), "sImpression", a(e, "impression"),
					"sOpenTime", a(e, "open"), "sPhone", a(e, "phone"), "sPlayTime", a(e, "play"),
					"sTicket", "门市价：" + a(e, "market") + "元<br/>网上价：" + a(e, "shop") + "元（" + a(e, "include") + "）",
					"sTsOther", text(e, "other"), "Tprice", a(e, "shop"), "sUrl", IMG + "sight/" + id + ".jpg");
			// Always fills three sTs title and content pairs, blank past the number of ts
			// children; ts children after the third are not sent.
			for (int i = 0; i < 3; i++) {
				s.put("sTs" + (i + 1) + "Title", i < ts.size() ? a(ts.get(i), "title") : "");
				s.put("sTs" + (i + 1) + "Cont", i < ts.size() ? ts.get(i).getTextContent().trim() : "");
			}
			// result.res is a one-element array for both kinds.
			return ok(obj("res", List.of(obj(s))));
		}
		Element e = byId("hotel", id);
		// A hotel whose kind differs from stype counts as not found.
		if (e == null || !stype.equals(a(e, "kind"))) return fail("没有找到该酒店");
		return ok(obj("res", List.of(obj("sId", num(id, 0), "sTitle", a(e, "title"), "sPhone", a(e, "phone"),
				"Longitude", a(e, "lng"), "Latitude", a(e, "lat"), "sUrl", IMG + "hotel/" + id + ".jpg",
				"sDelicious", text(e, "food"), "sAmusing", text(e, "fun"), "sDescription", text(e, "desc"), "sEnv", text(e, "env")))));
	}

	static Raw labels(String set) {
		List<Raw> res = new ArrayList<>();
		// Collects the labels whose set attribute equals Searchtype; a missing Searchtype never
		// matches and so gets the failure reply.
		for (Element e : all("label")) {
			if (a(e, "set").equals(set)) res.add(obj("eId", a(e, "id"), "eName", a(e, "name")));
		}
		// On success result is a bare array of eId/eName objects, not an object with res.
		return res.isEmpty() ? fail("没有该类标签") : ok(new Raw(val(res)));
	}

	/** Guide (tour_guide) or agency (travel_agency) look-up; the keyword is Base64 of the typed text. */
	static Raw people(Map<String, String> q, boolean guides) {
		// The lowercase keyword parameter is read here, unlike Keyword for sights and hotels.
		String kw = b64(q.get("keyword"));
		// Guides match on name, cardid or agency; agencies on name, license or region.
		List<Element> list = filter(all(guides ? "person" : "agency"),
				e -> matches(e, kw, guides ? new String[] { "name", "cardid", "agency" } : new String[] { "name", "license", "region" }));
		List<Raw> res = new ArrayList<>();
		for (Element e : page(list, num(q.get("Pagenum"), 1), PERSON_PAGE)) {
			res.add(guides ? obj("Name", a(e, "name"), "Sex", a(e, "sex"), "Cardid", a(e, "cardid"), "language", a(e, "language"),
					"Agency", a(e, "agency"), "URL", IMG + "guide/" + a(e, "cardid") + ".jpg")
					: obj("Name", a(e, "name"), "Region", a(e, "region"), "License_number", a(e, "license"), "tel", a(e, "tel"),
							"Website", "http://pages.example/agency/" + a(e, "license") + ".shtml"));
		}
		// The list key is guide or agency, depending on the kind asked for.
		return ok(obj("RecordCount", list.size(), "Page", pages(list.size(), PERSON_PAGE), guides ? "guide" : "agency", res));
	}

	/** Visitor flow: sType 0 = every sight now, sType 1 = one sight (sid) hour by hour over sTime "from,to". */
	static Raw flow(Map<String, String> q) {
		// sTime defaults to 8,18; a non-numeric start becomes 8 and a missing or non-numeric end
		// 18.
		String[] span = q.getOrDefault("sTime", "8,18").split(",");
		// to is capped at from + 11, so one sight gets at most 12 hourly rows, e.g. 8,22 gives
		// hours 8..19; a start after the end gives none.
		int from = num(span[0], 8), to = Math.min(span.length > 1 ? num(span[1], 18) : 18, from + 11);
		// Truncated to the hour, so sDate and sUpdatetime both name the start of the current hour.
		ZonedDateTime now = ZonedDateTime.now(ZONE).truncatedTo(ChronoUnit.HOURS);
		// Weekend figures are raised by 30%.
		double factor = now.getDayOfWeek() == DayOfWeek.SATURDAY || now.getDayOfWeek() == DayOfWeek.SUNDAY ? 1.3 : 1.0;
		List<Raw> flows = new ArrayList<>();
		if ("1".equals(q.get("sType"))) {
			Element e = byId("sight", q.getOrDefault("sid", ""));
			// An unknown sid gives the failure reply.
			if (e == null) return fail("没有该景点的客流数据");
			List<Raw> fs = new ArrayList<>();
			for (int h = from; h <= to; h++) {
				double f = figure(e, h, factor);
				fs.add(obj("sFlow", f, "sTime", h, "sLevel", level(f, e)));
			}
			flows.add(obj("sId", num(a(e, "id"), 0), "fs", fs));
		} else {
			// The all-sights view uses the current hour clamped into from..to, e.g. at 21:00 with
			// 8,18 it shows hour 18.
			int h = Math.max(from, Math.min(to, now.getHour()));
			for (Element e : all("sight")) {
				double f = figure(e, h, factor);
				// sLinfo is the label for the level, and sUpdatetime is in epoch seconds.
				flows.add(obj("sId", num(a(e, "id"), 0), "sTitle", a(e, "title"), "sLevel", level(f, e), "sFlow", f,
						"sLinfo", LEVELS[level(f, e) - 1], "sJt", a(e, "jt"), "sDate", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00")),
						"sThumb", IMG + "flow/" + a(e, "id") + ".jpg", "sAcronym", a(e, "acronym"), "sUpdatetime", now.toEpochSecond()));
			}
		}
		return ok(obj("flow", flows));
	}

	static Raw ticket(String id) {
		// A null ticket_id becomes an empty id, which matches no sight.
		Element e = byId("sight", id == null ? "" : id);
		if (e == null) return fail("没有找到该门票");
		// ticketOf returns a new mutable map, so the detail fields can be added to it.
		Map<String, Object> t = ticketOf(e);
		t.putAll(map("desc", text(e, "content"), "ticketTime", "购票当日有效", "openTime", a(e, "open"), "costInclude", a(e, "include"),
				"otherInfo", text(e, "notice"), "Address", a(e, "address"), "latitude", a(e, "lat"), "logintude", a(e, "lng")));
		Map<String, Object> related = new LinkedHashMap<>();
		for (Element o : all("sight")) {
			// Related sights share at least one theme with this one; o != e compares the same DOM
			// node objects, since byId and all both walk the seed's children.
			if (o != e && Arrays.stream(a(e, "themes").split(",")).anyMatch(th -> has(a(o, "themes"), th))) {
				Map<String, Object> r = ticketOf(o);
				// The key ticket _name, space included, must match the one ticketOf writes, or
				// goods_name becomes null.
				related.put(a(o, "id"), obj("goods_id", a(o, "id"), "goods_name", r.get("ticket _name"), "short_name", a(o, "title"),
						"goods_thumb", r.get("ticket_pic"), "goods_img", r.get("ticket_pic"), "market_price", a(o, "market"),
						"shop_price", a(o, "shop"), "promote_price", a(o, "shop"), "url", "http://pages.example/html/j-" + a(o, "id") + "_wx.shtml"));
			}
		}
		// relatedTicket is an object keyed by sight id in seed order, not an array.
		return ok(obj("ticket", obj(t), "relatedTicket", obj(related)));
	}

	static Map<String, Object> ticketOf(Element e) {
		// Both prices must parse as numbers.
		double market = Double.parseDouble(a(e, "market")), shop = Double.parseDouble(a(e, "shop"));
		// ZheKou is the shop price in tenths of the market price, e.g. market 100 and shop 80 give
		// 8.0; JieSheng is the saving rounded to whole units, here 20.
		return map("ticket_id", num(a(e, "id"), 0), "ticket _name", a(e, "title") + "门票", "ticket_pic", IMG + "sight/" + a(e, "id") + ".jpg",
				"marketPrice", a(e, "market"), "shopPrice", a(e, "shop"), "ZheKou", String.format(Locale.US, "%.1f", shop * 10 / market),
				"JieSheng", String.format(Locale.US, "%.0f", market - shop));
	}

	static Raw comments(Map<String, String> q) {
		// Type and NewsId are matched as exact strings against the comment records.
		String type = q.getOrDefault("Type", ""), news = q.getOrDefault("NewsId", "");
		List<String[]> list = commentsOf(type, news);
		// No matching comments gives the failure reply, so an empty list is never sent.
		if (list.isEmpty()) return fail("暂无评论");
		// Sorts the copy from commentsOf newest first; COMMENTS itself keeps insertion order.
		list.sort(Comparator.comparingLong((String[] c) -> Long.parseLong(c[3])).reversed());
		double sum = 0;
		String title = "", url = "";
		// The average covers every matching comment, not just this page; title and url come from
		// the newest comment that has them.
		for (String[] c : list) {
			sum += rating(c[5]);
			if (title.isEmpty()) title = c[6];
			if (url.isEmpty()) url = c[7];
		}
		// For sights (type 1), hotels (type 2) and issues (type 8) the seed title replaces the one
		// taken from comments.
		Element e = "1".equals(type) ? byId("sight", news) : "2".equals(type) ? byId("hotel", news) : null;
		if (e != null) title = a(e, "title");
		if ("8".equals(type)) for (Element i : all("issue")) if (a(i, "issue").equals(news)) title = a(i, "title");
		List<Raw> res = new ArrayList<>();
		for (String[] c : page(list, num(q.get("Pagenum"), 1), COMMENT_PAGE)) {
			// Total is the rounded rating, e.g. 4.6 becomes 5.
			res.add(obj("Uname", c[2], "Updtime", c[3], "content", c[4], "Total", rating(c[5])));
		}
		// total averages the rounded ratings to one decimal, e.g. ratings 4.6 and 3 give (5 + 3) /
		// 2 = 4.0.
		return ok(obj("Page", pages(list.size(), COMMENT_PAGE), "RecordCount", list.size(), "newsid", news, "title", title,
				"url", url, "total", String.format(Locale.US, "%.1f", sum / list.size()), "res", res));
	}

	static synchronized List<String[]> commentsOf(String type, String news) {
		// Copies the matches into a new list under the class lock, so callers can sort and page
		// them without holding it.
		List<String[]> list = new ArrayList<>();
		for (String[] c : COMMENTS) if (c[0].equals(type) && c[1].equals(news)) list.add(c);
		return list;
	}

	static Raw banners(int n) {
		List<Raw> content = new ArrayList<>();
		for (Element e : all("banner")) {
			// Takes the first n banners in seed order and skips the rest, so n of 0 or less gives
			// an empty list.
			if (content.size() < n) content.add(obj("id", num(a(e, "id"), 0), "content", e.getTextContent().trim(), "title", a(e, "title"),
					"descriptions", a(e, "descriptions")));
		}
		return ok(obj("content", content));
	}

	static List<Element> sortedIssues() {
		List<Element> list = all("issue");
		// Newest issue first by issue number; a non-numeric number sorts as 0, at the end.
		list.sort(Comparator.comparingInt((Element e) -> num(a(e, "issue"), 0)).reversed());
		return list;
	}

	static Raw issues(int pageNo) {
		List<Element> list = sortedIssues();
		List<Raw> months = new ArrayList<>();
		for (Element e : page(list, pageNo, ISSUE_PAGE)) {
			months.add(obj("id", num(a(e, "id"), 0), "issue", num(a(e, "issue"), 0), "title", a(e, "title"), "summary", a(e, "summary"),
					"data_y_m", a(e, "month"), "url", "http://pages.example/m/zmqnw/" + a(e, "issue") + ".shtml"));
		}
		// has_next is 1 while pages remain, e.g. 5 issues at 2 a page make 3 pages: page 2 gives 1
		// and page 3 gives 0.
		return ok(obj("has_next", pageNo < pages(list.size(), ISSUE_PAGE) ? 1 : 0, "array_month", months));
	}

	static Raw issue(String no) {
		// Answers with the first issue whose issue attribute equals the number; none gives the
		// failure reply.
		for (Element e : all("issue")) {
			if (!a(e, "issue").equals(no)) continue;
			List<Raw> views = new ArrayList<>();
			for (Element v : kids(e, "view")) {
				List<String> urls = new ArrayList<>();
				// images says how many picture links this view gets; views.size() is read before
				// this view is added, so it is the view's 0-based position.
				for (int i = 0; i < num(a(v, "images"), 0); i++) {
					urls.add("http://s.travel-portal.example/uploadfile/orig/47/l_" + a(e, "id") + "_" + views.size() + "_" + i + ".jpg");
				}
				List<Raw> infos = new ArrayList<>();
				for (Element i : kids(v, "info")) infos.add(obj("level2_title", a(i, "title"), "level2_content", i.getTextContent().trim()));
				views.add(obj("level1_id", num(a(v, "id"), 0), "level1_title", a(v, "title"), "level1_summary", a(v, "summary"),
						"array_url", urls, "array_info", infos));
			}
			return ok(obj("id", num(a(e, "id"), 0), "summary", a(e, "summary"), "title", a(e, "title"), "issue", num(no, 0),
					"icon_m_url", "http://s.travel-portal.example/uploadfile/orig/47/s_" + a(e, "id") + ".jpg", "data_y_m", a(e, "month"),
					"array_view", views));
		}
		return fail("没有该期杂志");
	}

	static Raw version() {
		// Uses the first version element; the seed must have one or get(0) throws.
		Element v = all("version").get(0);
		return ok(obj("server", List.of(obj("downloadServer", a(v, "url"), "newVerCode", num(a(v, "code"), 0),
				"mandatory", num(a(v, "mandatory"), 0), "newVerName", a(v, "name"), "desc", v.getTextContent().trim()))));
	}

	/** Navigation sites; count is the number of sites on this page, so a full page tells the app to ask for the next. */
	static Raw sites(int size, int pageNo) {
		List<Raw> res = new ArrayList<>();
		// A page size below 1 is raised to 1, since a size of 0 would make every page empty.
		for (Element e : page(all("site"), pageNo, Math.max(1, size))) res.add(obj("name", a(e, "name"), "url", a(e, "url")));
		// Not wrapped by ok(): status, count, currentpage and result sit at the top level, and
		// status is always 0.
		return new Raw(val(map("status", "0", "count", res.size(), "currentpage", pageNo, "result", res)));
	}

	static Raw site(String name) {
		List<Raw> res = new ArrayList<>();
		for (Element e : all("site")) {
			// Matches when either name contains the other; an empty name matches nothing.
			if (!name.isEmpty() && (a(e, "name").contains(name) || name.contains(a(e, "name")))) res.add(obj("name", a(e, "name"), "url", a(e, "url")));
		}
		// status is 1 when nothing matched, with an empty result array.
		return new Raw(val(map("status", res.isEmpty() ? "1" : "0", "result", res)));
	}

	// ---- HTML pages ----

	static final Pattern SIGHT_PAGE_PATH = Pattern.compile(".*/j-(\\d+)_wx\\.shtml"), HOTEL_PAGE_PATH = Pattern.compile(".*/(njl|djc)-(\\d+)_wx\\.shtml"),
			ISSUE_PAGE_PATH = Pattern.compile(".*/zmqnw/(\\d+)\\.shtml");

	static String[] page(String path, Map<String, String> q) {
		Matcher m;
		// Routes are tried in turn and the first match wins: sight page, hotel page, issue,
		// agency, site guide, then seed page by exact path. matches() needs the whole path to fit,
		// and an id with no seed sight falls through to later routes.
		if ((m = SIGHT_PAGE_PATH.matcher(path)).matches() && byId("sight", m.group(1)) != null) {
			Element e = byId("sight", m.group(1));
			StringBuilder b = new StringBuilder(img(IMG + "sight/" + a(e, "id") + ".jpg")).append(p(text(e, "content")));
			// Each ts child becomes a heading and a paragraph, escaped by esc and p.
			for (Element t : kids(e, "ts")) b.append("<h2>").append(esc(a(t, "title"))).append("</h2>").append(p(t.getTextContent().trim()));
			return html(a(e, "title"), b.append(p("开放时间：" + a(e, "open"))).append(p("地址：" + a(e, "address"))).toString());
		}
		// Group 2 is the id; the prefix before it is not compared with the hotel's kind.
		if ((m = HOTEL_PAGE_PATH.matcher(path)).matches() && byId("hotel", m.group(2)) != null) {
			Element e = byId("hotel", m.group(2));
			return html(a(e, "title"), img(IMG + "hotel/" + a(e, "id") + ".jpg") + p(text(e, "desc")) + "<h2>环境</h2>" + p(text(e, "env"))
					+ "<h2>美食</h2>" + p(text(e, "food")) + "<h2>娱乐</h2>" + p(text(e, "fun")) + p("参考价：" + a(e, "price") + "元起"));
		}
		// When no issue has the number, the loop ends and the later routes are tried.
		if ((m = ISSUE_PAGE_PATH.matcher(path)).matches()) {
			for (Element e : all("issue")) {
				if (!a(e, "issue").equals(m.group(1))) continue;
				StringBuilder b = new StringBuilder(p(a(e, "summary")));
				for (Element v : kids(e, "view")) {
					b.append("<h2>").append(esc(a(v, "title"))).append("</h2>").append(p(a(v, "summary")));
					for (Element i : kids(v, "info")) b.append(p(a(i, "title") + "：" + i.getTextContent().trim()));
				}
				return html("第" + a(e, "issue") + "期 " + a(e, "title"), b.toString());
			}
		}
		for (Element e : all("agency")) {
			// Agency pages match only the exact path built from the license, the same shape
			// people() puts in Website.
			if (path.equals("/agency/" + a(e, "license") + ".shtml")) {
				return html(a(e, "name"), p("所在区域：" + a(e, "region")) + p("许可证号：" + a(e, "license")) + p("电话：" + a(e, "tel")));
			}
		}
		for (Element e : all("site")) {
			// A site matches when its url ends with the domain suffix written here followed by the
			// request path.
			if (a(e, "url").endsWith(".example" + path)) return html(a(e, "name") + " 导览", p(e.getTextContent().trim()));
		}
		for (Element e : all("page")) {
			// Seed page text goes in as HTML without escaping, unlike every other route.
			if (a(e, "path").equals(path)) return html(a(e, "title"), e.getTextContent().trim());
		}
		return null;
	}

	static String[] html(String title, String body) {
		// The title is escaped for both title and h1, but body goes in as given, so callers escape
		// their text through p() or esc().
		return new String[] { HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>" };
	}

	static String p(String s) {
		return "<p>" + esc(s) + "</p>";
	}

	static String img(String src) {
		return "<img src=\"" + esc(src) + "\" style=\"width:100%\"/>";
	}

	static String esc(String s) {
		// & is replaced first so the entities added after it are not escaped again; single quotes
		// stay as they are.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- JSON writing ----

	/** Already written JSON. */
	static final class Raw {
		/**
		 * JSON text that val() copies verbatim instead of quoting it as a string.
		 */
		final String s;

		Raw(String s) {
			this.s = s;
		}

		public String toString() {
			return s;
		}
	}

	static String[] json(Raw r) {
		// The one place a Raw becomes the content-type and body pair that handle returns.
		return new String[] { JSON, r.s };
	}

	static Raw ok(Raw result) {
		// Success envelope: status 0 and result holding already written JSON.
		return new Raw("{\"status\":\"0\",\"result\":" + result + "}");
	}

	static Raw fail(String message) {
		// Failure envelope: status 1 and the message quoted through q().
		return new Raw("{\"status\":\"1\",\"message\":" + q(message) + "}");
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		// Reads the arguments as key, value pairs: keys must be Strings, an odd count throws
		// ArrayIndexOutOfBoundsException, and a repeated key keeps its first position but takes
		// the later value.
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Raw obj(Object... kv) {
		return obj(map(kv));
	}

	static Raw obj(Map<String, Object> m) {
		return new Raw(val(m));
	}

	static String val(Object v) {
		if (v == null) return "null";
		// Raw, numbers and booleans go out through toString, e.g. Integer 3 gives 3 and Double 2.5
		// gives 2.5.
		if (v instanceof Raw || v instanceof Number || v instanceof Boolean) return v.toString();
		StringBuilder b = new StringBuilder();
		if (v instanceof Map) {
			// The builder is empty only before the first entry, so that entry opens the brace and
			// later ones add a comma; keys go through q and values recurse, e.g. map of a to 1 and
			// b to List.of of x gives {"a":1,"b":["x"]}.
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) b.append(b.length() == 0 ? "{" : ",").append(q(e.getKey().toString())).append(':').append(val(e.getValue()));
			// An empty map appended nothing, so it is written as {}.
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (v instanceof Collection) {
			// Collections use the same first-element test for the bracket; an empty one becomes
			// [].
			for (Object o : (Collection<?>) v) b.append(b.length() == 0 ? "[" : ",").append(val(o));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		// Anything else, Strings included, is written as quoted text.
		return q(v.toString());
	}

	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	// ---- seed access and small helpers ----

	static Element load() {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE in the seed makes parsing fail.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false); // read by many server threads at once
			// The path is relative, so the process must run from the directory that holds stubs/.
			return f.newDocumentBuilder().parse(new java.io.File("stubs/server/stub/guide.xml")).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read stubs/server/stub/guide.xml", e);
		}
	}

	static List<Element> kids(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		// Walks only the direct children of parent, so nested elements with the same tag are not
		// returned.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) list.add((Element) n);
		}
		return list;
	}

	static List<Element> all(String tag) {
		// Only top-level elements under the seed root are seen.
		return kids(SEED, tag);
	}

	static Element byId(String tag, String id) {
		// The first element with that id in seed order, or null.
		for (Element e : all(tag)) if (a(e, "id").equals(id)) return e;
		return null;
	}

	static String a(Element e, String name) {
		// DOM getAttribute gives an empty string, not null, for a missing attribute, so callers
		// can use equals and split on the result.
		return e.getAttribute(name);
	}

	static String text(Element e, String tag) {
		List<Element> k = kids(e, tag);
		// Trimmed text of the first child with that tag, or an empty string.
		return k.isEmpty() ? "" : k.get(0).getTextContent().trim();
	}

	static <T> List<T> filter(List<T> list, Predicate<T> keep) {
		List<T> out = new ArrayList<>();
		for (T t : list) if (keep.test(t)) out.add(t);
		return out;
	}

	static <T> List<T> page(List<T> list, int pageNo, int size) {
		// pageNo is 1-based and 0 or below is clamped to the first page, e.g. page 3 of size 4
		// takes items 8 to 11; the slice is copied into a new list.
		int from = Math.max(0, (pageNo - 1) * size);
		return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	static int pages(int count, int size) {
		// Ceiling division: 9 items at 4 a page give 3 pages, 0 items give 0.
		return (count + size - 1) / size;
	}

	static Comparator<Element> hot() {
		// Highest hot first, non-numeric as 0; List.sort is stable, so equal values keep seed
		// order.
		return Comparator.comparingInt((Element e) -> num(a(e, "hot"), 0)).reversed();
	}

	static boolean matches(Element e, String kw, String... attrs) {
		if (kw == null) return true;
		// A null keyword matches everything; otherwise a substring test over the named attributes,
		// both sides lowercased with Locale.ROOT.
		for (String at : attrs) if (a(e, at).toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT))) return true;
		return false;
	}

	static boolean has(String csv, String id) {
		// The list is split on commas without trimming while id is trimmed, so 1,3 contains 3 but
		// 1, 3 does not.
		return Arrays.asList(csv.split(",")).contains(id.trim());
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** Decodes a Base64 keyword (UTF-8 text); a '+' turned into a space on the way is put back. */
	static String b64(String s) {
		// Blank input means no keyword.
		if (empty(s)) return null;
		try {
			// Spaces become '+' first, and the MIME decoder skips characters outside the Base64
			// alphabet; text that decodes to nothing after trimming also means no keyword.
			String t = new String(Base64.getMimeDecoder().decode(s.trim().replace(' ', '+')), StandardCharsets.UTF_8).trim();
			return t.isEmpty() ? null : t;
		} catch (IllegalArgumentException e) {
			// Input the decoder rejects is used as the keyword as it came in.
			return s.trim();
		}
	}

	static int num(String s, int def) {
		try {
			// Catching RuntimeException also covers a null string, where trim throws
			// NullPointerException, so a missing parameter yields def.
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static Double dbl(String s) {
		try {
			// Gives null for a missing or non-numeric string.
			return Double.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	static int rating(String s) {
		Double d = dbl(s);
		// Math.round rounds halves up, so 2.5 becomes 3; a missing or bad rating counts as 0.
		return d == null ? 0 : (int) Math.round(d);
	}

	/** Great-circle (haversine) distance in km from the given position to the seed element's lat/lng. */
	static double km(double lat, double lng, Element e) {
		double la = Math.toRadians(Double.parseDouble(a(e, "lat"))), lb = Math.toRadians(lat);
		double dLa = la - lb, dLn = Math.toRadians(Double.parseDouble(a(e, "lng")) - lng);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la) * Math.cos(lb) * Math.sin(dLn / 2) * Math.sin(dLn / 2);
		// 6371 is the mean Earth radius in km, so the result is in km.
		return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** Visitors (10,000s) at a sight for an hour: the seed figure for hours 8..18, raised on weekends. */
	static double figure(Element e, int hour, double factor) {
		String[] f = a(e, "flow").split(",");
		// The hour indexes the comma-separated flow list from hour 8, clamped into the list, e.g.
		// hour 20 with 11 values uses the last one; the product is rounded to two decimals, e.g.
		// 2.0 on a weekend gives 2.6.
		return Math.round(Double.parseDouble(f[Math.max(0, Math.min(f.length - 1, hour - 8))].trim()) * factor * 100) / 100.0;
	}

	/** Comfort level 1 (comfortable) .. 5 (crowded) from the share of the sight's capacity. */
	static int level(double flow, Element e) {
		// Rounds the share of cap up into five bands and clamps to 1..5, e.g. flow 1.2 with cap 3
		// gives ceil(2.0) = 2, flow 0 gives 1, and anything over cap gives 5.
		return Math.max(1, Math.min(5, (int) Math.ceil(5 * flow / Double.parseDouble(a(e, "cap")))));
	}
}
