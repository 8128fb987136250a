// Stand-in for Google Play services' maps client, which these machines lack: builds camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return map -> position;
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return map -> new CameraPosition(target, zoom, map.getCameraPosition().tilt, map.getCameraPosition().bearing);
    }

    /** Centres the box and takes the largest zoom at which it fits in width x height less padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return map -> {
            double[] sw = Projection.world(bounds.southwest), ne = Projection.world(bounds.northeast);
            double zoomX = Math.log((width - 2.0 * padding) / Math.max(ne[0] - sw[0], 1e-9)) / Math.log(2);
            double zoomY = Math.log((height - 2.0 * padding) / Math.max(sw[1] - ne[1], 1e-9)) / Math.log(2);
            float zoom = (float) Math.max(0, Math.min(21, Math.min(zoomX, zoomY)));
            return new CameraPosition(bounds.getCenter(), zoom, 0, 0);
        };
    }
}
