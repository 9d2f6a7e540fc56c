/*
 * The backend stand-in's quick-pay bank cards, agent coupons, shares and the social-security card.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Fail;
import backend.Backend.Request;

class ServiceMethods {

	/** Each member's quick-pay bank cards (seed "aspayCards" by mobile at first use), by memberID. */
	private final Map<String, List<Map<String, Object>>> bankCards = new HashMap<>();
	/** When a coupon share last gained points, by couponshareID. */
	private final Map<String, Long> gainedAt = new HashMap<>();
	/** The ID number of the social-security card each member has enabled, by memberID. */
	private final Map<String, String> sciCards = new HashMap<>();

	static void register(Backend b) {
		ServiceMethods s = new ServiceMethods();
		b.on("getAspayConfig", s::getAspayConfig);
		b.on("getBankCards", s::getBankCards);
		b.on("openAspay", s::openAspay);
		b.on("changeAspayLimit", s::changeAspayLimit);
		b.on("changeBankCardStatus", s::changeBankCardStatus);
		b.on("removeBankCard", s::removeBankCard);
		b.on("getAgentCoupons", s::getAgentCoupons);
		b.on("getCoupon", s::getCoupon);
		b.on("getAgentIncome", s::getAgentIncome);
		b.on("gainPointsByShareCoupon", s::gainPointsByShareCoupon);
		b.on("enableCSICard", s::enableCSICard);
		b.on("getCSIBalance", req -> one("zhye", s.sci(req).get("zhye")));
		b.on("getCSIBills", req -> one("bills", s.sci(req).get("bills")));
		b.on("getCSIProfile", s::getCSIProfile);
	}

	private static Map<String, Object> one(String key, Object value) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put(key, value);
		return out;
	}

	private static int num(Object v) {
		return ((Number) v).intValue();
	}

	// ---- quick pay

	/** The banner, text ad, links and the highest limits (yuan) a card may have. */
	private Map<String, Object> getAspayConfig(Request req) {
		Map<String, Object> c = req.store.seed("aspay");
		c.remove("bins");
		for (String k : new String[] { "singleLimit", "dailyLimit", "monthlyLimit" })
			c.put(k, num(c.get(k)));
		return c;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> cards(Request req) {
		Store.Member m = req.member();
		List<Map<String, Object>> cards = bankCards.get(m.memberID);
		if (cards == null) {
			cards = new ArrayList<>();
			Map<String, Object> seeded = req.store.seed("aspayCards");
			if (seeded.get(m.mobile) != null)
				for (Map<String, Object> s : (List<Map<String, Object>>) seeded.get(m.mobile)) {
					Map<String, Object> c = newCard(req.store, (String) s.get("bankCardNo"));
					c.put("fullName", s.get("fullName"));
					c.put("idCardNo", s.get("idCardNo"));
					c.put("aspayStatus", s.get("aspayStatus"));
					for (String k : new String[] { "singleLimit", "dailyLimit", "monthlyLimit" })
						c.put(k, num(s.get(k)));
					cards.add(c);
				}
			bankCards.put(m.memberID, cards);
		}
		return cards;
	}

	/** A card of this number, its bank known by the first six digits. */
	private static Map<String, Object> newCard(Store store, String bankCardNo) {
		Map<String, Object> bins = store.seed("aspay");
		List<?> bank = (List<?>) ((Map<?, ?>) bins.get("bins")).get(bankCardNo.substring(0, 6));
		if (bank == null)
			throw new Fail("1004", "暂不支持该银行的银行卡");
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("bankCardID", store.nextID());
		c.put("type", "1");
		c.put("bankCardNo", bankCardNo);
		c.put("shortBankCardNo", "**** " + bankCardNo.substring(bankCardNo.length() - 4));
		c.put("bankCode", bank.get(0));
		c.put("bankName", bank.get(1));
		return c;
	}

	/** The member's card of the request's bankCardID. */
	private Map<String, Object> card(Request req) {
		String id = req.need("bankCardID", "请选择银行卡");
		for (Map<String, Object> c : cards(req))
			if (id.equals(c.get("bankCardID")))
				return c;
		throw new Fail("1002", "银行卡不存在");
	}

	/** The request's three limits (yuan): 1 <= single <= daily <= monthly, each within its cap. */
	private static int[] limits(Request req) {
		Map<String, Object> caps = req.store.seed("aspay");
		int[] l = new int[3];
		String[] keys = { "singleLimit", "dailyLimit", "monthlyLimit" };
		for (int i = 0; i < 3; i++) {
			try {
				l[i] = Integer.parseInt(req.need(keys[i], "请输入限额"));
			} catch (NumberFormatException e) {
				throw new Fail("1001", "限额须为整数");
			}
			if (l[i] < (i == 0 ? 1 : l[i - 1]) || l[i] > num(caps.get(keys[i])))
				throw new Fail("1001", "限额须满足：1≤单笔≤日限额≤月限额，且不超过上限");
		}
		return l;
	}

	private static void setLimits(Map<String, Object> card, int[] l) {
		card.put("singleLimit", l[0]);
		card.put("dailyLimit", l[1]);
		card.put("monthlyLimit", l[2]);
	}

	/** The member's cards of the asked type ("1": quick pay), with their status texts. */
	private Map<String, Object> getBankCards(Request req) {
		String type = req.str("type");
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> c : cards(req)) {
			if (type != null && !type.equals(c.get("type")))
				continue;
			Map<String, Object> row = new LinkedHashMap<>(c);
			Object status = c.get("aspayStatus");
			row.put("aspayStatusDesc", "00".equals(status) ? "已开通" : "01".equals(status) ? "已关闭" : "待验证");
			row.put("statusDetail", "00".equals(status)
					? "单笔" + c.get("singleLimit") + "元，日限额" + c.get("dailyLimit") + "元，月限额" + c.get("monthlyLimit") + "元"
					: "01".equals(status) ? "快捷支付已关闭" : "请通过银联支付完成银行卡验证");
			rows.add(row);
		}
		return one("bankCards", rows);
	}

	/**
	 * Opens quick pay for a card, or verifies again a card that is not verified yet: the card waits
	 * for verification ("02") by a UnionPay payment of the returned tn.
	 */
	private Map<String, Object> openAspay(Request req) {
		List<Map<String, Object>> cards = cards(req);
		String fullName = req.need("fullName", "请输入真实姓名");
		String idCardNo = req.need("idCardNo", "请输入身份证号码");
		String no = req.need("bankCardNo", "请输入银行卡号");
		if (!idCardNo.matches("\\d{17}[\\dX]"))
			throw new Fail("1001", "身份证号码格式不正确");
		if (!no.matches("\\d{16,19}"))
			throw new Fail("1001", "银行卡号格式不正确");
		int[] l = limits(req);
		Map<String, Object> card = null;
		for (Map<String, Object> c : cards)
			if (no.equals(c.get("bankCardNo")))
				card = c;
		if (card == null) {
			card = newCard(req.store, no);
			cards.add(card);
		} else if (!"02".equals(card.get("aspayStatus"))) {
			throw new Fail("1003", "该银行卡已开通快捷支付");
		}
		card.put("fullName", fullName);
		card.put("idCardNo", idCardNo);
		card.put("aspayStatus", "02");
		setLimits(card, l);
		Map<String, Object> out = one("tn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%07d", Integer.parseInt(req.store.nextID())));
		out.put("payTips", "开通快捷支付需通过银联支付0.01元验证银行卡，验证后即可使用");
		return out;
	}

	private Map<String, Object> changeAspayLimit(Request req) {
		Map<String, Object> card = card(req);
		setLimits(card, limits(req));
		return null;
	}

	/** Opens ("00") or closes ("01") quick pay of a verified card. */
	private Map<String, Object> changeBankCardStatus(Request req) {
		Map<String, Object> card = card(req);
		String status = req.need("aspayStatus", "请选择赏付状态");
		if (!status.equals("00") && !status.equals("01"))
			throw new Fail("1001", "赏付状态不正确");
		if ("02".equals(card.get("aspayStatus")))
			throw new Fail("1005", "银行卡尚未验证，请先完成验证");
		card.put("aspayStatus", status);
		return null;
	}

	private Map<String, Object> removeBankCard(Request req) {
		cards(req).remove(card(req));
		return null;
	}

	// ---- agent coupons

	/** The coupons an agent shares, each with the member's own couponshareID. */
	private static List<Map<String, Object>> coupons(Request req) {
		Store.Member m = req.member();
		List<Map<String, Object>> rows = req.store.seed("coupons");
		for (Map<String, Object> c : rows)
			c.put("couponshareID", c.get("couponID") + "-" + m.memberID);
		return rows;
	}

	private Map<String, Object> getAgentCoupons(Request req) {
		List<Map<String, Object>> rows = coupons(req);
		for (Map<String, Object> c : rows)
			c.remove("sharePoints");
		return one("coupons", req.page(rows));
	}

	private Map<String, Object> getCoupon(Request req) {
		String id = req.need("couponID", "请选择礼券");
		for (Map<String, Object> c : coupons(req))
			if (id.equals(c.get("couponID"))) {
				c.remove("sharePoints");
				return one("coupon", c);
			}
		throw new Fail("1002", "礼券不存在");
	}

	private static long startOfDay(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return c.getTimeInMillis();
	}

	/** Total and yesterday's commission (fen): the member's income bills, orders of type 120. */
	private Map<String, Object> getAgentIncome(Request req) {
		long total = 0, yesterday = 0;
		for (Map<String, Object> o : req.member().orders) {
			if (!"120".equals(o.get("orderType")))
				continue;
			long amount = ((Number) o.get("amount")).longValue(), at = ((Number) o.get("createAt")).longValue();
			total += amount;
			if (at >= startOfDay(1) && at < startOfDay(0))
				yesterday += amount;
		}
		Map<String, Object> out = one("totalIncome", total);
		out.put("yesterdayIncome", yesterday);
		return out;
	}

	/** A shared coupon gains its points once a day; later shares that day gain nothing. */
	private Map<String, Object> gainPointsByShareCoupon(Request req) {
		String id = req.need("couponshareID", "缺少分享记录");
		Store.Member m = req.member();
		for (Map<String, Object> c : coupons(req)) {
			if (!id.equals(c.get("couponshareID")))
				continue;
			if (!"00".equals(c.get("status")))
				throw new Fail("1003", "该礼券已停止分享");
			Long last = gainedAt.get(id);
			if (last != null && last >= startOfDay(0))
				return null;
			gainedAt.put(id, System.currentTimeMillis());
			int gain = num(c.get("sharePoints"));
			m.points += gain;
			Map<String, Object> out = one("gainPoints", gain);
			out.put("myPoints", m.points);
			return out;
		}
		throw new Fail("1002", "分享记录不存在");
	}

	// ---- social-security card

	@SuppressWarnings("unchecked")
	private static Map<String, Object> sciCard(Request req, String sfz) {
		for (Map<String, Object> c : (List<Map<String, Object>>) req.store.seed("sciCards"))
			if (sfz.equals(c.get("sfz")))
				return c;
		return null;
	}

	/** Enables the card of this ID number when yhzh is the last four digits of its bank account. */
	private Map<String, Object> enableCSICard(Request req) {
		Store.Member m = req.member();
		String sfz = req.need("sfz", "请输入身份证号码").toUpperCase();
		String yhzh = req.need("yhzh", "请输入金融卡号后四位");
		if (!sfz.matches("\\d{17}[\\dX]"))
			throw new Fail("C002", "身份证号码格式不正确");
		if (!yhzh.matches("\\d{4}"))
			throw new Fail("C003", "金融卡号后四位应为四位数字");
		Map<String, Object> card = sciCard(req, sfz);
		if (card == null)
			throw new Fail("C004", "未找到该身份证号码的社保卡");
		if (!((String) card.get("yhzh")).endsWith(yhzh))
			throw new Fail("C005", "金融卡号后四位不正确");
		sciCards.put(m.memberID, sfz);
		return null;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getCSIProfile(Request req) {
		return (Map<String, Object>) sci(req).get("profile");
	}

	/** The member's enabled card, or C001. */
	private Map<String, Object> sci(Request req) {
		String sfz = sciCards.get(req.member().memberID);
		if (sfz == null)
			throw new Fail("C001", "社保卡尚未激活，请先激活");
		return sciCard(req, sfz);
	}
}
