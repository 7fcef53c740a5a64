package com.miretec.webservice.client;

import com.miretec.webservice.model.delivery.DeliveryOrder;
import com.miretec.webservice.model.tracking.Track;
import com.miretec.webservice.server.HttpMethod;
import com.miretec.webservice.util.JSONUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Endpoint builders. Each one returns its Request and runs it at once only when autoExecute is
 * true; otherwise the caller must execute it.
 */
public abstract class DiskcookAgent extends Agent {

    public Request ping() {

        // The url.
        String urlRequest = getUrl() + "/api/ping";

        // Instance the request.
        Request request = getRequest(this, HttpMethod.GET, urlRequest, null);

        // Execute
        if (this.autoExecute) request.execute();

        // Return the request.
        return request;
    }

    /**
     * Retrieve the lists of delivery order to the restaurant
     *
     * @param phoneNumber       (API format)
     * @param mobileSynchronized filter (Boolean true or false)
     * @param status            delivery order status (can be more than 1)
     * @return request
     */
    public Request deliveryOrdersList(String phoneNumber, Boolean mobileSynchronized, DeliveryOrder.Status... status) {

        // The url.
        String urlRequest = getUrl() + "/deliveryOrder/list";

        // The map of parameters.
        Map<String, Object> map = new HashMap<>();
        map.put("phoneNumber", phoneNumber);

        // Sent only when non-null, so null means no filtering by sync state.
        if (mobileSynchronized != null) {
            map.put("mobileSynchronized", mobileSynchronized);
        }

        // All statuses go as one JSON-encoded value under the key status.
        map.put("status", JSONUtils.getJson(status));

        // Instance the request.
        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        // Execute
        if (this.autoExecute) request.execute();

        // Return the request.
        return request;
    }

    /**
     * Notify the server that the delivery order was received
     *
     * @param deliveryOrderId to be notified
     * @return request
     */
    public Request notifyReceipt(final Long deliveryOrderId) {

        // The url.
        String urlRequest = getUrl() + "/deliveryOrder/notifyReceipt";

        // The map of parameters.
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", deliveryOrderId);

        // Instance the request.
        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        // Execute
        if (this.autoExecute) request.execute();

        // Return the request.
        return request;
    }

    /**
     * Update a delivery order on the server
     *
     * @param deliveryOrder object to get the main info of the delivery
     * @return request
     */
    public Request updateDeliveryOrder(DeliveryOrder deliveryOrder) {

        // The url.
        String urlRequest = getUrl() + "/deliveryOrder/update";

        // The map of parameters.
        HashMap<String, Object> map = new HashMap<>();
        Long deliveryOrderId = deliveryOrder.getId();
        // The id is sent as a string, or null when the order has none. getStatus must not return
        // null, or name() throws.
        map.put("np", deliveryOrderId == null ? null : deliveryOrderId.toString());
        map.put("s", deliveryOrder.getStatus().name());

        // Formats the time of this call in the device's default time zone as 14 digits, from year
        // down to seconds.
        final String pattern = "yyyyMMddHHmmss";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        map.put("dt", formatter.format(new Date()));
        // These values go into the map exactly as the order returns them, nulls included.
        map.put("mr", deliveryOrder.getRefusedReason());
        map.put("ccrdc", deliveryOrder.getWasRestaurantConfirmationCodeCorrect());
        map.put("ccpdc", deliveryOrder.getWasLeavingConfirmationCodeCorrect());
        map.put("cccdc", deliveryOrder.getWasCustomerConfirmationCodeCorrect());
        map.put("mudouFmPagto", deliveryOrder.getChangedPaymentOption());
        map.put("mudouFmPagtoMotivo", deliveryOrder.getChangedPaymentReason());
        map.put("samplFoiEntr", deliveryOrder.getWasSamplingDelivered());

        // Instance the request.
        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        // Execute
        if (this.autoExecute) request.execute();

        // Return the request.
        return request;
    }

    /**
     * Send tracking points
     *
     * @param track the tracking points to send
     * @return request
     */
    public Request track(Track track) {

        // The url.
        String urlRequest = getUrl() + "/tracking/track";

        // The map of parameters.
        HashMap<String, Object> map = new HashMap<>();
        // The whole track is JSON-encoded into one parameter of a GET request.
        map.put("track", JSONUtils.getJson(track));

        // Instance the request.
        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        // Execute
        if (this.autoExecute) request.execute();

        // Return the request.
        return request;
    }

    /**
     * Send String version
     *
     * @param version the version to verify
     * @return request
     */
    public Request verifyVersion(String version) {

        // The url.
        String urlRequest = getUrl() + "/version/verify";

        // The map of parameters.
        HashMap<String, Object> map = new HashMap<>();
        // The version string is sent unchanged under the key version.
        map.put("version", version);

        // Instance the request.
        Request request = getRequest(this, HttpMethod.GET, urlRequest, map);

        // Execute
        if (this.autoExecute) request.execute();

        // Return the request.
        return request;
    }
}
