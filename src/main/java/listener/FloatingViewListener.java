package listener;

/** Marks the owner of a RecordingController's floating view; it has no callbacks. */
public interface FloatingViewListener {
}
