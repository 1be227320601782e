// Stand-in for Play services' location settings request: the settings client checks the GPS provider alone.
package com.google.android.gms.location;

public class k {
    public static class a {
        /** Adds a request. */
        public a a(LocationRequest request) {
            // Dropped; Play services' builder keeps the request.
            return this;
        }

        /** Always show the resolution. */
        public a a(boolean alwaysShow) {
            return this;
        }

        public k a() {
            return new k();
        }
    }
}
