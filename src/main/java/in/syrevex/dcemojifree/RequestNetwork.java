/*
 * Runs each request on a new background thread and reports back on the activity's UI thread
 * through RequestListener. The caller's tag is passed back unchanged, so one listener can tell
 * several requests apart. The whole body is read into memory and decoded as UTF-8, and the headers
 * are flattened into a map. Any exception from opening, sending or reading becomes an error
 * callback carrying the exception's message.
 */
package in.syrevex.dcemojifree;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes an HTTP request off the main thread and answers on the activity's UI thread: any HTTP
 * reply, whatever its status, goes to onResponse with its body and headers, and a request that
 * gets no reply goes to onErrorResponse.
 */
public class RequestNetwork {
	
	private final Activity activity;
	
	public RequestNetwork(Activity _activity) {
		activity = _activity;
	}
	
	public void startRequestNetwork(final String _method, final String _url, final String _tag, final RequestListener _listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection _connection = (HttpURLConnection) new URL(_url).openConnection();
					_connection.setRequestMethod(_method);
					_connection.setConnectTimeout(15000);
					_connection.setReadTimeout(15000);
					int _code = _connection.getResponseCode();
					// Statuses of 400 and above are read from the error stream, which can be null
					// when the reply has no body. The null check below then leaves the body empty,
					// so the response string is "".
					InputStream _in = _code < 400 ? _connection.getInputStream() : _connection.getErrorStream();
					ByteArrayOutputStream _body = new ByteArrayOutputStream();
					if (_in != null) {
						byte[] _buffer = new byte[8192];
						int _count;
						while ((_count = _in.read(_buffer)) != -1) {
							_body.write(_buffer, 0, _count);
						}
						_in.close();
					}
					final String _response = _body.toString("UTF-8");
					final HashMap<String, Object> _headers = new HashMap<>();
					for (Map.Entry<String, List<String>> _header : _connection.getHeaderFields().entrySet()) {
						if (_header.getKey() != null) {
							// A header with one value is stored as that String, and one with
							// several keeps the whole List, so readers must check the type. The
							// null key, which HttpURLConnection uses for the status line, is
							// skipped.
							_headers.put(_header.getKey(), _header.getValue().size() == 1 ? _header.getValue().get(0) : _header.getValue());
						}
					}
					_connection.disconnect();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_listener.onResponse(_tag, _response, _headers);
						}
					});
				} catch (final Exception _e) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// String.valueOf turns a null exception message into the text "null",
							// so the listener never receives a null message.
							_listener.onErrorResponse(_tag, String.valueOf(_e.getMessage()));
						}
					});
				}
			}
		}).start();
	}
	
	public interface RequestListener {
		void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders);
		
		void onErrorResponse(String _tag, String _message);
	}
}
