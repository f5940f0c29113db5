// Stand-in for the Google Maps Android API v2 SupportMapFragment: an empty support fragment.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
}
