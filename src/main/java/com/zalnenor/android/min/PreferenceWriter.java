/*
 * Writes a string value and its timestamp into one private SharedPreferences file under keys
 * chosen by the caller. The constructor keeps the application context rather than the given one,
 * so the writer does not hold on to a shorter-lived context; storeValue does not read the device
 * info, clock or id supplier.
 */
package com.zalnenor.android.min;

import android.content.Context;

import java.util.Calendar;

public final class PreferenceWriter {

    public final DeviceInfo deviceInfo;
    public final Context context;
    public final Provider<Calendar> clock;

    public final Provider<String> idSupplier;

    public PreferenceWriter(Context context, DeviceInfo deviceInfo, Provider<Calendar> clock, Provider<String> idSupplier) {
        this.deviceInfo = deviceInfo;
        this.context = context.getApplicationContext();
        this.clock = clock;
        this.idSupplier = idSupplier;
    }

    /**
     * Both entries go into one editor and one apply, so they are saved together and
     * asynchronously.
     */
    public final void storeValue(final long timestamp, final String value, final String valueKey, final String timestampKey) {
        context
                .getSharedPreferences("com.zalnenor.pref.aido", Context.MODE_PRIVATE)
                .edit()
                .putString(valueKey, value)
                .putLong(timestampKey, timestamp)
                .apply();
    }


}
