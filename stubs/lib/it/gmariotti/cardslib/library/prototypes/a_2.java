// Stand-in for the card library's card with a header and a list of rows, under the names the app
// uses. w() builds it: a() gives the header, b() initialises, c() gives the rows; a(row, View)
// binds a row's view, inflated from layout d().
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

  public i header;
  public List<c_2> rows;

  public a_2(Context context) {
    super(context);
  }

  protected abstract i a();

  protected abstract void b();

  protected abstract List<c_2> c();

  public abstract View a(c_2 row, View view);

  public abstract int d();

  // Whether an empty list shows a placeholder view; this stand-in shows none.
  public void a(boolean useEmptyView) {
  }

  public void w() {
    header = a();
    b();
    rows = c();
  }

  /** A row. */
  public interface c_2 {
  }

  /** A row's click listener. */
  public interface d_2 {
    void a(c_2 row);
  }

  /** A plain row of a card, with its click listener. */
  public static class a_3 implements c_2 {

    public d_2 listener;

    public a_3(b_2 card) {
    }

    public void a(d_2 listener) {
      this.listener = listener;
    }
  }
}
