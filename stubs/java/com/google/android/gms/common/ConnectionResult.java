// Stand-in for Google Play services' availability check: a plain stand-in that answers SUCCESS.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
