// Stand-in for the app's backend (part of the replacement server): hospitals and appointments, callback visits, follow-ups, service notices and reports.
package stubs.server;

public class HospitalApi implements Api {

	private final Store store;

	HospitalApi(Store store) {
		this.store = store;
	}

	/** The reply for one of these methods, or null when it is not one of them. */
	public Object handle(String method, ReplacementServer.Request r) {
		switch (method) {
		default: return null;
		}
	}
}
