/*
 * Holds one saved address. The id and type go through getters and setters, while latitude and
 * longitude are public fields that are read and written directly.
 */
package com.dortevo.sundrivers.Activities;

/**
 * One of the customer's saved addresses.
 */
public class SaveAddressPojo {

    private String id;
    private String addressType;
    public double latitude;
    public double longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }
}
