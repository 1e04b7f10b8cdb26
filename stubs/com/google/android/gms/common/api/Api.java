// Stand-in for Google Play services' base (play-services-base, not served here): an API that a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
