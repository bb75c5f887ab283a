/*
 * Three recording states: stopped, actively recording, or paused.
 */
package state;

public enum RecordingState {
    STOPPED, RECORDING, PAUSED
}
