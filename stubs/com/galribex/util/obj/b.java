// Stand-in for the galribex ad SDK (not served): one ad ration, what an adapter is asked to fill:
// aA is the manager's key for the request, key the ad network's app key, key2 its position id.
package com.galribex.util.obj;

public class b {

	public final String aA;
	public final String key;
	public final String key2;

	public b(String aA, String key, String key2) {
		this.aA = aA;
		this.key = key;
		this.key2 = key2;
	}
}
