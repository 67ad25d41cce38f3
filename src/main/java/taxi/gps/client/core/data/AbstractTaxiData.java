/*
 * Caches a Ticket lazily: the first getTicket call loads it from the AbstractPrefUtil singleton,
 * and setTicket saves the new ticket there before updating the cached copy.
 */
package taxi.gps.client.core.data;

import taxi.gps.client.core.util.AbstractPrefUtil;

public abstract class AbstractTaxiData {

    private Ticket ticket;

    public final Ticket getTicket() {
        // A null from the preferences is not kept as a result, so every later call asks the
        // preferences again until a ticket is found.
        if (ticket == null) {
            ticket = AbstractPrefUtil.getInstance().getTicket();
        }
        return ticket;
    }

    public final void setTicket(Ticket ticket) {
        AbstractPrefUtil.getInstance().storeTicket(ticket);
        this.ticket = ticket;
    }
}
