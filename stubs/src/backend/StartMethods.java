/*
 * The backend stand-in's start-up methods: the start ad, announcements and configs.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StartMethods {

	static void register(Backend b) {
		b.on("getAppStartAd", req -> {
			Map<String, Object> out = new LinkedHashMap<>();
			Object ad = req.store.seed("appStartAd");
			if (ad != null)
				out.put("appStartAd", ad);
			return out;
		});
		b.on("getInitializations", req -> {
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("announcements", req.store.seed("announcements"));
			return out;
		});
		// every config, or only the asked keys
		b.on("getConfigs", req -> {
			Map<String, Object> configs = req.store.seed("configs");
			Object keys = req.map.get("keys");
			if (keys instanceof List)
				configs.keySet().retainAll((List<?>) keys);
			return configs;
		});
	}
}
