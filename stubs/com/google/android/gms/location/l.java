// Stand-in for Play services' location settings response.
package com.google.android.gms.location;

public class l {
}
