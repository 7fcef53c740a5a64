/*
 * Sends queued events in small batches and is run periodically by Tracker's scheduler. Each run
 * checks connectivity through Net, takes up to FLUSH_BATCH_SIZE items from the shared queue, and
 * sends them one by one. Only items the server accepted are removed, so failed items stay queued
 * for the next run.
 */
package br.com.teldetro.android.analytics;

import android.util.Log;

import br.com.teldetro.android.analytics.queue.Queue;
import br.com.teldetro.android.analytics.queue.QueueItem;

import java.util.List;

/**
 * Processes the queued events.
 */
public class Flusher implements Runnable {
    private Queue queue;

    public Flusher(Queue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        try {
            Net net = Net.getInstance();

            Log.d(Tracker.class.getSimpleName(), "Flushing...");

            if (!net.isReady()) {
                Log.d(Tracker.class.getSimpleName(), "Flush canceled, network unavailable.");
                return;
            }

            // For example, with 12 items queued one run handles 5, and the rest wait for later
            // runs.
            List<QueueItem> batch = queue.getBatch(Settings.FLUSH_BATCH_SIZE);

            for (QueueItem item : batch) {
                String msg = item.getData();
                Log.d(Tracker.class.getSimpleName(), "Sending message");
                // A failed send does not stop the loop; the remaining items are still tried.
                if (net.send(msg)) {
                    queue.remove(item);
                } else {
                    Log.e(Tracker.class.getSimpleName(), "Failed sending message");
                }
            }

            net.close();

            Log.d(Tracker.class.getSimpleName(), "Done flushing!");
        } catch (Throwable e) {
            Log.e(Tracker.class.getSimpleName(), "Flusher error", e);
        }
    }
}
