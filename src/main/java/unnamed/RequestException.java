/*
 * Checked exception that carries no message, cause or extra fields.
 */
package unnamed;

public final class RequestException extends Exception {
}
