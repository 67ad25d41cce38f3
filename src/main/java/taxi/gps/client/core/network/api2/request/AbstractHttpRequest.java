package taxi.gps.client.core.network.api2.request;

import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import taxi.gps.client.core.network.response.BaseResponse;

/**
 * Абстрактный http запрос
 * 
 * На этапе конструктора формирует ответ.
 *
 */
public abstract class AbstractHttpRequest<T extends BaseResponse> {
	
	protected static final String CONTENT_TYPE_APP_JSON = "application/json";
	
	private Message mMessage;
	private Class<T> mClazz;

	private T mResponse;
	
	private boolean wasMessageSent;
	
	/**
	 * The response object is built here; the message is sent by finishRequest once performRequest
	 * has filled it in.
	 */
	public AbstractHttpRequest(Message message, Class<T> clazz) {
		mMessage = message;
		mClazz = clazz;
		
		
		//создание ответа
		mResponse = getResponse();
	}
	
	public abstract void performRequest();
	/**
	 * Переводит тело стрима сервера в строковое представление
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	public static final String fromStream(InputStream inputStream) throws IOException{
		// Lines are joined without separators, so "a\nb" becomes "ab". The stream is not closed
		// here.
		BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuilder data = new StringBuilder();
		String line;
		while ((line = bf.readLine()) != null) {
			data.append(line);
		}
		return data.toString();	
	}
	
	/**
	 * Вызывается для возврата результатов запроса ui потоку
	 * В входящий message.obj устанавливает переданнный response
	 * @param response
	 */
	protected final void finishRequest(T response) {
		// The message is sent at most once. Any later call does nothing, whatever response it
		// carries.
		if (!wasMessageSent) {
			wasMessageSent = true;
			//в ui message положили ответ
			mMessage.obj = response;
			mMessage.sendToTarget();
		}
	}
	
	/**
	 * Создает объект ответа
	 * @return
	 */
	protected final T getResponse() {
		// Creates mResponse lazily through the no-arg constructor. If reflection fails, null is
		// sent to the target and returned.
		try {
			if (mResponse == null)
			mResponse = mClazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			finishRequest(null);
			mResponse = null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			finishRequest(null);
			mResponse = null;
		} 
		return mResponse;
	}

}
