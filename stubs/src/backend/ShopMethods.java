/*
 * The backend stand-in's shopping methods: merchants, products, cart, orders, addresses.
 * Merchants and products come from the seed; each member's cart and delivery addresses are kept
 * here, orders in Store.Member.orders (with the other areas' orders), member cards in
 * Store.Member.memberCards. Prices and amounts are fen.
 */
package backend;

import backend.Backend.Fail;
import backend.Backend.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShopMethods {

	/** Order states that can still be paid. */
	private static final List<String> PAYABLE = Arrays.asList("00", "401", "501", "901");

	/** Each member's cart by memberID: merchant carts {merchantID, merchantName, items}. */
	private final Map<String, List<Map<String, Object>>> carts = new HashMap<>();
	/** Each member's delivery addresses by memberID. */
	private final Map<String, List<Map<String, Object>>> addresses = new HashMap<>();

	static void register(Backend b) {
		ShopMethods s = new ShopMethods();
		b.on("getMerchants", s::getMerchants);
		b.on("getMerchant", s::getMerchant);
		b.on("applyMemberCard", s::applyMemberCard);
		b.on("getProducts", s::getProducts);
		b.on("getProduct", s::getProduct);
		b.on("addCart", s::addCart);
		b.on("getCart", s::getCart);
		b.on("saveCart", s::saveCart);
		b.on("cart2Order", s::cart2Order);
		b.on("createOrder", s::createOrder);
		b.on("getOrders", s::getOrders);
		b.on("getOrder", s::getOrder);
		b.on("getUnionPayTN", s::getUnionPayTN);
		b.on("getDefaultAddress", s::getDefaultAddress);
		b.on("getDeliveryAddresses", s::getDeliveryAddresses);
		b.on("addDeliveryAddress", s::addDeliveryAddress);
		b.on("updateDeliveryAddress", s::updateDeliveryAddress);
		b.on("setDefaultDeliveryAddress", s::setDefaultDeliveryAddress);
		b.on("removeDeliveryAddress", s::removeDeliveryAddress);
	}

	// merchants and products

	/** A page of merchants, those whose name or description holds the keyword if one is given. */
	private Map<String, Object> getMerchants(Request req) {
		String keyword = req.str("keyword");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> m : req.store.<List<Map<String, Object>>>seed("merchants"))
			if (keyword == null || (m.get("merchantName") + " " + m.get("description")).contains(keyword.trim()))
				found.add(m);
		return out("merchants", req.page(found));
	}

	private Map<String, Object> getMerchant(Request req) {
		Map<String, Object> m = merchant(req);
		Map<String, Object> out = out("merchant", m);
		out.put("merchantName", m.get("merchantName"));
		return out;
	}

	/** Following a merchant: the member gets its member card, once. */
	private Map<String, Object> applyMemberCard(Request req) {
		Store.Member member = req.member();
		Map<String, Object> m = merchant(req);
		if (find(member.memberCards, "merchantID", m.get("merchantID")) != null)
			throw new Fail("3002", "您已关注该商家，会员卡已在卡包中");
		String id = req.store.nextID();
		Map<String, Object> card = new LinkedHashMap<>();
		card.put("memberCardID", id);
		card.put("merchantID", m.get("merchantID"));
		card.put("merchantName", m.get("merchantName"));
		card.put("memberCardNO", m.get("merchantID") + String.format("%08d", Long.parseLong(id)));
		card.put("merchantCardID", "MC" + m.get("merchantID"));
		card.put("cardName", m.get("merchantName") + "会员卡");
		card.put("cardLogo", m.get("logoFileName"));
		card.put("bg", "1");
		card.put("cardBG", m.get("wallPaperFileName"));
		card.put("cardDesc", m.get("description"));
		member.memberCards.add(card);
		return null;
	}

	private Map<String, Object> getProducts(Request req) {
		String keyword = req.str("keyword");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> p : products(req))
			if (keyword == null || String.valueOf(p.get("productName")).contains(keyword.trim()))
				found.add(p);
		return out("products", req.page(found));
	}

	private Map<String, Object> getProduct(Request req) {
		return out("product", product(req, req.need("productID", "缺少商品编号")));
	}

	// cart

	/** Adds a quantity of a product to the member's cart; price and names are the product's own. */
	private Map<String, Object> addCart(Request req) {
		Map<String, Object> item = map(req.map.get("item"));
		add(cart(req.member()), product(req, Store.text(item.get("productID"))), quantity(item.get("quantity")));
		return null;
	}

	/** The member's cart, nothing selected yet; an empty cart is "5100". */
	private Map<String, Object> getCart(Request req) {
		Store.Member member = req.member();
		List<Map<String, Object>> shown = new ArrayList<>();
		for (Map<String, Object> mc : cart(member))
			shown.add(merchantOrder(mc));
		if (shown.isEmpty())
			throw new Fail("5100", "购物车还是空的");
		Map<String, Object> cart = new LinkedHashMap<>();
		cart.put("memberID", member.memberID);
		cart.put("merchantCarts", shown);
		return out("cart", cart);
	}

	/** Replaces the member's cart by the items and quantities sent. */
	private Map<String, Object> saveCart(Request req) {
		Store.Member member = req.member();
		List<Map<String, Object>> saved = new ArrayList<>();
		for (Object mc : list(map(req.map.get("cart")).get("merchantCarts")))
			for (Object item : list(map(mc).get("items")))
				add(saved, product(req, Store.text(map(item).get("productID"))), quantity(map(item).get("quantity")));
		carts.put(member.memberID, saved);
		return null;
	}

	/** The order the selected items of the sent cart make, by merchant. */
	private Map<String, Object> cart2Order(Request req) {
		req.member();
		List<Map<String, Object>> chosen = new ArrayList<>();
		String first = null;
		int kinds = 0;
		for (Object mc : list(map(req.map.get("cart")).get("merchantCarts")))
			for (Object o : list(map(mc).get("items"))) {
				Map<String, Object> item = map(o);
				if (!"YES".equals(item.get("isSelected")))
					continue;
				Map<String, Object> p = product(req, Store.text(item.get("productID")));
				add(chosen, p, quantity(item.get("quantity")));
				if (first == null)
					first = (String) p.get("productName");
				kinds++;
			}
		if (chosen.isEmpty())
			throw new Fail("5101", "请选择需要购买的商品");
		List<Map<String, Object>> merchantOrders = new ArrayList<>();
		for (Map<String, Object> mc : chosen)
			merchantOrders.add(merchantOrder(mc));
		Map<String, Object> order = new LinkedHashMap<>();
		order.put("orderDesc", kinds > 1 ? first + "等" : first);
		order.put("merchantOrders", merchantOrders);
		return out("order", order);
	}

	// orders

	/**
	 * A shopping order (type "00") from the items sent, priced here; the amount sent must match.
	 * The ordered products leave the cart.
	 */
	private Map<String, Object> createOrder(Request req) {
		Store.Member member = req.member();
		Map<String, Object> sent = map(req.map.get("order"));
		Map<String, Object> to = map(sent.get("address"));
		for (String k : new String[] { "receiver", "mobile", "address" })
			if (Store.text(to.get(k)) == null || Store.text(to.get(k)).trim().isEmpty())
				throw new Fail("5201", "请填写送货信息");
		List<Map<String, Object>> groups = new ArrayList<>();
		Map<Object, Object> messages = new HashMap<>();
		for (Object mo : list(sent.get("merchantOrders"))) {
			messages.put(map(mo).get("merchantID"), map(mo).get("message"));
			for (Object item : list(map(mo).get("items")))
				add(groups, product(req, Store.text(map(item).get("productID"))), quantity(map(item).get("quantity")));
		}
		if (groups.isEmpty())
			throw new Fail("5101", "请选择需要购买的商品");
		List<Map<String, Object>> merchantOrders = new ArrayList<>();
		long amount = 0;
		int count = 0;
		for (Map<String, Object> mc : groups) {
			Map<String, Object> mo = merchantOrder(mc);
			Object message = messages.get(mc.get("merchantID"));
			mo.put("message", message == null ? "" : message.toString());
			merchantOrders.add(mo);
			amount += (Long) mo.get("total");
			count += (Integer) mo.get("quantity");
		}
		if (fen(sent.get("amount")) != amount)
			throw new Fail("5202", "订单金额有误，请重新下单");
		Map<String, Object> address = new LinkedHashMap<>();
		for (String k : new String[] { "receiver", "mobile", "district", "address" })
			address.put(k, Store.text(to.get(k)) == null ? "" : Store.text(to.get(k)));
		Map<String, Object> order = req.store.newOrder(member, "00", Store.text(sent.get("orderDesc")), amount);
		order.put("quantity", count);
		order.put("address", address);
		order.put("merchantOrders", merchantOrders);
		for (Map<String, Object> mo : merchantOrders)
			for (Map<String, Object> item : rows(mo.get("items")))
				for (Map<String, Object> mc : cart(member))
					rows(mc.get("items")).removeIf(i -> i.get("productID").equals(item.get("productID")));
		cart(member).removeIf(mc -> rows(mc.get("items")).isEmpty());
		return out("orderNo", order.get("orderNo"));
	}

	/** A page of the member's orders of every type, or of the types given ("40,41"). */
	private Map<String, Object> getOrders(Request req) {
		Store.Member member = req.member();
		String type = req.str("orderType");
		List<String> types = type == null || type.isEmpty() ? null : Arrays.asList(type.split(","));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> o : member.orders)
			if (types == null || types.contains(o.get("orderType"))) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (String k : new String[] { "orderID", "orderNo", "orderType", "orderDesc", "createAt", "amount", "orderStatusDesc" })
					row.put(k, o.get(k));
				rows.add(row);
			}
		return out("orders", req.page(rows));
	}

	/** One order of the member with every field it holds. */
	private Map<String, Object> getOrder(Request req) {
		return out("order", order(req, req.need("orderID", "缺少订单编号")));
	}

	/** A UnionPay transaction number for an unpaid order; the order keeps it. */
	private Map<String, Object> getUnionPayTN(Request req) {
		Map<String, Object> order = order(req, req.need("orderNo", "缺少订单号"));
		if (!PAYABLE.contains(order.get("orderStatus")))
			throw new Fail("5301", "该订单无需支付");
		String tn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%07d", Long.parseLong(req.store.nextID()));
		order.put("unionTn", tn);
		return out("tn", tn);
	}

	// delivery addresses

	private Map<String, Object> getDefaultAddress(Request req) {
		Map<String, Object> a = find(addresses(req.member()), "isDefault", "YES");
		if (a == null)
			throw new Fail("5200", "您还没有收货地址，请添加");
		return out("address", a);
	}

	private Map<String, Object> getDeliveryAddresses(Request req) {
		return out("addresses", addresses(req.member()));
	}

	/** A new address; the first one is the default. */
	private Map<String, Object> addDeliveryAddress(Request req) {
		List<Map<String, Object>> list = addresses(req.member());
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("addressID", req.store.nextID());
		fill(req, a);
		a.put("isDefault", list.isEmpty() ? "YES" : "NO");
		list.add(a);
		return null;
	}

	private Map<String, Object> updateDeliveryAddress(Request req) {
		fill(req, address(req));
		return null;
	}

	private Map<String, Object> setDefaultDeliveryAddress(Request req) {
		Map<String, Object> a = address(req);
		List<Map<String, Object>> list = addresses(req.member());
		for (Map<String, Object> x : list)
			x.put("isDefault", x == a ? "YES" : "NO");
		return out("addresses", list);
	}

	/** Removes an address; when it was the default, the first one left becomes the default. */
	private Map<String, Object> removeDeliveryAddress(Request req) {
		Map<String, Object> a = address(req);
		List<Map<String, Object>> list = addresses(req.member());
		list.remove(a);
		if ("YES".equals(a.get("isDefault")) && !list.isEmpty())
			list.get(0).put("isDefault", "YES");
		return null;
	}

	private static void fill(Request req, Map<String, Object> a) {
		a.put("receiver", req.need("receiver", "请输入收货人姓名"));
		String mobile = req.need("mobile", "请输入手机号码");
		if (!mobile.matches("1\\d{10}"))
			throw new Fail("1003", "手机号码格式不对");
		a.put("mobile", mobile);
		a.put("district", req.need("district", "请输入省市区"));
		a.put("address", req.need("address", "请输入详细地址"));
		a.put("postcode", req.str("postcode") == null ? "" : req.str("postcode").trim());
	}

	// lookups

	private List<Map<String, Object>> cart(Store.Member m) {
		return carts.computeIfAbsent(m.memberID, k -> new ArrayList<>());
	}

	private List<Map<String, Object>> addresses(Store.Member m) {
		return addresses.computeIfAbsent(m.memberID, k -> new ArrayList<>());
	}

	private Map<String, Object> address(Request req) {
		Map<String, Object> a = find(addresses(req.member()), "addressID", req.need("addressID", "缺少地址编号"));
		if (a == null)
			throw new Fail("5203", "收货地址不存在");
		return a;
	}

	private static Map<String, Object> order(Request req, String idOrNo) {
		Map<String, Object> o = req.store.order(req.member(), idOrNo);
		if (o == null)
			throw new Fail("5300", "账单不存在");
		return o;
	}

	private static Map<String, Object> merchant(Request req) {
		Map<String, Object> m = find(req.store.seed("merchants"), "merchantID", req.need("merchantID", "缺少商家编号"));
		if (m == null)
			throw new Fail("3001", "商家不存在");
		return m;
	}

	/** The seed's products, prices as whole fen. */
	private static List<Map<String, Object>> products(Request req) {
		List<Map<String, Object>> all = req.store.seed("products");
		for (Map<String, Object> p : all)
			p.put("productPrice", fen(p.get("productPrice")));
		return all;
	}

	private static Map<String, Object> product(Request req, String productID) {
		Map<String, Object> p = find(products(req), "productID", productID);
		if (p == null)
			throw new Fail("3101", "商品不存在或已下架");
		return p;
	}

	/** Adds a quantity of a product to a list of merchant carts, in its merchant's cart. */
	private static void add(List<Map<String, Object>> carts, Map<String, Object> p, int quantity) {
		Map<String, Object> mc = find(carts, "merchantID", p.get("merchantID"));
		if (mc == null) {
			mc = new LinkedHashMap<>();
			mc.put("merchantID", p.get("merchantID"));
			mc.put("merchantName", p.get("merchantName"));
			mc.put("items", new ArrayList<Map<String, Object>>());
			carts.add(mc);
		}
		Map<String, Object> item = find(rows(mc.get("items")), "productID", p.get("productID"));
		if (item == null) {
			item = new LinkedHashMap<>();
			item.put("productID", p.get("productID"));
			item.put("productName", p.get("productName"));
			item.put("productImage", find(rows(p.get("productImages")), "isDefault", "YES").get("url"));
			item.put("productPrice", p.get("productPrice"));
			item.put("quantity", 0);
			item.put("attributes", new LinkedHashMap<String, Object>());
			rows(mc.get("items")).add(item);
		}
		item.put("quantity", (Integer) item.get("quantity") + quantity);
	}

	/** A merchant's part of a cart or order: its items with subtotals, unselected, and the totals. */
	private static Map<String, Object> merchantOrder(Map<String, Object> mc) {
		List<Map<String, Object>> items = new ArrayList<>();
		long subtotal = 0;
		int count = 0;
		for (Map<String, Object> item : rows(mc.get("items"))) {
			Map<String, Object> shown = new LinkedHashMap<>(item);
			long sum = (Long) item.get("productPrice") * (Integer) item.get("quantity");
			shown.put("subtotal", sum);
			shown.put("isSelected", "NO");
			items.add(shown);
			subtotal += sum;
			count += (Integer) item.get("quantity");
		}
		Map<String, Object> mo = new LinkedHashMap<>();
		mo.put("merchantID", mc.get("merchantID"));
		mo.put("merchantName", mc.get("merchantName"));
		mo.put("message", "");
		mo.put("subtotal", subtotal);
		mo.put("discount", 0L);
		mo.put("discountDesc", "");
		mo.put("total", subtotal);
		mo.put("quantity", count);
		mo.put("items", items);
		return mo;
	}

	private static int quantity(Object v) {
		long q = fen(v);
		if (q < 1 || q > 999)
			throw new Fail("3102", "商品数量有误");
		return (int) q;
	}

	/** A whole number sent or seeded (Gson gives Doubles). */
	private static long fen(Object v) {
		try {
			return Math.round(Double.parseDouble(Store.text(v)));
		} catch (RuntimeException e) {
			throw new Fail("1001", "数值有误");
		}
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
		for (Map<String, Object> row : rows)
			if (row.get(key) != null && row.get(key).equals(value))
				return row;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object v) {
		return v instanceof Map ? (Map<String, Object>) v : new HashMap<>();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object v) {
		return v instanceof List ? (List<Object>) v : new ArrayList<>();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Object v) {
		return (List<Map<String, Object>>) v;
	}

	private static Map<String, Object> out(String key, Object value) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put(key, value);
		return out;
	}
}
