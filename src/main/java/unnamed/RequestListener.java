package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the outcome of a request sent through HttpRequestQueue.
 */
public interface RequestListener {

	/**
	 * Called on the queue's thread with the body of an HTTP 200 answer; length is -1 when unknown.
	 */
	void readResponse (InputStream is, int length, int requestId) throws IOException;

	/**
	 * Called on the queue's thread when the request failed or was answered with another status.
	 */
	void retryFetch (int requestId);
}
