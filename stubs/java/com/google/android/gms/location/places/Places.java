// Stand-in for the legacy Places client, which is not served. A look-up answers success; a missing
// client answers with an error status, as the real client does when it is not connected.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Places {
    public static final GeoDataApi GeoDataApi = (client, placeIds) -> new PendingResult<>(new PlaceBuffer(
            new Status(client == null ? CommonStatusCodes.API_NOT_CONNECTED : CommonStatusCodes.SUCCESS)));
}
