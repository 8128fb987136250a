/*
 * Gson fills the two fields from each prediction's description and place_id keys. The class has no
 * setters.
 */
package com.dortevo.sundrivers.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One Places autocomplete prediction.
 */
public class PlaceAutoComplete {

    @SerializedName("description")
    private String placeDesc;
    @SerializedName("place_id")
    private String placeID;

    public String getPlaceDesc() {
        return placeDesc;
    }

    public String getPlaceID() {
        return placeID;
    }
}
