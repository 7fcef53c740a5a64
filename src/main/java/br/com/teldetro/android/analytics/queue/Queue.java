/*
 * Contract for an event store: add events, read a batch of queued items, and remove items
 * individually.
 */
package br.com.teldetro.android.analytics.queue;

import br.com.teldetro.android.analytics.models.Event;

import java.util.List;

public interface Queue {

    public void add(Event event);

    public List<QueueItem> getBatch(int size);

    public void remove(QueueItem item);

}
