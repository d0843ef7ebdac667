// Stand-in for the card library's card header, under the name the app uses: its layout, its title
// A, and a(View), the hook that binds the inflated layout.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {

  public String A;
  public int layout;

  public i(Context context, int layout) {
    this.layout = layout;
  }

  public void a(View view) {
  }
}
