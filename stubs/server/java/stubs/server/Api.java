// Stand-in for the app's backend (part of the replacement server): one group of endpoints.
package stubs.server;

interface Api {

	/** The reply (a map, or the text of a web page) for one of this group's methods; null when it is not one. */
	Object handle(String method, ReplacementServer.Request r);
}
