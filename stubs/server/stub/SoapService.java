// Stand-in for the app's servers: answers the app's SOAP actions (whatever the host) from the seed in
// stubs/server/stub/shop.xml plus per-user state (accounts, favourites, carts, orders, prizes). Replies are the XML the
// app's parsers read (protocol/xml, XmlRequestUtil.getFieldValue): a <result> header, then the body, no whitespace.
package stub;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Answers the app's SOAP actions by name from a seed XML read at class load plus in-memory
 * per-user state, all under the class lock. handle resolves the calling user from the request
 * once, then a switch builds the body as tag strings with t() and fs() and wraps it through ok(),
 * fail() or resp(); unknown actions return null. Catalogue actions only read the seed and STOCK,
 * while account, cart, lottery and order actions change USERS, ORDERS, STOCK, CARDS and WINDFALLS,
 * which reset() rebuilds from the seed and handle seeds on first use. Orders go through submit(),
 * which prices them in cents, takes stock and spends bonuses, card and balance; whether an order
 * is paid is asked of StubServer.
 */
public class SoapService {
	/**
	 * Picture links are this prefix plus a folder and the id, e.g. product/ followed by productSn
	 * and .jpg.
	 */
	static final String IMG = "http://images.travel.example/";
	static final Element SEED = load();
	/**
	 * Page size and daily draws come from root attributes; either one missing or non-numeric makes
	 * class loading fail.
	 */
	static final int PAGE = Integer.parseInt(SEED.getAttribute("pageSize")), DRAWS = Integer.parseInt(SEED.getAttribute("draws"));
	/**
	 * Seed indexes keyed by their id attribute in document order; a repeated id keeps its first
	 * position but maps to the later element.
	 */
	static final Map<String, Element> PRODUCTS = new LinkedHashMap<>(), RESOURCES = new LinkedHashMap<>();
	static final Map<String, Element> ACTIVITIES = new LinkedHashMap<>(), PACKAGES = new LinkedHashMap<>();

	static {
		// all() finds products at any depth, so those directly under an activity are skipped: they
		// are the activity's items, read by activityProducts and submit. Products under a resource
		// stay in the catalogue.
		for (Element e : all(SEED, "product")) if (!"activity".equals(e.getParentNode().getNodeName())) PRODUCTS.put(e.getAttribute("productSn"), e);
		for (Element e : all(SEED, "resource")) RESOURCES.put(e.getAttribute("resourceId"), e);
		for (Element e : all(SEED, "activity")) ACTIVITIES.put(e.getAttribute("activityId"), e);
		for (Element e : all(SEED, "package")) PACKAGES.put(e.getAttribute("packageId"), e);
	}

	/**
	 * One account: f holds the seed attributes and later fields as strings, money in cents;
	 * bonuses and logs are seeded, while favourites, cart and prizes start empty.
	 */
	static class User {
		final Map<String, String> f;
		final List<Map<String, String>> bonuses = new ArrayList<>(), logs = new ArrayList<>(), favorites = new ArrayList<>(),
				cart = new ArrayList<>(), prizes = new ArrayList<>();
		/**
		 * drawDay and draws count today's lottery draws; turn picks the next prize and is never
		 * reset.
		 */
		String drawDay = "";
		int draws, turn;

		User(Map<String, String> f) {
			this.f = f;
		}

		long get(String k) {
			// Missing or non-numeric fields read as 0.
			return num(f.get(k));
		}

		void add(String k, long delta) {
			// Stores the sum back as a decimal string, e.g. coin 30 plus -10 becomes 20.
			f.put(k, String.valueOf(get(k) + delta));
		}
	}

	/**
	 * An order's fields, its item lines built by item(), and whether it is a hotel stay, which
	 * decides the order list it appears in.
	 */
	static class Order {
		final Map<String, String> f = new LinkedHashMap<>();
		final List<Map<String, String>> items = new ArrayList<>();
		boolean hotel;
	}

	// per-user state, rebuilt from the seed by reset()
	static final List<User> USERS = new ArrayList<>();
	static final List<Order> ORDERS = new ArrayList<>();
	/**
	 * Remaining stock per key: p plus productSn, a plus activityId, k plus packageId, so equal ids
	 * of different kinds do not collide.
	 */
	static final Map<String, Integer> STOCK = new HashMap<>();
	/**
	 * CARDS holds mutable copies of the seed cards by number; WINDFALLS holds lottery wins by
	 * windfallId until they are claimed.
	 */
	static final Map<String, Map<String, String>> CARDS = new HashMap<>(), WINDFALLS = new HashMap<>();
	static final List<Map<String, String>> FEEDBACK = new ArrayList<>();
	/**
	 * seq feeds favourite, cart and windfall ids and order numbers; reset() sets it to 1000 and
	 * every use pre-increments, so the first value is 1001.
	 */
	static int seq;

	public static synchronized void reset() {
		// Clears every mutable collection before refilling, so calling it again drops all orders,
		// carts and new accounts; the seed indexes are not touched.
		USERS.clear();
		ORDERS.clear();
		STOCK.clear();
		CARDS.clear();
		WINDFALLS.clear();
		FEEDBACK.clear();
		seq = 1000;
		// Stock starts from the seed: stockNumber for products and packages, stock for activities.
		for (Element e : PRODUCTS.values()) STOCK.put("p" + e.getAttribute("productSn"), (int) num(e.getAttribute("stockNumber")));
		for (Element e : ACTIVITIES.values()) STOCK.put("a" + e.getAttribute("activityId"), (int) num(e.getAttribute("stock")));
		for (Element e : PACKAGES.values()) STOCK.put("k" + e.getAttribute("packageId"), (int) num(e.getAttribute("stockNumber")));
		// Cards are copied into maps so a recharge can zero money without touching the seed.
		for (Element e : all(SEED, "card")) CARDS.put(e.getAttribute("cardNo"), attrs(e));
		for (Element e : all(SEED, "user")) {
			// Each account's bonus and log children become mutable maps.
			User u = new User(attrs(e));
			for (Element b : all(e, "bonus")) u.bonuses.add(attrs(b));
			for (Element l : all(e, "log")) u.logs.add(attrs(l));
			USERS.add(u);
		}
	}

