/*
 * Interface without methods; implementing it adds no behaviour.
 */
package listeners;

public interface PlayStoreListener {
}
