/*
 * The backend stand-in's account and password methods.
 */
package backend;

class AccountMethods {

	static void register(Backend b) {
	}
}