	/** The reply XML for one SOAP action, or null when the action is unknown (the server answers a Fault). */
	public static synchronized String handle(String host, String action, String xml) {
		// An empty USERS is taken as not yet seeded, so the first call of any action runs reset().
		if (USERS.isEmpty()) reset();
		// The caller is resolved once, by userId or uid first and userName or uname next; actions
		// that need a login fail when it is null.
		User u = user(xml);
		switch (action) {
		// ---- catalogue ----
		case "productList": {
			List<Element> list = new ArrayList<>(PRODUCTS.values());
			// isPage comes before the items and is 1 when a later page exists.
			StringBuilder b = new StringBuilder(isPage(list, xml, "pageNo"));
			for (Element p : page(list, xml, "pageNo")) {
				// catId falls back to the parent resource's categoryIds when the product has none.
				b.append("<product>").append(fs(p, "productSn", "productName", "salesPrice", "retailPrice", "last_update", "hit_num"))
						.append(t("catId", cat(p))).append(t("picUrl", IMG + "product/" + p.getAttribute("productSn") + ".jpg")).append("</product>");
			}
			return ok(b);
		}
		case "productInfo": {
			Element p = PRODUCTS.get(v(xml, "productSn"));
			// Error codes travel as strings in the result header; 218 is used wherever a product
			// is unknown.
			if (p == null) return fail("218", "商品不存在");
			// stockNumber is the live STOCK count, so it drops as orders are placed.
			return ok("<product>" + fs(p, "productSn", "productName", "salesPrice", "retailPrice", "ticketTime", "ticketType", "ticketTimeType",
					"productValidTime", "openTime", "pfnerInfo", "productDesc", "costIncludes", "confirmInfo", "importInfo", "usedInfo", "joinInfo",
					"refundInfo", "otherInfo") + t("state", 1) + t("catId", cat(p)) + t("url", IMG + "product/" + p.getAttribute("productSn") + ".jpg")
					+ t("stockNumber", STOCK.get("p" + p.getAttribute("productSn"))) + "</product>");
		}
		case "resourceList": {
			String type = v(xml, "type");
			List<Element> list = new ArrayList<>();
			// type 2 keeps resources whose categoryIds is exactly 3, any other non-empty type
			// those with 1, and an empty type keeps all.
			for (Element r : RESOURCES.values()) if (type.isEmpty() || r.getAttribute("categoryIds").equals("2".equals(type) ? "3" : "1")) list.add(r);
			StringBuilder b = new StringBuilder(isPage(list, xml, "pageNo"));
			for (Element r : page(list, xml, "pageNo")) {
				// The list shows level as that many letters A, e.g. 4 gives AAAA, and the lowest
				// ticket or room price converted from cents, e.g. 12800 gives 128.00.
				b.append("<resource>").append(fs(r, "resourceId", "resourceName", "categoryIds", "address", "last_time", "sort_order"))
						.append(t("level", "A".repeat((int) num(r.getAttribute("level"))))).append(t("price_rise", yuan(lowest(r))))
						.append(t("url", IMG + "resource/" + r.getAttribute("resourceId") + ".jpg")).append("</resource>");
			}
			return ok(b);
		}
		case "resourceInfo": {
			Element r = RESOURCES.get(v(xml, "resourceId"));
			if (r == null) return fail("230", "没有找到该景点");
			// Here level is sent as the number, unlike the list.
			StringBuilder b = new StringBuilder("<resource>").append(fs(r, "resourceId", "resourceName", "categoryIds", "telephone", "provinceName",
					"cityName", "areaName", "address", "description", "traffic", "liveInfo", "qualification", "touristSeason", "guestPrompt", "openTime",
					"busInfo", "lonngitude", "latitude")).append(t("level", num(r.getAttribute("level"))))
					.append(t("url", IMG + "resource/" + r.getAttribute("resourceId") + ".jpg")).append("</resource>");
			for (Element p : all(r, "product")) {
				// ticketTimeInfo reads ticketTime as an attribute or, failing that, a child
				// element.
				b.append("<product>").append(fs(p, "productSn", "productName", "salesPrice", "retailPrice", "ticketType", "ticketTimeType", "costIncludes",
						"importInfo", "pfnerInfo", "checkingGate", "usedInfo", "productDesc", "isTrue", "otherInfo")).append(t("state", 1))
						.append(t("ticketTimeInfo", s(p, "ticketTime"))).append("</product>");
			}
			return ok(b);
		}
		case "hotelInfo": {
			Element r = RESOURCES.get(v(xml, "resourceId"));
			// A resource without rooms is not treated as a hotel.
			if (r == null || all(r, "room").isEmpty()) return fail("231", "没有找到该酒店");
			StringBuilder b = new StringBuilder("<product>").append(t("hotelId", r.getAttribute("resourceId")))
					.append(t("productName", r.getAttribute("resourceName"))).append(t("url", IMG + "resource/" + r.getAttribute("resourceId") + ".jpg"))
					.append(fs(r, "hotelDesc", "trafficRoute", "contactNumber", "lonngitude")).append(t("latidude", r.getAttribute("latitude")))
					.append(t("hotelPrice", yuan(lowest(r)))).append("</product>");
			for (Element m : all(r, "room")) {
				b.append("<room>").append(fs(m, "roomId", "roomTitle", "roomPrice", "roomType", "roomDesc"))
						.append(t("roomUrl", IMG + "room/" + m.getAttribute("roomId") + ".jpg")).append("</room>");
			}
			return ok(b);
		}
		case "getRoomListForSale":
		case "calRoomPriceForOrder": {
			Element r = RESOURCES.get(v(xml, "resourceId"));
			if (r == null) return fail("231", "没有找到该酒店");
			StringBuilder b = new StringBuilder();
			for (Element m : all(r, "room")) {
				// calRoomPriceForOrder prices only the requested roomId; the list version prices
				// every room for the same dates.
				if (action.startsWith("cal") && !m.getAttribute("roomId").equals(v(xml, "roomId"))) continue;
				// Dates are yyyy-MM-dd; one bad range fails the whole reply.
				long[] stay = stay(m, v(xml, "beginTime"), v(xml, "endTime"));
				if (stay == null) return fail("232", "入住日期有误");
				// price is the nightly average by integer division, e.g. Thursday to Saturday at
				// 500 cents is 500 + 600 = 1100 for 2 nights, price 550.
				b.append("<room>").append(fs(m, "roomId", "roomTitle", "breakfast", "roomType")).append(t("price", stay[1] / stay[0]))
						.append(t("days", stay[0])).append(t("totalPrice", stay[1])).append("</room>");
			}
			// No rooms is an empty success for the list, but for the price call it means the
			// roomId was not found.
			return b.length() == 0 && action.startsWith("cal") ? fail("233", "没有找到该房型") : ok(b);
		}
		case "recommendation": {
			// catId 1 lists recommended scenic resources through their first product, 3
			// recommended hotels at their lowest price in cents, and 2 recommended products of
			// category 2; any other value returns only the catId.
			int catId = (int) num(v(xml, "catId"));
			StringBuilder b = new StringBuilder(t("catId", catId));
			for (Element r : RESOURCES.values()) {
				if (!"1".equals(r.getAttribute("rec"))) continue;
				if (catId == 1 && "1".equals(r.getAttribute("categoryIds"))) {
					// A recommended scenic resource needs at least one product, or get(0) throws.
					Element p = all(r, "product").get(0);
					b.append(recommend(p.getAttribute("productSn"), p.getAttribute("productName"), "product/", p.getAttribute("retailPrice"), s(r, "description")));
				} else if (catId == 3 && "3".equals(r.getAttribute("categoryIds"))) {
					b.append(recommend(r.getAttribute("resourceId"), r.getAttribute("resourceName"), "resource/", String.valueOf(lowest(r)), s(r, "hotelDesc")));
				}
			}
			for (Element p : PRODUCTS.values()) {
				if (catId == 2 && "2".equals(cat(p)) && "1".equals(p.getAttribute("rec"))) {
					b.append(recommend(p.getAttribute("productSn"), p.getAttribute("productName"), "product/", p.getAttribute("retailPrice"), s(p, "productDesc")));
				}
			}
			return ok(b);
		}
		case "globalConfigure":
			// Uses the first config element only.
			return ok(fs(all(SEED, "config").get(0), "isInPromotion", "refundForFirstOrder"));
		case "activityList": {
			StringBuilder b = new StringBuilder();
			for (Element a : ACTIVITIES.values()) {
				// status is 1..4 from today's date against beginTime and endTime and the remaining
				// stock, as status() computes it.
				b.append("<activity>").append(fs(a, "categoryId", "activityId", "activityName", "beginTime", "endTime"))
						.append(t("activityDescription", s(a, "description"))).append(t("status", status(a))).append(activityProducts(a)).append("</activity>");
			}
			return ok(b);
		}
		case "activityInfo": {
			Element a = ACTIVITIES.get(v(xml, "activityId"));
			if (a == null) return fail("234", "活动不存在");
			return ok("<activity>" + fs(a, "categoryId", "activityId", "activityName", "coin", "description") + t("stock", STOCK.get("a" + a.getAttribute("activityId")))
					+ t("status", status(a)) + activityProducts(a) + "</activity>");
		}
		case "promotionPackageList": {
			List<Element> list = new ArrayList<>(PACKAGES.values());
			StringBuilder b = new StringBuilder(isPage(list, xml, "pageNo"));
			for (Element k : page(list, xml, "pageNo")) {
				b.append("<package>").append(fs(k, "packageId", "packageName")).append(t("onSaleTime", k.getAttribute("beginTime") + "|" + k.getAttribute("endTime")))
						.append(t("imgUrl", IMG + "package/" + k.getAttribute("packageId") + ".jpg")).append(t("salesPrice", k.getAttribute("packagePrice")))
						.append(t("status", status(k))).append("</package>");
			}
			return ok(b);
		}
		case "promotionPackageInfo": {
			Element k = PACKAGES.get(v(xml, "packageId"));
			if (k == null) return fail("234", "礼包不存在");
			StringBuilder b = new StringBuilder("<packageInfo>").append(fs(k, "packageId", "packageName", "limitNumber", "packageDesc", "packagePrice"))
					.append(t("onSaleTime", k.getAttribute("beginTime") + "|" + k.getAttribute("endTime"))).append(t("stockNumber", STOCK.get("k" + k.getAttribute("packageId"))))
					.append(t("imgUrl", IMG + "package/" + k.getAttribute("packageId") + ".jpg")).append(t("status", status(k))).append("</packageInfo>");
			for (Element i : all(k, "item")) {
				// Each item names a catalogue product and how many of it the package holds.
				Element p = PRODUCTS.get(i.getAttribute("productSn"));
				b.append("<product>").append(fs(p, "productName", "salesPrice", "ticketTime")).append(t("productNumber", i.getAttribute("productNumber"))).append("</product>");
			}
			return ok(b);
		}
		case "cardList":
		case "getGcardInfo": {
			String classId = v(xml, "classId"), topicId = v(xml, "topicId");
			StringBuilder b = new StringBuilder("<cardTopicList>");
			for (Element c : all(SEED, "topic")) {
				// An empty or 0 classId means every class; a topicId narrows to one topic.
				if ((classId.isEmpty() || "0".equals(classId) || classId.equals(c.getAttribute("classId"))) && (topicId.isEmpty() || topicId.equals(c.getAttribute("topicId")))) {
					b.append("<cardTopic>").append(fs(c, "topicId", "topicNmae", "topicCat", "Price", "indate", "gcardTopicDesc"))
							.append(t("imgUrl", IMG + "card/" + c.getAttribute("topicId") + ".jpg")).append("</cardTopic>");
				}
			}
			return ok(b.append("</cardTopicList>"));
		}
		// ---- accounts ----
		case "checkUserRegister":
			// is_exist is 1 when an account with that name exists.
			return ok(t("is_exist", byName(v(xml, "userName")) != null ? 1 : 0));
		case "userRegister":
		case "reSendSMS": {
			String phone = v(xml, "userName");
			// The name must be an 11-digit number starting with 1.
			if (!phone.matches("1\\d{10}")) return fail("205", "请输入正确的手机号码");
			if (byName(phone) != null) return fail("203", "该手机号已注册");
			if (!"2".equals(v(xml, "purpose"))) return ok(""); // the code (last six digits of the phone) "goes out by SMS"
			// The expected code is recomputed by code(phone), so nothing is stored between the
			// send and the check.
			if (!code(phone).equals(v(xml, "verifyCode"))) return fail("204", "验证码错误");
			if (v(xml, "password").isEmpty()) return fail("206", "密码不能为空");
			// The id follows the account count, e.g. with 3 accounts it is 10004; Map.of is copied
			// into a LinkedHashMap because Map.of is immutable and later put calls would throw.
			User n = new User(new LinkedHashMap<>(Map.of("userId", String.valueOf(10001 + USERS.size()), "userName", phone, "password", v(xml, "password"),
					"userMoney", "0", "card", "0", "coin", "0", "regTime", now(), "lastLogin", now())));
			USERS.add(n);
			return ok("<user>" + t("userId", n.f.get("userId")) + t("userName", phone) + "</user>" + t("give", ""));
		}
		case "userLogin":
			if (u == null) return fail("201", "用户不存在");
			// Passwords are compared as the stored plain strings.
			if (!u.f.get("password").equals(v(xml, "password"))) return fail("202", "用户名或密码错误");
			u.f.put("lastLogin", now());
			return ok("<user>" + t("userId", u.f.get("userId")) + t("userName", u.f.get("userName")) + "</user>" + t("give", ""));
		case "changePassword":
			if (u == null) return fail("201", "用户不存在");
			if (!u.f.get("password").equals(v(xml, "password"))) return fail("202", "原密码错误");
			if (v(xml, "newPassword").isEmpty()) return fail("206", "密码不能为空");
			u.f.put("password", v(xml, "newPassword"));
			return ok("");
		case "getbackPassword":
			if (u == null) return fail("201", "用户不存在");
			if ("1".equals(v(xml, "purpose"))) return ok(""); // sends the code
			// Purpose 1 only acknowledges; any other purpose checks the code and sets the new
			// password.
			if (!code(u.f.get("userName")).equals(v(xml, "verifyCode"))) return fail("204", "验证码错误");
			if (v(xml, "newPassword").isEmpty()) return fail("206", "密码不能为空");
			u.f.put("password", v(xml, "newPassword"));
			return ok("");
		case "getUserInfo":
			if (u == null) return fail("201", "用户不存在");
			return ok("<user>" + t("userId", u.f.get("userId")) + t("userName", u.f.get("userName")) + t("userMoney", yuan(u.get("userMoney")))
					+ t("coin", u.get("coin")) + t("regTime", u.f.get("regTime")) + t("lastLogin", u.f.get("lastLogin")) + "</user>");
		case "userIsFreshman":
			if (u == null) return fail("201", "用户不存在");
			// firstOrder is 1 only when the user has no order of any kind.
			return ok("<user>" + t("userId", u.f.get("userId")) + t("firstOrder", ordersOf(u, null).isEmpty() ? 1 : 0) + "</user>");
		case "getAssetsInfo":
			return assets(u, xml);
		// ---- favourites and cart ----
		case "addFavorite": {
			if (u == null) return fail("200", "请先登录");
			// A favourite with the same categoryId and productId is not added twice; its existing
			// id is returned.
			for (Map<String, String> f : u.favorites) {
				if (f.get("categoryId").equals(v(xml, "categoryId")) && f.get("productId").equals(v(xml, "productId"))) return ok(t("favoriteId", f.get("favoriteId")));
			}
			Map<String, String> f = map("favoriteId", String.valueOf(++seq), "categoryId", v(xml, "categoryId"), "productId", v(xml, "productId"),
					"title", v(xml, "title"), "iconUrl", v(xml, "iconUrl"));
			u.favorites.add(f);
			return ok(t("favoriteId", f.get("favoriteId")));
		}
		case "userFavoriteList": {
			if (u == null) return fail("200", "请先登录");
			if (u.favorites.isEmpty()) return fail("235", "暂无收藏");
			StringBuilder b = new StringBuilder();
			for (Map<String, String> f : u.favorites) b.append(rec("favorite", f));
			return ok(b);
		}
		case "deleteFavorite":
			if (u == null) return fail("200", "请先登录");
			// removeIf reports whether any favourite had that id.
			return u.favorites.removeIf(f -> f.get("favoriteId").equals(v(xml, "favoriteId"))) ? ok("") : fail("236", "收藏不存在");
		case "addToCart": {
			if (u == null) return fail("200", "请先登录");
			Element p = PRODUCTS.get(v(xml, "productSn"));
			long number = num(v(xml, "number"));
			if (p == null) return fail("218", "商品不存在");
			Map<String, String> item = null;
			// A line with the same product and goTime is topped up instead of adding another one.
			for (Map<String, String> i : u.cart) if (i.get("productSn").equals(v(xml, "productSn")) && i.get("goTime").equals(v(xml, "goTime"))) item = i;
			long total = number + (item == null ? 0 : num(item.get("goodNumber")));
			// The check counts what is already in the cart, e.g. stock 5 with 3 in the cart
			// rejects adding 3; stock is not reserved until submit.
			if (number < 1 || total > STOCK.get("p" + v(xml, "productSn"))) return fail("219", "库存不足");
			if (item == null) {
				// categoryId defaults to the product's category.
				item = map("IdInCart", String.valueOf(++seq), "categoryId", v(xml, "categoryId").isEmpty() ? cat(p) : v(xml, "categoryId"),
						"productSn", v(xml, "productSn"), "goodNumber", "0", "goTime", v(xml, "goTime"));
				u.cart.add(item);
			}
			item.put("goodNumber", String.valueOf(total));
			return ok(t("IdInCart", item.get("IdInCart")));
		}
		case "userCartList": {
			if (u == null) return fail("200", "请先登录");
			StringBuilder b = new StringBuilder();
			for (Map<String, String> i : u.cart) {
				Element p = PRODUCTS.get(i.get("productSn"));
				b.append("<product>").append(t("categoryId", i.get("categoryId"))).append(t("IdInCart", i.get("IdInCart"))).append(t("productSn", i.get("productSn")))
						.append(t("goodNumber", i.get("goodNumber"))).append(t("title", p.getAttribute("productName"))).append(fs(p, "retailPrice", "isTrue"))
						.append(t("stockNumber", STOCK.get("p" + i.get("productSn")))).append(t("goTime", i.get("goTime"))).append("</product>");
			}
			return ok(b);
		}
		case "changeNumber":
		case "deleteFromCart": {
			if (u == null) return fail("200", "请先登录");
			Map<String, String> item = cartItem(u, v(xml, "IdInCart"));
			if (item == null) return fail("237", "购物车中没有该商品");
			if (action.equals("deleteFromCart")) {
				u.cart.remove(item);
				return ok("");
			}
			long number = num(v(xml, "changeNumber"));
			// changeNumber sets the new quantity rather than adding to it, and checks it against
			// stock alone.
			if (number < 1 || number > STOCK.get("p" + item.get("productSn"))) return fail("219", "库存不足");
			item.put("goodNumber", String.valueOf(number));
			return ok(t("goodNumber", number));
		}
		// ---- orders ----
		case "submitOrderGeneral":
		case "submitOrderActivity":
		case "submitOrderCoin":
		case "submitOrderPackage":
		case "submitOrderGcard":
		case "cartSubmitOrder":
		case "submitOrderHotel":
			// Every order kind needs a login and is built by submit().
			return u == null ? fail("200", "请先登录") : submit(u, action, xml);
		case "userOrderList":
		case "userOrderList2":
		case "hotelOrderList": {
			if (u == null) return fail("200", "请先登录");
			boolean hotel = action.equals("hotelOrderList");
			List<Order> list = new ArrayList<>();
			// orderType 1 keeps only unpaid orders; ordersOf gives newest first, hotelOrderList
			// only hotel stays and the other two only non-hotel orders.
			for (Order o : ordersOf(u, hotel)) if (!"1".equals(v(xml, "orderType")) || !paid(o)) list.add(o);
			// These lists read the page number from the orderVersion tag.
			StringBuilder b = new StringBuilder(isPage(list, xml, "orderVersion"));
			for (Order o : page(list, xml, "orderVersion")) {
				b.append("<order>").append(fs(o.f, "orderId", "orderSn", "orderTime", "orderAmount")).append(t("orderStatus", paid(o) ? 1 : 0));
				if (hotel) b.append(t("hotelName", o.f.get("hotelName")));
				else {
					b.append("<products>");
					for (Map<String, String> i : o.items) b.append("<product>").append(t("goodsName", i.get("goodsName"))).append("</product>");
					b.append("</products>");
				}
				b.append("</order>");
			}
			return ok(b);
		}
		case "queryOrder":
		case "queryOrder2":
		case "hotelOrderInfo":
		case "hotelqutryOrder": {
			Order o = order(v(xml, "orderId"), v(xml, "orderSn"));
			if (o == null || u != null && !u.f.get("userId").equals(o.f.get("userId"))) return fail("238", "订单不存在");
			// settlementPrice here is the order total in yuan, while orderUnderPay stays in cents.
			StringBuilder b = new StringBuilder("<order>").append(fs(o.f, "orderId", "orderSn", "userId", "orderTime", "orderUnderPay", "orderAmount", "mobile",
					"goodsName")).append(o.hotel ? t("hotelName", o.f.get("hotelName")) : "").append(t("status", paid(o) ? 1 : 0)).append(t("settlementPrice", yuan(num(o.f.get("orderAmount"))))).append("<products>");
			for (Map<String, String> i : o.items) b.append(rec("product", i));
			return ok(b.append("</products></order>"));
		}
		case "ifGetBonus":
			// Always answers an empty bonus list.
			return ok("<bonusList></bonusList>");
		// ---- shake, prizes, comments, cards ----
		case "lottery":
			return lottery(u, xml);
		case "getWindfall": {
			if (u == null) return fail("200", "请先登录");
			Map<String, String> w = WINDFALLS.get(v(xml, "windfallId"));
			// The win must exist, belong to this user and be unclaimed; all three failures share
			// code 226.
			if (w == null || !w.get("userId").equals(u.f.get("userId")) || "1".equals(w.get("claimed"))) return fail("226", "奖品已被领取");
			w.put("claimed", "1");
			String catId = w.get("catId");
			// Category 2 wins are coins, credited at once and logged as a coin change.
			if ("2".equals(catId)) {
				u.add("coin", num(w.get("coin")));
				u.logs.add(map("infoType", "2", "chgDate", LocalDate.now().toString(), "getCyb", w.get("coin"), "useCyb", "0", "desc", "摇一摇中奖"));
			}
			// isGrant is 1 for categories 2 and 3 and 0 otherwise.
			Map<String, String> prize = map("prizeId", w.get("windfallId"), "prizeName", w.get("windfallTitle"), "catId", catId, "getTime", now(),
					"isGrant", "2".equals(catId) || "3".equals(catId) ? "1" : "0");
			// Newest prize first.
			u.prizes.add(0, prize);
			return ok(t("catId", catId) + t("windfallId", w.get("windfallId")) + t("productSn", w.get("productSn")));
		}
		case "userPrizeList": {
			if (u == null) return fail("200", "请先登录");
			if (u.prizes.isEmpty()) return fail("241", "暂无奖品");
			StringBuilder b = new StringBuilder(isPage(u.prizes, xml, "pageNo"));
			for (Map<String, String> p : page(u.prizes, xml, "pageNo")) b.append("<prize>").append(fs(p, "prizeId", "prizeName", "catId", "getTime", "isGrant")).append("</prize>");
			return ok(b);
		}
		case "addCmntInfo": {
			// No login is needed; an empty username is posted under a default name.
			if (v(xml, "infoCont").isEmpty()) return fail("227", "评论内容不能为空");
			if (v(xml, "infoObjt").isEmpty()) return fail("240", "评论对象不存在");
			// Stored by JsonService, so its comment list shows it.
			JsonService.addComment(v(xml, "type"), v(xml, "infoObjt"), v(xml, "username").isEmpty() ? "游客" : v(xml, "username"), v(xml, "infoCont"),
					v(xml, "total"), v(xml, "infoTitle"), v(xml, "infoUrl"));
			return ok("");
		}
		case "feedback": {
			if (v(xml, "content").isEmpty()) return fail("227", "反馈内容不能为空");
			FEEDBACK.add(map("content", v(xml, "content"), "mobile", v(xml, "mobile"), "email", v(xml, "email")));
			return ok("");
		}
		case "cardQuery": {
			Map<String, String> c = CARDS.get(v(xml, "cardNo"));
			if (c == null || !c.get("passwd").equals(v(xml, "passwd"))) return fail("228", "卡号或密码错误");
			// Any queryType other than 2 only shows the card; 2 moves the whole balance onto the
			// user's card fund.
			if (!"2".equals(v(xml, "queryType"))) return ok("<card>" + fs(c, "cardNo", "money", "endTime") + "</card>");
			if (u == null) return fail("200", "请先登录");
			long money = num(c.get("money"));
			if (money <= 0) return fail("229", "该卡余额为零");
			// The card is zeroed, so a second recharge fails with 229; e.g. 5000 cents adds 5000
			// to the user's card, and total shows the new card fund in yuan.
			c.put("money", "0");
			u.add("card", money);
			u.logs.add(map("infoType", "3", "chgTime", now(), "chgType", "充值", "chgMoney", String.valueOf(money), "useMoney", "0", "desc", "畅游卡" + c.get("cardNo") + "充值"));
			return ok("<card>" + t("cardNo", c.get("cardNo")) + t("money", money) + t("total", yuan(u.get("card"))) + "</card>");
		}
		default:
			return null;
		}
	}

