// A plain stand-in for Google Play services' ConnectionResult, which cannot be had here.
package com.google.android.gms.common;

public class ConnectionResult {
}
