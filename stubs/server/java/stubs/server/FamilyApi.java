// Stand-in for the app's backend (part of the replacement server): relatives, babies and family video.
package stubs.server;

public class FamilyApi implements Api {

	private final Store store;

	FamilyApi(Store store) {
		this.store = store;
	}

	/** The reply for one of these methods, or null when it is not one of them. */
	public Object handle(String method, ReplacementServer.Request r) {
		switch (method) {
		default: return null;
		}
	}
}