	/** getAssetsInfo: infoType 1 balance, 2 coins, 3 card, 4 bonus list, 5 one bonus (bonusId). */
	static String assets(User u, String xml) {
		if (u == null) return fail("201", "用户不存在");
		// A missing or non-numeric infoType is 0, which takes the log branch and lists logs whose
		// infoType is 0.
		int type = (int) num(v(xml, "infoType"));
		List<Map<String, String>> details = new ArrayList<>();
		String total;
		if (type == 4 || type == 5) {
			long rem = 0;
			for (Map<String, String> b : u.bonuses) {
				// type 5 matches the request's bonusId against each record's bonusID field.
				if (type == 4 || b.get("bonusID").equals(v(xml, "bonusId"))) details.add(b);
				// The type 4 total sums the remaining money of unused bonuses (status 0) only.
				if (type == 4 && "0".equals(b.get("status"))) rem += num(b.get("remMoney"));
			}
			if (type == 5 && details.isEmpty()) return fail("239", "红包不存在");
			// The type 5 total is that bonus's remaining money in yuan.
			total = yuan(type == 4 ? rem : num(details.get(0).get("remMoney")));
		} else {
			// Logs are listed newest first.
			for (Map<String, String> l : u.logs) if (l.get("infoType").equals(String.valueOf(type))) details.add(0, l);
			// Coins are a plain count; card (type 3) and balance (any other type) are yuan from
			// cents.
			total = type == 2 ? String.valueOf(u.get("coin")) : yuan(u.get(type == 3 ? "card" : "userMoney"));
		}
		StringBuilder b = new StringBuilder("<user>").append(t("userId", u.f.get("userId"))).append(t("total", total))
				.append(t("isPage", more(details, xml, "pageNo") ? 1 : 0)).append(t("infoType", type)).append("</user>");
		// Field names for each type's detail rows; a name missing from a record gives an empty
		// tag.
		String[] names = type == 2 ? new String[] { "chgDate", "getCyb", "useCyb", "desc" }
				: type == 4 ? new String[] { "bonusID", "sendTime", "endTime", "oriMoney", "remMoney", "status" }
				: type == 5 ? new String[] { "bonusID", "sendTime", "endTime", "oriMoney", "remMoney", "status", "useDesc", "useOrderSn", "useTime", "orderTotal", "useMoney" }
				: new String[] { "chgTime", "chgType", "chgMoney", "useMoney", "desc" };
		for (Map<String, String> d : page(details, xml, "pageNo")) b.append("<detail>").append(fs(d, names)).append("</detail>");
		return ok(b);
	}

