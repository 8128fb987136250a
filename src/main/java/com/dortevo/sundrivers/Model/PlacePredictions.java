package com.dortevo.sundrivers.Model;

import java.util.ArrayList;

/**
 * What Gson fills from a Places autocomplete answer.
 */
public class PlacePredictions {

    private ArrayList<PlaceAutoComplete> predictions = new ArrayList<>();

    public ArrayList<PlaceAutoComplete> getPlaces() {
        return predictions;
    }
}
