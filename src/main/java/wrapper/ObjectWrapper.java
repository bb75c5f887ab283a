package wrapper;

/**
 * A wrapped object (such as an ad view) handed across the ad interfaces.
 */
public class ObjectWrapper {
}