	/** Draw (requestType 1) or count (2): DRAWS per user and day; prizes come from the seed in turn. */
	static String lottery(User u, String xml) {
		// Not logged in still answers, with surplus 0.
		if (u == null) return resp(false, "200", "请先登录", t("surplus", 0));
		String today = LocalDate.now().toString();
		// The first request on a new day resets the count, so each user gets DRAWS draws a day.
		if (!today.equals(u.drawDay)) {
			u.drawDay = today;
			u.draws = 0;
		}
		int left = DRAWS - u.draws;
		// Any requestType other than 1 only reports what is left.
		if (!"1".equals(v(xml, "requestType"))) return ok(t("surplus", left));
		if (left <= 0) return resp(false, "224", "今天的抽奖机会已用完", t("surplus", 0));
		u.draws++;
		List<Element> prizes = all(SEED, "prize");
		// Prizes are dealt in seed order per user, cycling: with 3 prize entries the draws give
		// the first, second, third, then the first again, across days; the seed needs at least one
		// prize or the modulo throws.
		Element p = prizes.get(u.turn++ % prizes.size());
		// catId 0 is a miss: the draw is used but nothing is stored.
		if ("0".equals(p.getAttribute("catId"))) return resp(false, "225", p.getAttribute("desc"), t("surplus", left - 1));
		// The win waits in WINDFALLS, unclaimed, until getWindfall credits it.
		Map<String, String> w = map("windfallId", "W" + ++seq, "userId", u.f.get("userId"), "catId", p.getAttribute("catId"), "windfallTitle",
				p.getAttribute("windfallTitle"), "productSn", p.getAttribute("productSn"), "coin", p.getAttribute("coin"), "claimed", "0");
		WINDFALLS.put(w.get("windfallId"), w);
		return ok(t("surplus", left - 1) + t("catId", w.get("catId")) + t("desc", p.getAttribute("desc")) + t("windfallId", w.get("windfallId"))
				+ t("windfallTitle", w.get("windfallTitle")) + t("windfallIconUrl", IMG + "prize/" + w.get("catId") + ".png"));
	}

