// Stand-in for Google Analytics v3's MapBuilder (obfuscated as ak in the app's code):
// builds the field map of an event hit.
package com.google.b.a.a;

import java.util.HashMap;
import java.util.Map;

public class ak {
    private final Map<String, String> fields = new HashMap<String, String>();

    /** createEvent(category, action, label, value) */
    public static ak a(String category, String action, String label, Long value) {
        ak builder = new ak();
        builder.fields.put("&t", "event");
        builder.fields.put("&ec", category);
        builder.fields.put("&ea", action);
        builder.fields.put("&el", label);
        builder.fields.put("&ev", value == null ? null : value.toString());
        return builder;
    }

    /** build() */
    public Map<String, String> a() {
        return new HashMap<String, String>(fields);
    }
}
