/*
 * Pairs a label and property map with the sender's credentials and a creation time in Unix
 * seconds, taken when the event is constructed.
 */
package br.com.teldetro.android.analytics.models;

import java.util.Map;

public class Event {

    private Credentials credentials;
    private long timestamp;

    private String label;
    private Map properties;

    public Event(Credentials credentials, String label, Map properties) {
        this.timestamp = System.currentTimeMillis() / 1000L;
        this.credentials = credentials;
        this.label = label;
        this.properties = properties;
    }
}