	/** Every order kind: priced from the seed, stock taken, account money used as <pay> asks; stays unpaid (StubServer.markPaid). */
	static String submit(User u, String action, String xml) {
		Order o = new Order();
		// count is at least 1; each branch below sets unit, and the total is unit times count.
		long count = Math.max(1, num(v(xml, "count"))), unit;
		String sn = v(xml, "productSn");
		if (action.equals("cartSubmitOrder")) {
			List<Map<String, String>> items = new ArrayList<>();
			// IdInCart is a comma list; ids not in this user's cart are skipped.
			for (String id : v(xml, "IdInCart").split(",")) if (cartItem(u, id.trim()) != null) items.add(cartItem(u, id.trim()));
			if (items.isEmpty()) return fail("237", "购物车中没有这些商品");
			// Every line is checked before any stock is taken, so a shortage leaves stock and cart
			// unchanged.
			for (Map<String, String> i : items) if (num(i.get("goodNumber")) > STOCK.get("p" + i.get("productSn"))) return fail("219", "库存不足");
			unit = 0;
			for (Map<String, String> i : items) {
				Element p = PRODUCTS.get(i.get("productSn"));
				long n = num(i.get("goodNumber")), price = num(p.getAttribute("retailPrice"));
				STOCK.merge("p" + i.get("productSn"), (int) -n, Integer::sum);
				o.items.add(item(p.getAttribute("productName"), price, n));
				// unit accumulates the whole cart in cents, and count is then set to 1 so the
				// total equals it.
				unit += price * n;
			}
			// The ordered lines leave the cart.
			u.cart.removeAll(items);
			count = 1;
		} else if (action.equals("submitOrderHotel")) {
			Element r = RESOURCES.get(v(xml, "hotelId")), room = null;
			// The room must belong to hotelId; an unknown hotel gives an empty loop and the room
			// error.
			for (Element m : r == null ? List.<Element>of() : all(r, "room")) if (m.getAttribute("roomId").equals(v(xml, "roomId"))) room = m;
			if (room == null) return fail("233", "没有找到该房型");
			long[] stay = stay(room, v(xml, "inTime"), v(xml, "outTime"));
			if (stay == null) return fail("232", "入住日期有误");
			// unit is the whole stay in cents and count multiplies it; hotel stays take no stock.
			unit = stay[1];
			o.hotel = true;
			o.f.put("hotelName", r.getAttribute("resourceName"));
			o.items.add(item(room.getAttribute("roomTitle") + " " + v(xml, "inTime") + "至" + v(xml, "outTime"), unit, count));
		} else if (action.equals("submitOrderGcard")) {
			Element c = null;
			for (Element e : all(SEED, "topic")) if (e.getAttribute("topicId").equals(sn)) c = e;
			if (c == null) return fail("218", "商品不存在");
			// Topic prices are decimal yuan converted to cents, e.g. 99.5 gives 9950; gift cards
			// take no stock.
			unit = Math.round(Double.parseDouble(c.getAttribute("Price")) * 100);
			o.items.add(item(c.getAttribute("topicNmae"), unit, count));
		} else if (action.equals("submitOrderPackage")) {
			// The package id may come as productSn or as activityId.
			Element k = PACKAGES.containsKey(sn) ? PACKAGES.get(sn) : PACKAGES.get(v(xml, "activityId"));
			if (k == null) return fail("234", "礼包不存在");
			// Only a package on sale (status 2) can be ordered; sold out and outside its dates
			// give different messages.
			if (status(k) != 2) return fail("220", status(k) == 3 ? "礼包已售完" : "礼包不在销售期");
			// limitNumber caps the count of one order.
			if (count > num(k.getAttribute("limitNumber"))) return fail("222", "超过限购数量");
			if (count > STOCK.get("k" + k.getAttribute("packageId"))) return fail("219", "库存不足");
			STOCK.merge("k" + k.getAttribute("packageId"), (int) -count, Integer::sum);
			unit = num(k.getAttribute("packagePrice"));
			o.items.add(item(k.getAttribute("packageName"), unit, count));
		} else {
			// An activity item is used only when activityId names an activity that contains this
			// productSn.
			Element p = PRODUCTS.get(sn), a = ACTIVITIES.get(v(xml, "activityId")), ap = null;
			if (p == null) return fail("218", "商品不存在");
			for (Element e : a == null ? List.<Element>of() : all(a, "product")) if (e.getAttribute("productSn").equals(sn)) ap = e;
			boolean coin = action.equals("submitOrderCoin");
			if (coin && ap == null) return fail("234", "活动不存在");
			// For an activity item the activity must be on sale.
			if (ap != null && status(a) != 2) return fail("220", status(a) == 3 ? "活动商品已兑完" : "活动未开始或已结束");
			if (ap != null && count > STOCK.get("a" + a.getAttribute("activityId")) || count > STOCK.get("p" + sn)) return fail("219", "库存不足");
			// Coin orders cost count times the item's coin value, which the user's coins must
			// cover.
			if (coin && u.get("coin") < count * num(ap.getAttribute("coin"))) return fail("221", "畅游币不足");
			// Stock is taken from the activity and from the product.
			if (ap != null) STOCK.merge("a" + a.getAttribute("activityId"), (int) -count, Integer::sum);
			STOCK.merge("p" + sn, (int) -count, Integer::sum);
			if (coin) {
				u.add("coin", -count * num(ap.getAttribute("coin")));
				u.logs.add(map("infoType", "2", "chgDate", LocalDate.now().toString(), "getCyb", "0", "useCyb", String.valueOf(-count * num(ap.getAttribute("coin"))),
						"desc", "兑换" + p.getAttribute("productName")));
			}
			// Coin orders cost no money.
			unit = coin ? 0 : num(p.getAttribute("retailPrice"));
			o.items.add(item(p.getAttribute("productName"), unit, count));
		}
		// due starts at the total and shrinks as account money is applied.
		long total = unit * count, due = total;
		// orderId comes from the request when present, else it is generated; orderSn is today's
		// date as eight digits followed by the next seq, and goodsName is the first item's name,
		// marked when more follow.
		o.f.putAll(map("orderId", v(xml, "orderId").isEmpty() ? newOrderId() : v(xml, "orderId"), "orderSn",
				LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + ++seq, "userId", u.f.get("userId"), "orderTime", now(),
				"mobile", v(xml, "mobile"), "goodsName", o.items.get(0).get("goodsName") + (o.items.size() > 1 ? "等" : "")));
		// account money the <pay> part asks for: a bonus by id, then the card and the balance when flagged "1"
		for (Map<String, String> b : u.bonuses) {
			// A bonus applies when its bonusID matches, it is unused and its endTime is today or
			// later, which works as a string comparison on yyyy-MM-dd; it is marked used even when
			// money remains, e.g. due 5000 with 2000 left uses 2000 and leaves 3000.
			if (due > 0 && b.get("bonusID").equals(v(xml, "bonusID")) && "0".equals(b.get("status")) && b.get("endTime").compareTo(LocalDate.now().toString()) >= 0) {
				long use = Math.min(due, num(b.get("remMoney")));
				due -= use;
				b.putAll(map("remMoney", String.valueOf(num(b.get("remMoney")) - use), "status", "1", "useDesc", "订单抵扣", "useOrderSn", o.f.get("orderSn"),
						"useTime", now(), "orderTotal", String.valueOf(total), "useMoney", String.valueOf(use)));
			}
		}
		// Card first, then balance, each only when its request flag is 1; e.g. due 3000 with card
		// 1000 and balance 5000 uses 1000 then 2000, leaving 0.
		String[][] funds = { { "cardMoney", "card", "3" }, { "userMoney", "userMoney", "1" } };
		for (String[] fund : funds) {
			// Use is capped at what the fund holds and at what is still due.
			long use = "1".equals(v(xml, fund[0])) ? Math.min(due, u.get(fund[1])) : 0;
			if (use <= 0) continue;
			due -= use;
			u.add(fund[1], -use);
			u.logs.add(map("infoType", fund[2], "chgTime", now(), "chgType", "消费", "chgMoney", "0", "useMoney", String.valueOf(use), "desc", "订单" + o.f.get("orderSn")));
		}
		// orderAmount keeps the total and orderUnderPay what is left to pay.
		o.f.putAll(map("orderAmount", String.valueOf(total), "orderUnderPay", String.valueOf(due)));
		ORDERS.add(o);
		// In the reply orderAmount is the amount still due, while orderTotal is the full total.
		return ok("<order>" + fs(o.f, "orderId", "orderSn") + t("orderAmount", due) + t("orderTotal", total) + t("settlementPrice", unit) + t("count", count) + "</order>");
	}

