// A plain stand-in for Google Play services' Api, which cannot be had here.
package com.google.android.gms.common.api;

public final class Api {
}
