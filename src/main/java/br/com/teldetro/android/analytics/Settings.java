/*
 * Shared constants: the collector URL template and HTTP method, and timeouts in milliseconds.
 * Flushing starts 60 seconds after init, repeats 60 seconds after each run ends, and handles 5
 * items per run. Also holds the queue limit and the referrer extra key.
 */
package br.com.teldetro.android.analytics;

import java.util.concurrent.TimeUnit;

/**
 * General settings.
 */
public interface Settings {
    public static final String NET_URL_TEMPLATE = "https://%s.cloudfront.net/t?data=";
    public static final String NET_METHOD = "HEAD";
    public static final int NET_CONN_TIMEOUT = 15000;
    public static final int NET_READ_TIMEOUT = 10000;

    public static final int FLUSH_INITIAL_DELAY = 60;
    public static final int FLUSH_DELAY = 60;
    public static final int FLUSH_BATCH_SIZE = 5;
    public static final TimeUnit FLUSH_DELAY_UNIT = TimeUnit.SECONDS;

    public static final int QUEUE_MAX_SIZE = 5000;

    public static final String INSTALL_REFERRER = "referrer";
}