	/** For the pay page: null when no order has this id or number, else whether it is paid and what it costs. */
	static synchronized String payState(String orderId, String orderSn) {
		Order o = order(orderId, orderSn);
		if (o == null) return null;
		// The amount shown is the unpaid remainder in yuan.
		return (paid(o) ? "已支付" : "未支付") + "。商品：" + o.f.get("goodsName") + "，应付金额：￥" + yuan(num(o.f.get("orderUnderPay")));
	}

	// ---- look-ups ----

	static User user(String xml) {
		// userId wins over uid; an id that matches no account falls back to the name lookup.
		String id = v(xml, "userId").isEmpty() ? v(xml, "uid") : v(xml, "userId");
		for (User u : USERS) if (!id.isEmpty() && u.f.get("userId").equals(id)) return u;
		return byName(v(xml, "userName").isEmpty() ? v(xml, "uname") : v(xml, "userName"));
	}

	static User byName(String name) {
		for (User u : USERS) if (u.f.get("userName").equals(name)) return u;
		return null;
	}

	static String code(String phone) {
		// The verification code is the phone's last six characters, or the whole string when it is
		// shorter.
		return phone.length() < 6 ? phone : phone.substring(phone.length() - 6);
	}

	static Map<String, String> cartItem(User u, String id) {
		for (Map<String, String> i : u.cart) if (i.get("IdInCart").equals(id)) return i;
		return null;
	}

