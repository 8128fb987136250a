// Stand-in for Google Play services' API client, which the real basement jar that Firebase brings
// does not hold: a handle that the Places stand-in takes.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    public GoogleApiClient(Context context) {
    }
}
