// Stand-in for Google Play services (not served here): only the constant Commerce reads.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
