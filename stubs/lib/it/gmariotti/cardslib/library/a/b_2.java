// Stand-in for the card library's card, under the name the app uses.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {

  public Context v;

  public b_2(Context context) {
    v = context;
  }
}
