/*
 * Checked exception with no fields or message of its own.
 */
package taxi.gps.client.core.exception;

public class NoLocationProvidersEnabled extends Exception {
}
