package br.com.teldetro.android.analytics.queue;

/**
 * One queued event: the serialized data and, for the SQLite queue, its row id.
 */
public class QueueItem {

    private String id;
    private String data;

    public QueueItem(String data) {
        this(null, data);
    }

    public QueueItem(String id, String data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
