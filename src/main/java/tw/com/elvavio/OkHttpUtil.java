/*
 * Sends blocking GET and POST requests through one OkHttpClient that every call shares.
 * doGetHttpRequest builds on getResponse and reads the whole body as a string.
 */
package tw.com.elvavio;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's okhttp3 calls, over one client. IOExceptions go to the callers, which catch them.
 */
public class OkHttpUtil {
	private static final OkHttpClient client = new OkHttpClient();

	public static Response getResponse(String url) throws IOException {
		return client.newCall(new Request.Builder().url(url).build()).execute();
	}

	/**
	 * Try-with-resources closes the response once the body is read. getResponse and post hand back
	 * an open Response that their callers must close.
	 */
	public static String doGetHttpRequest(String url) throws IOException {
		try (Response response = getResponse(url)) {
			return response.body().string();
		}
	}

	public static Response post(String url, RequestBody body) throws IOException {
		return client.newCall(new Request.Builder().url(url).post(body).build()).execute();
	}
}
