package ws.cactus.alarmamundial.launchers.callbacks.loaders.strategies.api.request;

/**
 * Concrete implementation of a request builder, this one implements the request
 * building for the model api
 * 
 */
public class ModelRequestBuilder extends RequestBuilder {
	private String apiUrl;

	/**
	 * The url is returned unchanged; getRequest appends the query string after it.
	 */
	public ModelRequestBuilder(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	@Override
	public String getApiUrl() {
		return apiUrl;
	}
}
