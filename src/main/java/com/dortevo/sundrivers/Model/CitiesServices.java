/*
 * Holds a city name and its state name as a plain bean with getters and setters, with no checks on
 * either value.
 */
package com.dortevo.sundrivers.Model;

/**
 * A city, and its state, where the service runs.
 */
public class CitiesServices {

    private String cityname;
    private String statename;

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getStatename() {
        return statename;
    }

    public void setStatename(String statename) {
        this.statename = statename;
    }
}
