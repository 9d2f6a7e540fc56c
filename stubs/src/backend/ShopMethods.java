/*
 * The backend stand-in's shopping methods: merchants, products, cart, orders, addresses.
 */
package backend;

class ShopMethods {

	static void register(Backend b) {
	}
}
