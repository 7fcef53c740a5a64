/*
 * In-memory Queue that keeps serialized events in a LinkedList capped at Settings.QUEUE_MAX_SIZE
 * and lost with the process. Every method that touches the list is synchronized on the instance,
 * so calls from different threads don't interleave.
 */
package br.com.teldetro.android.analytics.queue;

import android.util.Log;

import br.com.teldetro.android.analytics.Settings;
import br.com.teldetro.android.analytics.Tracker;
import br.com.teldetro.android.analytics.models.Event;
import br.com.teldetro.android.analytics.utils.Serializer;

import java.util.LinkedList;
import java.util.List;

public class ListQueue implements Queue {

    private List<QueueItem> queue = new LinkedList<QueueItem>();

    public ListQueue() {
        Log.d(Tracker.class.getSimpleName(), "Queue initialized. " + ListQueue.class.getSimpleName());
    }

    @Override
    public void add(Event event) {
        this.add(Serializer.toJson(event));
    }

    private void add(String data) {
        this.add(new QueueItem(data));
    }

    private synchronized void add(QueueItem queueItem) {
        // Maximum number of queued events
        if (this.queue.size() < Settings.QUEUE_MAX_SIZE) {
            this.queue.add(queueItem);
        } else {
            Log.e(Tracker.class.getSimpleName(), "Queue is full, cannot log this event.");
        }
    }

    @Override
    public synchronized List<QueueItem> getBatch(int size) {
        // Returns a copy of the first min(size, length) items, so asking for 10 with 4 queued
        // gives 4, and later queue changes don't alter the batch.
        int actualSize = Math.min(size, queue.size());
        List<QueueItem> subList = queue.subList(0, actualSize);
        return new LinkedList<QueueItem>(subList);
    }

    @Override
    public synchronized void remove(QueueItem item) {
        this.queue.remove(item);
    }
}
