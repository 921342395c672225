// Stand-in for Google Play services' MapFragment: only named as a field type.
package com.google.android.gms.maps;

public class MapFragment extends android.app.Fragment {
}
