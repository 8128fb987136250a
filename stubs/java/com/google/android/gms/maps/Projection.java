// Stand-in for Google Play services' maps client, which these machines lack: Web Mercator between
// points and screen pixels, with the camera target at the centre of the map's view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** The point on a 256-pixel world at zoom 0. */
    static double[] world(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[]{256 * (point.longitude + 180) / 360,
                256 * (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI))};
    }

    private double scale() {
        return Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng point) {
        double[] p = world(point), c = world(camera.target);
        return new Point((int) Math.round((p[0] - c[0]) * scale() + width / 2.0),
                (int) Math.round((p[1] - c[1]) * scale() + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] c = world(camera.target);
        double x = c[0] + (point.x - width / 2.0) / scale();
        double y = c[1] + (point.y - height / 2.0) / scale();
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - y / 128))));
        return new LatLng(lat, x * 360 / 256 - 180);
    }
}
