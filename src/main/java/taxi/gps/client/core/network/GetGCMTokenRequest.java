/*
 * Registers the device with Google Cloud Messaging on whichever thread runs it, puts the
 * registration id into the caller's Message and sends that message to its target whether or not
 * registration succeeded.
 */
package taxi.gps.client.core.network;

import android.content.Context;
import android.os.Message;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GetGCMTokenRequest implements Runnable {
	
	private final Context mContext;
	private final Message mMessage;
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public GetGCMTokenRequest(Context context, Message message){
		mContext = context;
		mMessage = message;
	}

	@Override
	public void run() {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
		try {
            String regid = gcm.register(SENDER_ID);
            mMessage.obj = regid;
        } catch (IOException ex) {
        	// An I/O failure stores an empty string, so the receiver must treat an empty id as a
        	// failed registration.
        	mMessage.obj = "";
        } 
		mMessage.sendToTarget();
	}
}
