/*
 * Runs a background queue of HTTP requests, each answered through a RequestListener. The
 * constructor starts a worker thread on run(); post packs a request into a five-slot array and
 * enqueue appends it and wakes the worker. The worker serves the queue head: it opens the
 * connection, writes the body, then passes the response stream to readResponse on HTTP 200, or
 * calls retryFetch on any other code or exception. It then closes the streams and drops the head.
 * readAll is a helper that collects a response into a byte array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequestQueue implements Runnable {

	Vector requests;
	private volatile boolean running;

	public HttpRequestQueue () {
		super();
		this.requests = new Vector();
		this.running = false;

		this.running = true;
		Thread worker = new Thread(this);
		worker.start();
	}

	public final void post (String url, byte[] data, int requestId, RequestListener callback) {
		// Slot layout that run reads back by index: 0 method, 1 the pair {url, body}, 2 content
		// type, 3 boxed request id, 4 listener.
		Object[] req = new Object[5];
		req[0] = "POST";
		req[1] = new Object[] {url, data};
		req[2] = "application/octet-stream";
		req[3] = new Integer(requestId);
		req[4] = callback;

		this.enqueue(req);
	}

	void enqueue (Object[] req) {
		// enqueue in a synchronized block
		synchronized (requests) {
			requests.addElement(req);
			// Notifying under the same lock the worker waits on means the wakeup cannot fall
			// between its size check and its wait.
			requests.notify(); // notify waiting thread on requests
		}
	}

	public final void run () {
		while (true) {
			if (!running) {
				break;
			}

			// if any requests enqueued, service; Vector's own methods lock the queue, and no lock is
			// held while the request is on the network
			if (requests.size() > 0) {
				// The head stays in the vector while it is served, so the queue size includes it
				// until after the callback returns.
				Object[] req = (Object[])requests.elementAt(0);

				HttpConnection c = null;
				InputStream is = null;
				int responseCode = 0;
				// Declared before the try so the catch can report retryFetch with the id; if the
				// failure comes before the listener is read, no callback is made.
				RequestListener callback = null;
				int requestId = 0;
				
				try {
					String method = (String)req[0];
					String contentType = (String)req[2];
					requestId = ((Integer)req[3]).intValue();
					callback = (RequestListener) req[4];

					if (contentType == "application/x-www-form-urlencoded") {
						// text form data in url
						String url = (String)req[1];
					
						c = (HttpConnection) Connector.open(url, Connector.READ);
						c.setRequestMethod(method);
						c.setRequestProperty("Content-Type", contentType);
						addDeviceHeaders(c);
					} else {
						// binary data in body
						Object[] bodyObj = (Object[])req[1];
						String url = (String)bodyObj[0];
						byte[] body = (byte[])bodyObj[1];
						
						c = (HttpConnection) Connector.open(url);
						c.setRequestMethod(method);
						c.setRequestProperty("Content-Type", contentType);
						c.setRequestProperty("Content-Length", String.valueOf(body.length));
						addDeviceHeaders(c);
						
						OutputStream os = c.openOutputStream();
						os.write(body);
						os.close();
					}

					is = c.openInputStream();

					responseCode = c.getResponseCode();

					if (responseCode == HttpConnection.HTTP_OK) {
						// getLength is -1 when the server sends no length, and readAll then reads
						// to end of stream.
						callback.readResponse(is, (int)c.getLength(), requestId);
					} else {
						callback.retryFetch(requestId);
					}
					
				} catch (Exception e) {
					if (callback != null) { 
						callback.retryFetch(requestId);
					}
				} finally {
					try {
						if (is != null) { is.close(); }
						if (c != null) { c.close(); }
					} catch (IOException e) {
					}
				}

				// removed after its callback, which counts it as still in the queue
				requests.removeElementAt(0);
			}

			// wait if no requests enqueued
			synchronized (requests) {
				// Rechecking in a loop means an interrupt or early wakeup just waits again; the
				// loop exits once a request is queued.
				while (running && requests.size() == 0) {
					try {
						requests.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	 * Each header is added only when PlatformDetector supplies a non-null value.
	 */
	private static void addDeviceHeaders (HttpConnection c) throws IOException {
		if (PlatformDetector.userAgent != null) {
			c.setRequestProperty("User-Agent", PlatformDetector.userAgent);
		}
		if (PlatformDetector.wapProfile != null) {
			c.setRequestProperty("x-wap-profile", PlatformDetector.wapProfile);
		}
	}

	public static byte[] readAll (InputStream is, int length) throws IOException {
		byte[] data = null;
		if (length <= 0) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] tmp = new byte[64];
			int size;
			int bytesRead = 0;

			while ((size = is.read(tmp, 0, tmp.length)) != -1) {
				bos.write(tmp, 0, size);
			}

			data = bos.toByteArray();
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] tmp = new byte[64];
			int remaining = length;

			// Reads at most 64 bytes per call and never past length; for example, a length of 100
			// reads 64 and then 36.
			while (remaining > 0) {
				int size = is.read(tmp, 0, Math.min(remaining, tmp.length));
				if (size == -1) {
					// The stream ended before length bytes arrived.
					throw new EOFException();
				}
				bos.write(tmp, 0, size);
				remaining -= size;
			}

			data = bos.toByteArray();
			// Only this exact-length path closes the stream; the read-to-end path leaves closing
			// to the caller.
			is.close();
		}

		return data;
	}
}
