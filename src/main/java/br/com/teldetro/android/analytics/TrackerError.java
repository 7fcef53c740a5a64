/*
 * An unchecked exception for tracker setup and usage errors, such as a missing collector resource
 * or tracking before init.
 */
package br.com.teldetro.android.analytics;

public class TrackerError extends RuntimeException {
    public TrackerError() {
    }

    public TrackerError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TrackerError(String detailMessage) {
        super(detailMessage);
    }

    public TrackerError(Throwable throwable) {
        super(throwable);
    }
}