	static List<Order> ordersOf(User u, Boolean hotel) {
		List<Order> list = new ArrayList<>();
		// Newest first, by inserting each match at the front; a null hotel keeps every order.
		for (Order o : ORDERS) if (o.f.get("userId").equals(u.f.get("userId")) && (hotel == null || o.hotel == hotel)) list.add(0, o);
		return list;
	}

	static Order order(String id, String sn) {
		// First order whose id or number matches; empty values match nothing.
		for (Order o : ORDERS) if (!id.isEmpty() && id.equals(o.f.get("orderId")) || !sn.isEmpty() && sn.equals(o.f.get("orderSn"))) return o;
		return null;
	}

	static boolean paid(Order o) {
		// Payment state is asked of StubServer by order id and number.
		return StubServer.paid(o.f.get("orderId"), o.f.get("orderSn"));
	}

	static String cat(Element product) {
		// A product without catId takes its parent element's categoryIds.
		return product.hasAttribute("catId") ? product.getAttribute("catId") : ((Element) product.getParentNode()).getAttribute("categoryIds");
	}

	/** Lowest ticket or room price of a resource, in cents. */
	static long lowest(Element r) {
		long min = Long.MAX_VALUE;
		for (Element e : all(r, "product")) min = Math.min(min, num(e.getAttribute("retailPrice")));
		for (Element e : all(r, "room")) min = Math.min(min, num(e.getAttribute("roomPrice")));
		// Long.MAX_VALUE marks that nothing was found, returned as 0.
		return min == Long.MAX_VALUE ? 0 : min;
	}

