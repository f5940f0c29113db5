// Stand-in for Google Analytics v3's Tracker, under the package name the app's code uses.
// It sends nothing: each hit is kept in memory, in the order sent.
package com.google.b.a.a;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

    /** send(Map) */
    public void a(Map<String, String> hit) {
        sent.add(hit);
    }
}
