/*
 * The backend stand-in's wallet methods: balance, withdrawals, Baosteel card, recharge, sunbi payment.
 * The Baosteel card system's cards are the seed section "baosteelCards"; what a member holds (cash,
 * points, orders) is in Store.Member.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WalletMethods {

	static void register(Backend b) {
		// the balance, as the my page and the cash screen read it
		b.on("getMemberBalance", req -> {
			Store.Member m = req.member();
			Map<String, Object> balance = new LinkedHashMap<>();
			balance.put("cash", m.cash);
			balance.put("points", m.points);
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("memberbalance", balance);
			return out;
		});
		b.on("getWithdrawBanks", req -> {
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("banks", req.store.seed("banks"));
			return out;
		});
		b.on("withdrawApply", WalletMethods::withdrawApply);
		b.on("getBaoSteelCardNo", WalletMethods::getBaoSteelCardNo);
		b.on("getBaosteelMonth", req -> {
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("months", String.join(",", months()));
			return out;
		});
		b.on("validateBaosteelCardNo", WalletMethods::validateBaosteelCardNo);
		b.on("createBaosteelOrder", WalletMethods::createBaosteelOrder);
		b.on("createRechargeOrder", WalletMethods::createRechargeOrder);
		b.on("payShangBiOrder", WalletMethods::payShangBiOrder);
	}

	/** Takes the money (fen) from the cash balance; the withdrawal is a bill of type 30. */
	private static Map<String, Object> withdrawApply(Backend.Request req) {
		Store.Member m = req.member();
		long money = fen(req.str("money"));
		if (money <= 0)
			throw new Backend.Fail("1001", "请输入正确的金额");
		if (money > m.cash)
			throw new Backend.Fail("2001", "可提现余额不足");
		String fullName = req.need("fullName", "请输入姓名");
		String desc;
		Map<String, Object> fields = new LinkedHashMap<>();
		if ("0".equals(req.str("type"))) {
			for (String k : new String[] { "bankName", "province", "city", "bankCardNo", "idCardNo" })
				fields.put(k, req.need(k, "请填写完整的银行卡信息"));
			String card = (String) fields.get("bankCardNo");
			desc = "提现到" + fields.get("bankName") + "(尾号" + card.substring(Math.max(0, card.length() - 4)) + ")";
		} else {
			fields.put("alipayAccount", req.need("alipayAccount", "请输入支付宝账号"));
			desc = "提现到支付宝" + fields.get("alipayAccount");
		}
		m.cash -= money;
		Map<String, Object> order = req.store.newOrder(m, "30", desc, money);
		order.put("fullName", fullName);
		order.putAll(fields);
		order.put("orderStatus", "10");
		order.put("orderStatusDesc", "已受理");
		return null;
	}

	/** The card of a holder's name and ID number; the member keeps them as their own. */
	private static Map<String, Object> getBaoSteelCardNo(Backend.Request req) {
		Store.Member m = req.member();
		String holder = req.need("cardHolder", "请输入姓名");
		String holderID = req.need("cardHolderID", "请输入身份证号码");
		for (Map<String, Object> card : cards(req))
			if (holder.equals(card.get("cardHolder")) && holderID.equalsIgnoreCase((String) card.get("cardHolderID"))) {
				m.fullName = holder;
				m.idCardNo = holderID;
				m.baosteelCardNo = (String) card.get("cardNo");
				Map<String, Object> out = new LinkedHashMap<>();
				out.put("cardHolder", holder);
				out.put("cardHolderID", holderID);
				out.put("cardNo", m.baosteelCardNo);
				return out;
			}
		throw new Backend.Fail("B101", "未找到该姓名和身份证号对应的宝钢卡");
	}

	/** rechargeType 0 recharges the card, 1 buys the month's rebate ticket at the card's price. */
	private static Map<String, Object> validateBaosteelCardNo(Backend.Request req) {
		Map<String, Object> card = card(req, req.str("persionID"));
		boolean ticket = "1".equals(req.str("rechargeType"));
		if (ticket && !months().contains(req.str("yearMonth")))
			throw new Backend.Fail("B104", "所选月份不可购买返点券");
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("cardHolder", card.get("cardHolder"));
		out.put("cardNo", card.get("cardNo"));
		if (ticket)
			out.put("ticketAmount", fen(Store.text(card.get("ticketAmount"))));
		return out;
	}

	/** An unpaid bill of type 40 (recharge) or 41 (rebate ticket) for the card. */
	private static Map<String, Object> createBaosteelOrder(Backend.Request req) {
		Store.Member m = req.member();
		Map<String, Object> card = card(req, req.str("cardNo"));
		boolean ticket = "1".equals(req.str("rechargeType"));
		String yearMonth = req.str("yearMonth");
		long amount;
		if (ticket) {
			if (!months().contains(yearMonth))
				throw new Backend.Fail("B104", "所选月份不可购买返点券");
			amount = fen(Store.text(card.get("ticketAmount")));
		} else {
			amount = fen(req.str("amount"));
			if (amount <= 0)
				throw new Backend.Fail("1001", "请输入正确的金额");
		}
		Map<String, Object> order = req.store.newOrder(m, ticket ? "41" : "40",
				ticket ? "宝钢返点券" + yearMonth : "宝钢卡充值", amount);
		Map<String, Object> bill = new LinkedHashMap<>();
		bill.put("cardNo", card.get("cardNo"));
		bill.put("cardHolder", card.get("cardHolder"));
		if (ticket)
			bill.put("yearMonth", yearMonth);
		order.put("cardRechargeBill", bill);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("orderNo", order.get("orderNo"));
		out.put("amount", amount);
		return out;
	}

	/** czType 1: the member card's sunbi recharge, an unpaid bill of type 50 with the card as merchant. */
	private static Map<String, Object> createRechargeOrder(Backend.Request req) {
		Store.Member m = req.member();
		if (!"1".equals(req.str("czType")))
			throw new Backend.Fail("1001", "不支持的充值类型");
		req.need("memberCardID", "请选择会员卡");
		String cardName = req.need("cardName", "请选择会员卡");
		long amount = fen(req.str("amount"));
		if (amount <= 0)
			throw new Backend.Fail("1001", "请输入正确的金额");
		Map<String, Object> order = req.store.newOrder(m, "50", cardName + "充值", amount);
		order.put("memberCardID", req.str("memberCardID"));
		order.put("merchantName", cardName);
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("orderNo", order.get("orderNo"));
		return out;
	}

	/** Pays an unpaid bill of type 50 from the cash balance, with the payment password. */
	private static Map<String, Object> payShangBiOrder(Backend.Request req) {
		Store.Member m = req.member();
		Map<String, Object> order = req.store.order(m, req.str("orderID"));
		if (order == null)
			order = req.store.order(m, req.str("orderNo"));
		if (order == null || !"50".equals(order.get("orderType")))
			throw new Backend.Fail("3001", "账单不存在");
		if (!"00".equals(order.get("orderStatus")))
			throw new Backend.Fail("3002", "该账单已支付");
		if (m.paymentPassword == null)
			throw new Backend.Fail("1003", "请先设置支付密码");
		if (!m.paymentPassword.equals(req.str("paymentPassword")))
			throw new Backend.Fail("1002", "支付密码错误");
		long amount = (Long) order.get("amount");
		if (amount > m.cash)
			throw new Backend.Fail("2001", "零钱余额不足");
		m.cash -= amount;
		req.store.paid(order, "cash", "零钱支付");
		return null;
	}

	/** The Baosteel cards of the seed. */
	private static List<Map<String, Object>> cards(Backend.Request req) {
		return req.store.seed("baosteelCards");
	}

	/** The card of this number, or B103 (the app then offers to look its number up again). */
	private static Map<String, Object> card(Backend.Request req, String cardNo) {
		for (Map<String, Object> card : cards(req))
			if (((String) card.get("cardNo")).equalsIgnoreCase(cardNo == null ? "" : cardNo.trim()))
				return card;
		throw new Backend.Fail("B103", "宝钢卡号无效，请核对卡号");
	}

	/** The months whose rebate tickets are on sale: this month and the next. */
	private static List<String> months() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
		Calendar c = Calendar.getInstance();
		String now = f.format(c.getTime());
		c.add(Calendar.MONTH, 1);
		return List.of(now, f.format(c.getTime()));
	}

	/** A whole amount in fen, 0 when missing or not a whole number. */
	private static long fen(String v) {
		try {
			return Long.parseLong(v);
		} catch (Exception e) {
			return 0;
		}
	}
}
