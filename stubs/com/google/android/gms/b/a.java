// Stand-in for Play services' task failure listener.
package com.google.android.gms.b;

public interface a {
    void a(Exception e);
}
