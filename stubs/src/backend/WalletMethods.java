/*
 * The backend stand-in's wallet methods: balance, withdrawals, Baosteel card, recharge, sunbi payment.
 */
package backend;

class WalletMethods {

	static void register(Backend b) {
	}
}
