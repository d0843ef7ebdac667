/*
 * Launches the app signed out against a forum built from stubs/forum.json. It prints the card
 * texts, the visible menu titles and whether the progress bar shows, then draws the window to
 * target/screen.png. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;


import com.magic.photoshop.R;

import forum.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the forum stand-in on stubs/forum.json, the app launched on it under Robolectric.
 * Prints what the page shows and draws it to target/screen.png. Run with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    ForumServer forum = ForumServer.fromFile("stubs/forum.json");
    Screen screen = new Screen(forum, null);
    // Lets the loads finish before anything is read.
    screen.settle();
    System.out.println("Account: " + Screen.texts(screen.find(R.id.card_account)));
    System.out.println("Forum: " + Screen.texts(screen.find(R.id.card_forum)));
    Menu menu = shadowOf(screen.activity).getOptionsMenu();
    StringBuilder items = new StringBuilder();
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getItem(i).isVisible()) {
        // Joins visible titles with ", "; the length check skips the separator before the first
        // one.
        items.append(items.length() > 0 ? ", " : "").append(menu.getItem(i).getTitle());
      }
    }
    System.out.println("Menu: [" + items + "]");
    System.out.println("Progress bar shown: " + (screen.find(R.id.progress).getVisibility() == View.VISIBLE));
    View root = screen.activity.getWindow().getDecorView();
    // The bitmap takes the decor view's size, which setup has already laid out.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Reached only if every earlier step succeeds; an exception leaves the server running.
    forum.server.stop(0);
  }
}
