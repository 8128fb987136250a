// Stand-in for Google Play services' maps client, which these machines lack: a line on the map.
package com.google.android.gms.maps.model;

import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private int color;
    private float zIndex;
    private boolean clickable;

    public Polyline(PolylineOptions options) {
        points = Collections.unmodifiableList(options.points);
        color = options.color;
        zIndex = options.zIndex;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
