// Stand-in for the galribex ad SDK (not served): the register of adapter classes, by
// "<network type>_<kind>" key, that the SDK's adapters add themselves to from their load(a).
package com.galribex;

import java.util.LinkedHashMap;
import java.util.Map;

public class a {

	private final Map<String, Class<?>> mAdapters = new LinkedHashMap<String, Class<?>>();

	public void a(String key, Class<?> adapterClass) {
		mAdapters.put(key, adapterClass);
	}

	public Map<String, Class<?>> getAdapters() {
		return mAdapters;
	}
}
