// Stand-in for the image library's image request builder, under the name the app uses: a request
// is the image's URI, res:///id for a resource.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2 {

  private Uri uri;

  public static b_2 a(Uri uri) {
    b_2 builder = new b_2();
    builder.uri = uri;
    return builder;
  }

  public static b_2 a(int resId) {
    return a(Uri.parse("res:///" + resId));
  }

  public Uri a() {
    return uri;
  }
}
