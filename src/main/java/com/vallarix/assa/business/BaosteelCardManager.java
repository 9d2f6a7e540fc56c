/*
 * Keeps card entries, each a map of "baosteelCardNo" and "fullName", as one JSON list under the
 * preference key "baosteelCardNos". Nothing is cached: getCards parses the stored string on every
 * call, and each write method reads that list, changes it and stores the whole list again.
 */
package com.vallarix.assa.business;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.Validate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class BaosteelCardManager
{
	private static BaosteelCardManager instance = null;

	/**
	 * 获取单例对象
	 * 
	 * @return
	 */
	public static BaosteelCardManager getInstance()
	{
		if (BaosteelCardManager.instance == null)
		{
			BaosteelCardManager.instance = new BaosteelCardManager();
		}
		return BaosteelCardManager.instance;
	}

	// 获得宝钢卡信息
	public ArrayList<HashMap<String, String>> getCards(Context ctx)
	{
		String strCards = SharePreferenceUtil.getString(ctx, "baosteelCardNos", false);
		// Null is returned both when nothing is stored and when parsing fails; on failure the key
		// is cleared, so later reads take the empty path.
		if (!Validate.isEmpty(strCards))
		{
			try
			{
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<HashMap<String, String>>>()
				{
				}.getType();

				return gson.fromJson(strCards, type);
			}
			catch (Exception ex)
			{
				SharePreferenceUtil.putString(ctx, "baosteelCardNos", null, false);
			}
		}

		return null;
	}

	public HashMap<String, String> getCardByCardNo(Context ctx, String cardNo)
	{
		ArrayList<HashMap<String, String>> cards = this.getCards(ctx);
		if (cards == null)
		{
			return null;
		}

		for (HashMap<String, String> hashMap : cards)
		{
			// The first match wins; cardNo must be non-null because equals is called on it.
			if (cardNo.equals(hashMap.get("baosteelCardNo")))
			{
				return hashMap;
			}
		}
		return null;
	}

	public void putCard(Context ctx, String baosteelCardNo, String fullName)
	{
		ArrayList<HashMap<String, String>> cards = this.getCards(ctx);

		if (cards == null)
		{
			cards = new ArrayList<HashMap<String, String>>();
		}

		HashMap<String, String> card = new HashMap<String, String>();
		card.put("baosteelCardNo", baosteelCardNo);
		card.put("fullName", fullName);

		// HashMap equality compares both keys, so the same card number with a different fullName
		// becomes a second entry, while an exact duplicate writes nothing.
		if (!cards.contains(card))
		{
			cards.add(card);
			SharePreferenceUtil.putString(ctx, "baosteelCardNos", new Gson().toJson(cards), false);
		}

	}

	public void removeCard(Context ctx, Object baosteelCard)
	{
		ArrayList<HashMap<String, String>> cards = this.getCards(ctx);
		if (cards != null)
		{
			try
			{
				// remove matches by equals, so the argument must equal a stored map; the list is
				// written back even when nothing matched.
				cards.remove(baosteelCard);
				SharePreferenceUtil.putString(ctx, "baosteelCardNos", new Gson().toJson(cards), false);
			}
			catch (Exception ex)
			{
			}
		}
	}

	public void removeAllCard(Context ctx)
	{
		SharePreferenceUtil.putString(ctx, "baosteelCardNos", null, false);
	}
}
