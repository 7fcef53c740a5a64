/*
 * Captures brand, model, OS release, build display string and API level from android.os.Build at
 * construction; system is fixed at "android".
 */
package br.com.teldetro.android.analytics.models;

import android.os.Build;

public class DeviceInfo {

    private final String system = "android";
    private final String brand;
    private final String model;
    private final String os_version;
    private final String build_name;
    /**
     * Boxed so that a failed SDK_INT read can be stored as null instead of 0.
     */
    private Integer api_level;

    public DeviceInfo() {
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.os_version = Build.VERSION.RELEASE;
        this.build_name = Build.DISPLAY;

        try {
            this.api_level = Build.VERSION.SDK_INT;
        } catch (Throwable e) {
            this.api_level = null;
        }
    }
}
