/*
 * Empty marker interface with no methods to implement.
 */
package listeners;

public interface AdClickListener {
}
