package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.manager.AccountManager;

import forum.ForumServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Starts the app on a forum stand-in, as the launcher does, and reads what its page shows. */
public class Screen {

  public final PausedExecutorService tasks = new PausedExecutorService();
  public final MainActivity activity;

  /**
   * Starts MainActivity as a new process would, with the forum's URL in the settings and the URLs of
   * the forum's login in the preferences (none when login is null).
   */
  public Screen(ForumServer forum, String login) {
    ShadowPausedAsyncTask.overrideExecutor(tasks);
    ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    app.configManager.config.ForumUrl = forum.url;
    app.accountManager = new AccountManager(app.configManager.config);
    storeLogin(forum, login);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Keeps the URLs of the forum's login in the preferences, as signing in does (none when null). */
  public static void storeLogin(ForumServer forum, String login) {
    ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    String url = login == null ? null : forum.url + "/login/" + login;
    ForumAccount account = app.accountManager.getAccount(app.configManager.config.ForumModuleId);
    app.preferences.setLoginPageUrl(account, url);
    app.preferences.setLoginPostUrl(account, url);
  }

  /** Runs what waits on the UI thread and the tasks it starts, until all are done. */
  public void settle() {
    do {
      shadowOf(Looper.getMainLooper()).idle();
    } while (tasks.runAll() > 0);
  }

  public View find(int id) {
    return activity.findViewById(id);
  }

  /** Clicks the card's row that shows label. */
  public void click(int card, String label) {
    ViewGroup rows = (ViewGroup) find(card);
    for (int i = 1; i < rows.getChildCount(); i++) {
      if (texts(rows.getChildAt(i)).contains(label)) {
        rows.getChildAt(i).performClick();
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  public MenuItem menuItem(int id) {
    return shadowOf(activity).getOptionsMenu().findItem(id);
  }

  /** The texts shown in a view, in order. */
  public static List<String> texts(View view) {
    List<String> texts = new ArrayList<String>();
    if (view instanceof TextView && ((TextView) view).length() > 0) {
      texts.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return texts;
  }
}
