package taxi.gps.client.core.data;

import java.io.Serializable;

/**
 * Client-side bonuses from Restore. The driver app only forwards them.
 */
public class Benefits implements Serializable {

    private static final long serialVersionUID = 1L;
}
