/*
 * Gathers the host app's package name, version name and code, target SDK level and install and
 * update times once, in the constructor, from the application context held by the Tracker
 * singleton.
 */
package br.com.teldetro.android.analytics.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import br.com.teldetro.android.analytics.Tracker;

@SuppressWarnings("all")
public class ApplicationInfo {

    private Long first_install_timestamp;
    private Long last_update_timestamp;
    private String package_name;
    private String version_name;
    private int version_code;
    private int target_sdk_version;

    public ApplicationInfo() {
        Context applicationContext = Tracker.getInstance().getApplicationContext();
        this.package_name = applicationContext.getApplicationContext().getPackageName();

        PackageInfo packageInfo;
        try {
            // If this lookup throws NameNotFoundException, the empty catch leaves the version code
            // and target SDK at 0 and every other field except package_name null.
            packageInfo = applicationContext.getPackageManager().getPackageInfo(package_name, 0);
            this.version_code = packageInfo.versionCode;
            this.version_name = packageInfo.versionName;
            this.target_sdk_version = packageInfo.applicationInfo.targetSdkVersion;

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    // Times come in milliseconds and are cut to whole seconds, so 1500000000123
                    // becomes 1500000000.
                    this.first_install_timestamp = packageInfo.firstInstallTime / 1000;
                    this.last_update_timestamp = packageInfo.lastUpdateTime / 1000;
                }
            } catch (Throwable e) {
                this.first_install_timestamp = null;
                this.last_update_timestamp = null;
            }

        } catch (PackageManager.NameNotFoundException e) {
        }

    }
}
