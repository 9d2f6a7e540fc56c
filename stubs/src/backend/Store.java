/*
 * The backend stand-in's state, in memory: the seed data, members, their sessions and SMS codes,
 * and what each member holds across screens (balance, points, orders).
 */
package backend;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {

	/** A member's account and what the screens keep for it. */
	public static class Member {
		public String memberID;
		public String mobile;
		public String password;
		public String email;
		public String fullName;
		public String idCardNo;
		public String baosteelCardNo;
		public String paymentPassword;
		public String question1, answer1, question2, answer2;
		/** Cash balance in fen, and points. */
		public long cash;
		public long points;
		/** Orders of every type, newest first. */
		public final List<Map<String, Object>> orders = new ArrayList<>();
		/** Member cards the member holds: the seed's, and one per merchant followed (applyMemberCard). */
		public final List<Map<String, Object>> memberCards = new ArrayList<>();
	}

	/** The seed data file, every section by its name; "${server}" stands for this backend's address. */
	public final Map<String, Object> seed;
	/** This backend's base address, once started. */
	public String server = "";

	public final Map<String, Member> members = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	/** The SMS gateway's outbox: the latest code sent to each mobile. */
	public final Map<String, String> smsCodes = new HashMap<>();
	private final Random random = new Random();
	private int serial = 1000;

	public Store() {
		try (InputStream in = Store.class.getResourceAsStream("/backend-seed.json")) {
			seed = Backend.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
					new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
		} catch (Exception e) {
			throw new IllegalStateException("backend-seed.json", e);
		}
	}

	/** A seed section, with "${server}" in its texts replaced by this backend's address. */
	@SuppressWarnings("unchecked")
	public <T> T seed(String section) {
		Object value = seed.get(section);
		return value == null ? null : (T) Backend.GSON.fromJson(
				Backend.GSON.toJson(value).replace("${server}", server), value.getClass());
	}

	/** A new ID, unique in this backend. */
	public synchronized String nextID() {
		return String.valueOf(++serial);
	}

	public String newSession(Member m) {
		String id = "S" + Long.toHexString(random.nextLong());
		sessions.put(id, m.memberID);
		return id;
	}

	public Member bySession(String sessionID) {
		String memberID = sessionID == null ? null : sessions.get(sessionID);
		return memberID == null ? null : members.get(memberID);
	}

	/** A new member with this mobile and login password. */
	public Member addMember(String mobile, String password) {
		Member m = new Member();
		m.memberID = "M" + nextID();
		m.mobile = mobile;
		m.password = password;
		List<Map<String, Object>> cards = seed("memberCards");
		if (cards != null)
			m.memberCards.addAll(cards);
		members.put(m.memberID, m);
		return m;
	}

	/**
	 * A new unpaid order of the member, listed first in the bills: orderID, orderNo, orderType,
	 * orderDesc, amount (fen), createAt (ms), orderStatus "00" and its text. Callers add the rest.
	 */
	public Map<String, Object> newOrder(Member m, String orderType, String orderDesc, long amount) {
		Map<String, Object> o = new LinkedHashMap<>();
		String id = nextID();
		o.put("orderID", id);
		o.put("orderNo", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + id);
		o.put("orderType", orderType);
		o.put("orderDesc", orderDesc);
		o.put("amount", amount);
		o.put("createAt", System.currentTimeMillis());
		o.put("orderStatus", "00");
		o.put("orderStatusDesc", "待付款");
		m.orders.add(0, o);
		return o;
	}

	/** The member's order by its orderID or orderNo, or null. */
	public Map<String, Object> order(Member m, String idOrNo) {
		for (Map<String, Object> o : m.orders)
			if (o.get("orderID").equals(idOrNo) || o.get("orderNo").equals(idOrNo))
				return o;
		return null;
	}

	/** Marks an order paid. */
	public void paid(Map<String, Object> order, String payMethod, String payMethodName) {
		order.put("orderStatus", "10");
		order.put("orderStatusDesc", "已付款");
		order.put("payMethod", payMethod);
		order.put("payMethodName", payMethodName);
	}

	public Member byMobile(String mobile) {
		for (Member m : members.values())
			if (m.mobile.equals(mobile))
				return m;
		return null;
	}

	/** Text of a JSON value: whole numbers without ".0", null stays null. */
	public static String text(Object v) {
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v))
			return String.valueOf(((Double) v).longValue());
		return v == null ? null : v.toString();
	}
}
