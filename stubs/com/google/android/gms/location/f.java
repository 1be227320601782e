// Stand-in for Play services' fused location client type, as the settings name it.
package com.google.android.gms.location;

public class f {
}
