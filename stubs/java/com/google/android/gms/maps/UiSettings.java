// Stand-in for Google Play services' maps client, which these machines lack: the map's controls.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean mapToolbarEnabled = true, myLocationButtonEnabled = true, tiltGesturesEnabled = true, rotateGesturesEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
