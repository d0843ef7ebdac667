/*
 * Robolectric tests drive the account page through MainActivity against a local forum server built
 * from the FORUM template. They check which card rows and menu items show, which screens the rows
 * start, and how loading, refresh and sign-out behave. Each test starts a Screen through start.
 * Screen holds AsyncTask work in a paused executor, so background loads run only when a test calls
 * settle or runAll. Errors are detected by the ErrorLogger log tag. Within one test the
 * application and its config persist across start calls.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.magic.photoshop.R;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.forum.account.ForumAccountFragment;

import forum.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

  // Every config flag is %1$s; the forum's one live login, k, is restricted when %2$s is "1".
  private static final String FORUM = "{config:{guestSearchEnabled:'%1$s',guestPeopleEnabled:'%1$s',"
      + "signUpEnabled:'%1$s',messageEnabled:'%1$s',conversationEnabled:'%1$s'},"
      + "logins:{k:{userId:7,userName:'bob',avatarUrl:'android.resource://com.magic.photoshop/drawable/default_avatar_dark',restricted:'%2$s'}}}";

  /**
   * The same application object that Screen edits; tests read its config, account manager and
   * preferences through it.
   */
  private ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
  private ForumServer forum;

  /**
   * Fills FORUM, so start("0", "0", "k") sets every config flag to "0", leaves user bob
   * unrestricted and stores login k's URLs. A null login starts signed out.
   */
  private Screen start(String flags, String restricted, String login) throws IOException {
    stopForum();
    forum = new ForumServer(String.format(FORUM, flags, restricted));
    return new Screen(forum, login);
  }

  /**
   * Runs after each test and at each start. It stops the last server, if there is one.
   */
  @After
  public void stopForum() {
    if (forum != null) {
      forum.server.stop(0);
    }
  }

  /**
   * Compares drawables by the resource they were created from, as Robolectric's shadow records it.
   */
  private static int resId(Drawable drawable) {
    return shadowOf(drawable).getCreatedFromResId();
  }

  /**
   * True once anything was logged under ErrorLogger's tag during the test.
   */
  private static boolean logged() {
    return !ShadowLog.getLogsForTag("ErrorLogger").isEmpty();
  }

  /**
   * The page background is the progress bar's parent, and the cast requires it to be a plain
   * colour.
   */
  private static int background(Screen screen) {
    return ((ColorDrawable) ((View) screen.find(R.id.progress).getParent()).getBackground()).getColor();
  }

  @Test
  public void startShowsTheModulesPageInTheConfiguredTheme() throws IOException {
    Screen screen = start("1", "0", null);
    screen.settle();
    Fragment fragment = screen.activity.getFragmentManager().findFragmentById(android.R.id.content);
    assertTrue(fragment instanceof ForumAccountFragment);
    // The module id reaches the fragment from the settings' ForumModuleId, through MainActivity.
    assertEquals(1L, fragment.getArguments().getLong("ARG_MODULE_ID"));
    assertEquals(0xFFEEEEEE, background(screen));
    assertEquals(0xFF212121, ((TextView) screen.find(R.id.row_label)).getCurrentTextColor());

    // The second start keeps this change: Screen replaces only ForumUrl and the account manager,
    // not the config object.
    app.configManager.config.PrimaryBgColor = "DARK";
    screen = start("1", "0", null);
    screen.settle();
    assertEquals(0xFF303030, background(screen));
    assertEquals(0xFFFFFFFF, ((TextView) screen.find(R.id.row_label)).getCurrentTextColor());
  }

  @Test
  public void cardsShowOnceLoadedAndTheProgressBarGoes() throws IOException {
    Screen screen = start("1", "0", null);
    // Before settle no background task has run, so only the progress bar shows.
    assertEquals(View.GONE, screen.find(R.id.card_account).getVisibility());
    assertEquals(View.GONE, screen.find(R.id.card_forum).getVisibility());
    assertEquals(View.VISIBLE, screen.find(R.id.progress).getVisibility());
    screen.settle();
    assertEquals(View.VISIBLE, screen.find(R.id.card_account).getVisibility());
    assertEquals(View.VISIBLE, screen.find(R.id.card_forum).getVisibility());
    assertEquals(View.GONE, screen.find(R.id.progress).getVisibility());
  }

  @Test
  public void aRefreshFetchesOnlyWhatIsMissing() throws IOException {
    Screen screen = start("1", "0", "k");
    screen.settle();
    // With config and user already loaded, any new request would fail and be logged. So a clean
    // refresh shows that nothing was fetched again.
    forum.server.stop(0);
    // Fires the refresh item as a tap on it would.
    shadowOf(screen.activity).getOptionsMenu().performIdentifierAction(R.id.menu_refresh, 0);
    screen.settle();
    assertFalse(logged());
    assertEquals(asList("bob", "Messages", "Conversations", "Profile", "Sign out"),
        Screen.texts(screen.find(R.id.card_account)));
  }

  @Test
  public void anUnreachableForumIsLoggedAndTheCardsStillShow() throws IOException {
    Screen screen = start("1", "0", "k");
    // Stopped before the first load runs, so the config and user requests fail.
    forum.server.stop(0);
    screen.settle();
    assertTrue(logged());
    // Without a loaded config the flag checks read as off, so only Sign in and Statistics remain.
    assertEquals(asList("Account", "Sign in"), Screen.texts(screen.find(R.id.card_account)));
    assertEquals(asList("Forum", "Statistics"), Screen.texts(screen.find(R.id.card_forum)));
  }

  @Test
  public void signedOutTheAccountCardOffersSignInAndSignUp() throws IOException {
    Screen screen = start("1", "0", null);
    screen.settle();
    assertEquals(asList("Account", "Sign in", "Sign up"), Screen.texts(screen.find(R.id.card_account)));
    // Signed out, the header shows the light default avatar.
    assertEquals(R.drawable.default_avatar_light, resId(((SimpleDraweeView) screen.find(R.id.card_header_ico)).getDrawable()));
  }

  @Test
  public void signedInTheAccountCardShowsTheUserAndTheirRows() throws IOException {
    Screen screen = start("1", "0", "k");
    screen.settle();
    assertEquals(asList("bob", "Messages", "Conversations", "Profile", "Sign out"),
        Screen.texts(screen.find(R.id.card_account)));
    // The dark avatar is the one named by bob's avatarUrl in FORUM, so the header shows the user's
    // own image.
    assertEquals(R.drawable.default_avatar_dark, resId(((SimpleDraweeView) screen.find(R.id.card_header_ico)).getDrawable()));
  }

  @Test
  public void theForumCardShowsPeopleAndStatistics() throws IOException {
    Screen screen = start("1", "0", null);
    screen.settle();
    assertEquals(asList("Forum", "People", "Statistics"), Screen.texts(screen.find(R.id.card_forum)));
    // The forum card's header has no icon.
    assertEquals(View.GONE, screen.find(R.id.card_forum).findViewById(R.id.card_header_ico).getVisibility());
  }

  @Test
  public void peopleSignUpAndSearchFollowTheForumsFlagsAndTheUser() throws IOException {
    // A guest, every flag off: no Sign up, People or Search.
    Screen screen = start("0", "0", null);
    screen.settle();
    assertEquals(asList("Account", "Sign in"), Screen.texts(screen.find(R.id.card_account)));
    assertEquals(asList("Forum", "Statistics"), Screen.texts(screen.find(R.id.card_forum)));
    assertFalse(screen.menuItem(R.id.menu_search).isVisible());
    // Signed in: People and Search without the guest flags; no Messages or Conversations.
    screen = start("0", "0", "k");
    screen.settle();
    assertEquals(asList("bob", "Profile", "Sign out"), Screen.texts(screen.find(R.id.card_account)));
    assertEquals(asList("Forum", "People", "Statistics"), Screen.texts(screen.find(R.id.card_forum)));
    assertTrue(screen.menuItem(R.id.menu_search).isVisible());
    // A restricted user sees no People, whatever the flags.
    screen = start("1", "1", "k");
    screen.settle();
    assertEquals(asList("Forum", "Statistics"), Screen.texts(screen.find(R.id.card_forum)));
  }

  @Test
  public void rowsOpenTheirScreensWithTheModule() throws IOException {
    Screen screen = start("1", "0", "k");
    screen.settle();
    // Profile comes last, so the intent left after the loop is Profile's, which the user extras
    // are checked on.
    Object[][] rows = {{R.id.card_account, "Messages", ForumMessageActivity.class},
        {R.id.card_account, "Conversations", ForumConversationActivity.class},
        {R.id.card_forum, "People", ForumPeopleActivity.class},
        {R.id.card_forum, "Statistics", ForumStatisticsActivity.class},
        {R.id.card_account, "Profile", ForumProfileActivity.class}};
    // Declared outside the loop so that the last intent stays in scope for the checks after it.
    Intent started = null;
    for (Object[] row : rows) {
      screen.click((Integer) row[0], (String) row[1]);
      // Takes the started intents in order, one for each click.
      started = shadowOf(app).getNextStartedActivity();
      assertEquals(((Class<?>) row[2]).getName(), started.getComponent().getClassName());
      assertEquals(1L, started.getLongExtra("ARG_MODULE_ID", 0));
    }
    assertEquals("bob", started.getStringExtra("ARG_USER_NAME"));
    assertEquals(7L, started.getLongExtra("ARG_USER_ID", 0));
  }

  @Test
  public void signInAndSignUpReturnReloadTheCards() throws IOException {
    // Request codes 3 and 7 are the ones MainActivity reloads on.
    Object[][] rows = {{"Sign in", ForumSignInActivity.class, 3}, {"Sign up", ForumSignUpActivity.class, 7}};
    for (Object[] row : rows) {
      Screen screen = start("1", "0", null);
      screen.settle();
      screen.click(R.id.card_account, (String) row[0]);
      ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
      assertEquals(((Class<?>) row[1]).getName(), started.intent.getComponent().getClassName());
      assertEquals(row[2], started.requestCode);
      // The screen signs in at the forum, which leaves the login's URLs in the preferences.
      Screen.storeLogin(forum, "k");
      // RESULT_CANCELED still reloads, because MainActivity checks only the request code.
      shadowOf(screen.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
      screen.settle();
      assertEquals("bob", Screen.texts(screen.find(R.id.card_account)).get(0));
    }
  }

  @Test
  public void signOutAsksThenEndsTheLoginAndReloads() throws IOException {
    Screen screen = start("0", "0", "k");
    screen.settle();
    screen.click(R.id.card_account, "Sign out");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Cancelling must close the dialog and leave the login as it was.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    screen.settle();
    assertFalse(dialog.isShowing());
    assertEquals("bob", Screen.texts(screen.find(R.id.card_account)).get(0));

    screen.click(R.id.card_account, "Sign out");
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Runs only the UI thread, not the tasks: the search item must hide before any background
    // work.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(screen.menuItem(R.id.menu_search).isVisible());
    screen.settle();
    assertEquals(asList("Account", "Sign in"), Screen.texts(screen.find(R.id.card_account)));
    ForumAccount account = app.accountManager.getAccount(1);
    assertNull(app.preferences.getLoginPageUrl(account));
    assertNull(app.preferences.getLoginPostUrl(account));
    // A 404 for login k shows the forum ended that login.
    assertEquals(404, ((HttpURLConnection) new URL(forum.url + "/login/k").openConnection()).getResponseCode());

    // Another host than MainActivity: signing out still ends the login.
    screen = start("0", "0", "k");
    // A host without MainActivity's onSignOut checks that the fragment ends the login by itself.
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    Fragment fragment = new ForumAccountFragment();
    // Reuses MainActivity's fragment arguments, so the new fragment has the same module id.
    fragment.setArguments(screen.activity.getFragmentManager().findFragmentById(android.R.id.content).getArguments());
    host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    screen.settle();
    ViewGroup rows = host.findViewById(R.id.card_account);
    // Screen.click searches MainActivity only, so the last row, Sign out, is clicked here
    // directly.
    rows.getChildAt(rows.getChildCount() - 1).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The executor override from Screen is static, so settle also runs the host's tasks.
    screen.settle();
    assertEquals(404, ((HttpURLConnection) new URL(forum.url + "/login/k").openConnection()).getResponseCode());
  }

  @Test
  public void refreshReloadsButNotWhileALoadRuns() throws IOException {
    Screen screen = start("1", "0", null);
    // The first load is still queued, so this refresh must not queue a second one.
    shadowOf(screen.activity).getOptionsMenu().performIdentifierAction(R.id.menu_refresh, 0);
    // runAll returns the count of tasks run: 1 means only the first load ran.
    assertEquals(1, screen.tasks.runAll());
    screen.settle();
    shadowOf(screen.activity).getOptionsMenu().performIdentifierAction(R.id.menu_refresh, 0);
    // Once loaded, a refresh shows the progress bar again and queues exactly one load.
    assertEquals(View.VISIBLE, screen.find(R.id.progress).getVisibility());
    assertEquals(1, screen.tasks.runAll());
  }

  @Test
  public void menuIconsContrastWithTheActionBar() throws IOException {
    Screen screen = start("1", "0", null);
    screen.settle();
    // By ColorUtils' formula, #263238 has brightness 47, below 128, so its icons are white.
    // #FAFAFA has brightness 250, so its icons are black.
    Object[][] colours = {{"#263238", R.drawable.ic_refresh_white_24dp, R.drawable.ic_search_white_24dp},
        {"#FAFAFA", R.drawable.ic_refresh_black_24dp, R.drawable.ic_search_black_24dp}};
    for (Object[] colour : colours) {
      app.configManager.config.ActionBarBgColor = (String) colour[0];
      // Rebuilds the menu, which reads ActionBarBgColor again.
      screen.activity.invalidateOptionsMenu();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(colour[1], resId(screen.menuItem(R.id.menu_refresh).getIcon()));
      assertEquals(colour[2], resId(screen.menuItem(R.id.menu_search).getIcon()));
    }
    // A malformed colour is logged and the icons stay at the menu's own: none.
    app.configManager.config.ActionBarBgColor = "dark";
    screen.activity.invalidateOptionsMenu();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(logged());
    assertNull(screen.menuItem(R.id.menu_refresh).getIcon());
  }

  @Test
  public void searchOpensTheSearchScreenAndCollapses() throws IOException {
    Screen screen = start("1", "0", null);
    screen.settle();
    // The query goes to the item's SearchView action view, which is shown once expanded.
    screen.menuItem(R.id.menu_search).expandActionView();
    ((SearchView) screen.menuItem(R.id.menu_search).getActionView()).setQuery("cats", true);
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(ForumSearchActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(1L, started.getLongExtra("ARG_MODULE_ID", 0));
    assertEquals("cats", started.getStringExtra("ARG_SEARCH_QUERY"));
    // The item must collapse after the search screen starts.
    assertFalse(screen.menuItem(R.id.menu_search).isActionViewExpanded());
  }

  @Test
  public void signOutIsFalseWhenTheForumRefusesOrCannotBeReached() throws IOException {
    // Calls the account manager directly, with no Screen. The @After step still stops this server.
    forum = new ForumServer(String.format(FORUM, "1", "0"));
    // "gone" is not a login in FORUM, so the forum must refuse the sign-out.
    app.accountManager.setLoginUrls(forum.url + "/login/gone", forum.url + "/login/gone");
    assertFalse(app.accountManager.signOut(1));
    forum.server.stop(0);
    app.accountManager.setLoginUrls(forum.url + "/login/k", forum.url + "/login/k");
    // With the server stopped the connection fails; signOut logs the error and returns false.
    assertFalse(app.accountManager.signOut(1));
  }
}