	/** {nights, total cents} for a stay from begin to end (yyyy-MM-dd); Friday and Saturday nights cost 20% more. */
	static long[] stay(Element room, String begin, String end) {
		try {
			LocalDate in = LocalDate.parse(begin), out = LocalDate.parse(end);
			long nights = ChronoUnit.DAYS.between(in, out), total = 0, price = num(room.getAttribute("roomPrice"));
			// Zero or negative nights give null, as do dates that fail to parse
			// (DateTimeParseException is caught below).
			if (nights < 1) return null;
			// Each night is priced by the weekday it starts on, in integer cents, e.g. 499 becomes
			// 598 on a Friday.
			for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) total += d.getDayOfWeek() == DayOfWeek.FRIDAY || d.getDayOfWeek() == DayOfWeek.SATURDAY ? price * 6 / 5 : price;
			return new long[] { nights, total };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Events and packages: 1 not started, 2 on sale, 3 sold out, 4 over. */
	static int status(Element e) {
		String today = LocalDate.now().toString();
		String key = e.hasAttribute("activityId") ? "a" + e.getAttribute("activityId") : "k" + e.getAttribute("packageId");
		// Dates compare as yyyy-MM-dd strings: before beginTime gives 1, after endTime 4, else 3
		// when stock is 0 or less, else 2. An element with activityId uses the activity stock,
		// anything else the package stock.
		return today.compareTo(e.getAttribute("beginTime")) < 0 ? 1 : today.compareTo(e.getAttribute("endTime")) > 0 ? 4 : STOCK.get(key) <= 0 ? 3 : 2;
	}

	static String activityProducts(Element a) {
		StringBuilder b = new StringBuilder("<products>");
		for (Element p : all(a, "product")) {
			b.append("<product>").append(fs(p, "productSn", "productTitle", "coin", "productDescription"))
					.append(t("iconUrl", IMG + "product/" + p.getAttribute("productSn") + ".jpg")).append("</product>");
		}
		return b.append("</products>").toString();
	}

	static String recommend(String sn, String name, String dir, String price, String desc) {
		return "<product>" + t("productSn", sn) + t("productName", name) + t("iconUrl", IMG + dir + sn + ".jpg") + t("price", price) + t("desc", desc) + "</product>";
	}

	static Map<String, String> item(String name, long price, long count) {
		return map("goodsName", name, "settlementPrice", String.valueOf(price), "goodsPrice", String.valueOf(price), "goodsNum", String.valueOf(count));
	}

	static String newOrderId() {
		// nanoTime zero-padded to 20 characters.
		return String.format("%020d", System.nanoTime()).substring(0, 20);
	}

	// ---- paging: pageNo from the request (1-based), PAGE items a page ----

	static <T> List<T> page(List<T> list, String xml, String tag) {
		// The page number comes from the named tag, and a missing or 0 value gives the first page;
		// subList returns a view, which callers only read.
		int from = (int) Math.max(0, (num(v(xml, tag)) - 1) * PAGE);
		return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + PAGE));
	}

	static boolean more(List<?> list, String xml, String tag) {
		// True when items lie beyond this page, e.g. PAGE 10 and 25 items: page 2 gives 20 < 25,
		// true, and page 3 gives false.
		return Math.max(1, num(v(xml, tag))) * PAGE < list.size();
	}

	static String isPage(List<?> list, String xml, String tag) {
		return t("isPage", more(list, xml, tag) ? 1 : 0);
	}

	// ---- XML in and out ----

	/** Text of the first <name> element of the request (entities and CDATA undone); "" when missing or "null". */
	static String v(String xml, String name) {
		// A regular expression finds the first, shortest element with exactly that name; an
		// opening tag that carries attributes does not match.
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		if (!m.find()) return "";
		String s = m.group(1);
		// CDATA markers are stripped with no entity decoding; otherwise entities are decoded with
		// &amp; last, so &amp;lt; becomes &lt; rather than <.
		s = s.contains("<![CDATA[") ? s.replaceAll("<!\\[CDATA\\[|\\]\\]>", "")
				: s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
		return "null".equals(s.trim()) ? "" : s.trim();
	}

	static String ok(Object body) {
		return resp(true, "0", "", String.valueOf(body));
	}

	static String fail(String code, String msg) {
		return resp(false, code, msg, "");
	}

	static String resp(boolean success, String code, String msg, String body) {
		// Every reply shares this header; isSuccess is true or false as text and dealTime is the
		// local time.
		return "<response><result>" + t("isSuccess", success) + t("errorCode", code) + t("errorMsg", msg) + t("dealTime", now()) + "</result><body>" + body
				+ "</body></response>";
	}

	static String t(String name, Object value) {
		// null is written as an empty element.
		return "<" + name + ">" + esc(value == null ? "" : String.valueOf(value)) + "</" + name + ">";
	}

	static String rec(String tag, Map<String, String> m) {
		// Writes every field of a record in its insertion order.
		return "<" + tag + ">" + fs(m, m.keySet().toArray(new String[0])) + "</" + tag + ">";
	}

	/** The named fields of a seed element (attribute, else child element text) or of a record. */
	static String fs(Object from, String... names) {
		StringBuilder b = new StringBuilder();
		// Elements are read through s() and records through get; a missing name becomes an empty
		// tag.
		for (String n : names) b.append(t(n, from instanceof Element ? s((Element) from, n) : ((Map<?, ?>) from).get(n)));
		return b.toString();
	}

	static String s(Element e, String name) {
		// An attribute wins over a child element of the same name; only direct children are
		// searched.
		if (e.hasAttribute(name)) return e.getAttribute(name);
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (name.equals(n.getNodeName())) return n.getTextContent().trim();
		return "";
	}

	static String esc(String s) {
		// & is replaced first so the entities added after it are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			// Missing or bad numbers count as 0, which many checks above rely on.
			return 0;
		}
	}

	static String yuan(long cents) {
		// Cents to yuan with two decimals and a point, e.g. 12345 gives 123.45.
		return String.format(Locale.US, "%.2f", cents / 100.0);
	}

	static String now() {
		// Local server time, used for every timestamp field.
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		// null values become empty strings, so equals calls on record fields never see null.
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	static Map<String, String> attrs(Element e) {
		Map<String, String> m = new LinkedHashMap<>();
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++) m.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
		return m;
	}

	/** Element descendants of parent with this tag, in document order. */
	static List<Element> all(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		org.w3c.dom.NodeList nl = parent.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) list.add((Element) nl.item(i));
		return list;
	}

	static Element load() {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// A DOCTYPE in the seed makes parsing fail.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false); // read by many server threads at once
			// The path is relative, so the working directory must hold stubs/.
			return f.newDocumentBuilder().parse(new File("stubs/server/stub/shop.xml")).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read stubs/server/stub/shop.xml", e);
		}
	}
}
