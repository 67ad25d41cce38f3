package taxi.gps.client.core.network;

import android.text.TextUtils;

import taxi.gps.client.core.AbstractApplication;
import taxi.gps.client.core.api2.HttpRequest;
import taxi.gps.client.core.data.Ticket;
import taxi.gps.client.core.network.response.BaseResponse;
import taxi.gps.client.core.network.response.StatusResponse;
import taxi.gps.client.core.util.concurrency.AsyncExecutor;
import taxi.gps.client.core.util.concurrency.UICallback;

/**
 * Static entry points for order status calls. The private constructor keeps the class from being
 * instantiated.
 */
public class ApiRequestFacade {

	private ApiRequestFacade() {

	}

	/**
	 * Подтверждение заказа
	 * 
	 * @param token
	 * @param callback
	 * @param locale
	 */
	public static void approveOrder(Ticket token,
			UICallback<StatusResponse> callback, String locale) {
		performStatusRequest(HttpRequest.SERVER_URL + "ApproveOrder", token,
				callback, locale);
	}

	/**
	 * Отмена заказа
	 * 
	 * @param token
	 * @param callback
	 * @param locale
	 */
	public static void cancelOrder(Ticket token,
			UICallback<StatusResponse> callback, String locale) {
		performStatusRequest(HttpRequest.SERVER_URL + "CancelOrder", token,
				callback, locale);
	}

	/**
	 * "Я на заказ"
	 * 
	 * @param token
	 * @param callback
	 * @param locale
	 */
	public static void arriveOrder(Ticket token,
			UICallback<StatusResponse> callback, String locale) {
		performStatusRequest(HttpRequest.SERVER_URL + "ArrivedOrder", token,
				callback, locale);
	}
	
	/**
	 * Делает запрос на сервер в отдельном потоке. Создает для слушателя
	 * сообщение, через которое результат передается в колбек
	 * 
	 * @param callback
	 *            - колбек, который получит ответ запроса
	 * @param param
	 *            - входные параметры запроса
	 */
	public static <T extends BaseResponse> void makeHttpRequest(
			UICallback<T> callback, HttpRequest.RequestParam param) {
		// The callback is wrapped in a UI message so the result arrives on the UI thread, while
		// the request itself runs on the cached executor.
		HttpRequest<T> httpRequest = new HttpRequest<T>(AbstractApplication.buildUiMessage(callback), param);
		AsyncExecutor.startTaskInCached(httpRequest);
	}
	
	/**
	 * Posts the ticket, wrapped in a TokenOrderRequest, to the given URL and delivers a
	 * StatusResponse. An empty or null URL returns quietly, and the callback is then never called.
	 */
	public static final void performStatusRequest(String url, Ticket token,
			UICallback<StatusResponse> callback, String locale) {
		if (TextUtils.isEmpty(url))
			return;
		
		makeHttpRequest(
				callback,
				new HttpRequest.RequestParam<>(url,
						HttpRequest.RequestType.POST, new TokenOrderRequest(
								token), StatusResponse.class, locale,
						AbstractApplication.getVersionCode()));
	}

}
