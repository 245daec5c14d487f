// Stand-in for the app's backend (part of the replacement server): family-doctor signing, service packages, orders and payment (billing answers unpaid).
package stubs.server;

public class FamilyDoctorApi implements Api {

	private final Store store;

	FamilyDoctorApi(Store store) {
		this.store = store;
	}

	/** The reply for one of these methods, or null when it is not one of them. */
	public Object handle(String method, ReplacementServer.Request r) {
		switch (method) {
		default: return null;
		}
	}
}
