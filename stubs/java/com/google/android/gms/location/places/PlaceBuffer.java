// Stand-in for the legacy Places client, which is not served: the answer to a place look-up.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class PlaceBuffer implements Result {
    private final Status status;

    public PlaceBuffer(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /** Frees the buffer's data; this one holds none. */
    public void release() {
    }
}
