// Stand-in for the app's backend (part of the replacement server): blood sugar, blood pressure and health records.
package stubs.server;

public class RecordApi implements Api {

	private final Store store;

	RecordApi(Store store) {
		this.store = store;
	}

	/** The reply for one of these methods, or null when it is not one of them. */
	public Object handle(String method, ReplacementServer.Request r) {
		switch (method) {
		default: return null;
		}
	}
}
