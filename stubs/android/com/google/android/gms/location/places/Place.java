// Stand-in for Google Play services' Place: an address and where it is.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getAddress();

    LatLng getLatLng();
}
