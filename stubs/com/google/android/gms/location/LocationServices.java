// Stand-in for Play services' location entry point, under the name the location service uses.
package com.google.android.gms.location;

public class LocationServices extends j {
}
