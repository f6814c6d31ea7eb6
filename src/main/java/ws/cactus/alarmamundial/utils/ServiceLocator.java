package ws.cactus.alarmamundial.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

import java.net.ProxySelector;

/**
 * Gives the single HttpClient and ObjectMapper the app shares. The client follows the JVM's proxy
 * setting (http.proxyHost / http.proxyPort), so a setting decides where the app's hosts are reached.
 */
public class ServiceLocator {

	private static ServiceLocator instance;

	private HttpClient httpClient;
	private ObjectMapper jsonObjectMapper;

	public static synchronized ServiceLocator get() {
		if (instance == null) {
			instance = new ServiceLocator();
		}
		return instance;
	}

	private ServiceLocator() {
		// The three updater services share the client from their own threads.
		DefaultHttpClient plain = new DefaultHttpClient();
		DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(
				plain.getParams(), plain.getConnectionManager().getSchemeRegistry()), plain.getParams());
		client.setRoutePlanner(new ProxySelectorRoutePlanner(
				client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		httpClient = client;
		jsonObjectMapper = new ObjectMapper()
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public ObjectMapper getJsonObjectMapper() {
		return jsonObjectMapper;
	}
}
