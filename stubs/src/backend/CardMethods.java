/*
 * The backend stand-in's member cards, messages and beacons.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CardMethods {

	/** Each member's messages: a copy of the seed's, taken on the member's first call. */
	private final Map<String, List<Map<String, Object>>> messages = new HashMap<>();

	static void register(Backend b) {
		CardMethods c = new CardMethods();
		b.on("getMemberCards", c::getMemberCards);
		b.on("getMemberCard", c::getMemberCard);
		b.on("getCardStores", CardMethods::getCardStores);
		b.on("getMessages", c::getMessages);
		b.on("setReadToMessage", c::setReadToMessage);
		b.on("getBeacon", CardMethods::getBeacon);
	}

	private List<Map<String, Object>> cards(Backend.Request req) {
		return req.member().memberCards;
	}

	private List<Map<String, Object>> messages(Backend.Request req) {
		return messages.computeIfAbsent(req.member().memberID, k -> req.store.seed("messages"));
	}

	/** The list rows: memberCardID, cardName, cardLogo, memberCardNO and bg (the background, "0" to "3"). */
	private Map<String, Object> getMemberCards(Backend.Request req) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> card : cards(req)) {
			Map<String, Object> row = new LinkedHashMap<>();
			for (String k : new String[] { "memberCardID", "cardName", "cardLogo", "memberCardNO", "bg" })
				row.put(k, card.get(k));
			rows.add(row);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("memberCards", rows);
		return out;
	}

	/** One of the member's cards: the merchant's card (picture, text, ID) and the member's card number. */
	private Map<String, Object> getMemberCard(Backend.Request req) {
		String id = req.need("memberCardID", "请选择会员卡");
		for (Map<String, Object> card : cards(req)) {
			if (id.equals(card.get("memberCardID"))) {
				Map<String, Object> merchantCard = new LinkedHashMap<>();
				for (String k : new String[] { "merchantCardID", "cardBG", "cardDesc" })
					merchantCard.put(k, card.get(k));
				Map<String, Object> memberCard = new LinkedHashMap<>();
				memberCard.put("memberCardNO", card.get("memberCardNO"));
				Map<String, Object> out = new LinkedHashMap<>();
				out.put("merchantCard", merchantCard);
				out.put("memberCard", memberCard);
				return out;
			}
		}
		throw new Backend.Fail("1002", "会员卡不存在");
	}

	/** The stores where a merchant's card is taken. */
	private static Map<String, Object> getCardStores(Backend.Request req) {
		String id = req.need("merchantCardID", "请选择会员卡");
		List<Map<String, Object>> stores = req.store.seed("stores");
		stores.removeIf(s -> !id.equals(s.get("merchantCardID")));
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("stores", stores);
		return out;
	}

	/** A page of the member's messages, newest first. */
	private Map<String, Object> getMessages(Backend.Request req) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("messages", req.page(messages(req)));
		return out;
	}

	private Map<String, Object> setReadToMessage(Backend.Request req) {
		String id = req.need("messageID", "请选择消息");
		for (Map<String, Object> m : messages(req)) {
			if (id.equals(m.get("messageID"))) {
				m.put("isRead", "YES");
				return null;
			}
		}
		throw new Backend.Fail("1002", "消息不存在");
	}

	/** What a beacon (major, minor) stands for: a merchant or a product; "7102" when none is placed there. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> getBeacon(Backend.Request req) {
		String major = req.need("major", "缺少major"), minor = req.need("minor", "缺少minor");
		List<Map<String, Object>> beacons = req.store.seed("beacons");
		for (Map<String, Object> beacon : beacons) {
			if (major.equals(beacon.get("major")) && minor.equals(beacon.get("minor"))) {
				Object product = beacon.get("product");
				if (product != null) {
					Map<String, Object> p = (Map<String, Object>) product;
					p.put("productPrice", ((Number) p.get("productPrice")).longValue());
				}
				return beacon;
			}
		}
		throw new Backend.Fail("7102", "附近没有商家");
	}
}
