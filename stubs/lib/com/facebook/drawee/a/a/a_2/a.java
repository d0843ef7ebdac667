// Stand-in for the image library's controller builder, under the name the app uses. It builds
// itself: the controller that a SimpleDraweeView shows holds the image request's URI.
package com.facebook.drawee.a.a.a_2;

import android.net.Uri;

public class a {

  public Uri uri;

  public static a b() {
    return new a();
  }

  public a a(Uri request) {
    uri = request;
    return this;
  }

  // Tap to retry a failed load; this stand-in does not retry.
  public a a(boolean tapToRetry) {
    return this;
  }

  // The controller it replaces; this stand-in keeps nothing of it.
  public a a(a oldController) {
    return this;
  }

  public a c() {
    return this;
  }
}
