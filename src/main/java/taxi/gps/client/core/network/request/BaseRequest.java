/*
 * Empty Serializable base that the request bodies here extend.
 */
package taxi.gps.client.core.network.request;

import java.io.Serializable;

public class BaseRequest implements Serializable {

}
