/*
 * Declares no methods; implementing it adds no obligations to a class.
 */
package app.ads.internal;

public interface AdSizeListener {
}
