// Stand-in for the image library's view: it shows the image of its controller's request, a
// resource or a local URI (file, content, android.resource); it fetches nothing over the network.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.a_2.a;

public class SimpleDraweeView extends ImageView {

  private a controller;

  public SimpleDraweeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public a getController() {
    return controller;
  }

  public void setController(a controller) {
    this.controller = controller;
    Uri uri = controller.uri;
    if ("res".equals(uri.getScheme())) {
      setImageResource(Integer.parseInt(uri.getLastPathSegment()));
    } else {
      setImageURI(uri);
    }
  }
}
