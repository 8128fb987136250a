// Stand-in for Google Play services' maps client, which these machines lack: a camera move,
// worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraUpdate {
    CameraPosition apply(GoogleMap map);
}
