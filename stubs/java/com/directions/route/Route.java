// Stand-in for the directions routing library, which is not served: one route found.
package com.directions.route;

public class Route {
}
