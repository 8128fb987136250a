// Stand-in for the directions routing library, which is not served: a routing failure.
package com.directions.route;

public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
