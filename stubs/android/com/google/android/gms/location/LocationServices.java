// Stand-in for Google Play services' LocationServices: fused updates handed on from the device's LocationManager while the client stays connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {

        private FusedLocationProviderApi() {
        }

        /**
         * Returns void, unlike Play services' PendingResult; priority is ignored, and the GPS and
         * network providers feed updates at the fastest interval with no minimum distance.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener handOn = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(android.location.Location location) {
                    if (client.isConnected()) {
                        listener.onLocationChanged(location);
                    } else {
                        manager.removeUpdates(this);
                    }
                }
            };
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.getAllProviders().contains(provider)) {
                    manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, handOn, Looper.getMainLooper());
                }
            }
        }
    }
}
