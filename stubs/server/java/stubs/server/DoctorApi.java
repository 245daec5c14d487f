// Stand-in for the app's backend (part of the replacement server): doctor search, studio pages, favourites and following, consultations and free video.
package stubs.server;

public class DoctorApi implements Api {

	private final Store store;

	DoctorApi(Store store) {
		this.store = store;
	}

	/** The reply for one of these methods, or null when it is not one of them. */
	public Object handle(String method, ReplacementServer.Request r) {
		switch (method) {
		default: return null;
		}
	}
}
