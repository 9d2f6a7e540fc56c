/*
 * The backend stand-in's quick-pay bank cards, agent coupons, shares and the social-security card.
 */
package backend;

class ServiceMethods {

	static void register(Backend b) {
	}
}
