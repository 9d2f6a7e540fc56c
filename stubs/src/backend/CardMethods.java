/*
 * The backend stand-in's member cards, messages and beacons.
 */
package backend;

class CardMethods {

	static void register(Backend b) {
	}
}
