// Stand-in for Play services' task success listener.
package com.google.android.gms.b;

public interface b<T> {
    void a(T result);
}
