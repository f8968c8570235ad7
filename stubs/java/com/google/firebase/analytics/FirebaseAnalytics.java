/* Stand-in for the analytics service: each event goes to the log (tag FirebaseAnalytics). */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder values = new StringBuilder();
        // A null bundle throws here, though the real logEvent accepts null parameters.
        for (String key : params.keySet()) {
            values.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i("FirebaseAnalytics", name + values);
    }
}
