/*
 * Shows a forum module's account page as two cards, one with account actions and one with forum
 * links, built after the forum config and signed-in user are loaded in the background. onCreate
 * keeps the application context. onActivityCreated reads the module id, looks up the account,
 * hides both card views and starts LoadCardsTask. That task fetches whatever config or user is
 * missing, then on the UI thread rebuilds the options menu, builds both cards, shows them and
 * fades out the progress bar. The cards and the menu all read the shared account object, and
 * tapping a row starts an activity with ARG_MODULE_ID. Sign-out clears the user and the saved
 * login URLs, then runs SignOutTask.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.task.BaseTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.magic.photoshop.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2.c_2;
import it.gmariotti.cardslib.library.prototypes.a_2.d_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SearchView listener. The fields below are shared by the lifecycle callbacks, the
 * inner card classes and both background tasks.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener,
    SearchView.OnQueryTextListener {

  /**
   * Found in the activity layout in onActivityCreated, so it is null before that call.
   */
  private CardViewNative accountCard;
  private CardViewNative forumCard;

  /**
   * Read from the fragment arguments, then sent as ARG_MODULE_ID to every activity this fragment
   * starts and passed to each account manager call.
   */
  protected long moduleId;
  /**
   * Both cards and the options menu read this without null checks. Sign-out sets its user to null.
   */
  private ForumAccount account;
  protected ApplicationContext appContext;
  /**
   * Refresh checks this task's status so that it does not start a second load while one is still
   * pending or running.
   */
  private LoadCardsTask loadTask;

  /**
   * Stays null until onCreateOptionsMenu runs. onQueryTextSubmit collapses it after handing off a
   * query.
   */
  protected MenuItem searchItem = null;
  private SearchView searchView;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setHasOptionsMenu(true);

    // Cast to the app's own context type, which supplies the config, account manager and
    // preferences. It is also the Context used to start every activity here.
    appContext = (ApplicationContext) this.getActivity().getApplicationContext();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Any PrimaryBgColor value other than "DARK" gives the light layout. The layout is inflated
    // without a parent.
    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
      return inflater.inflate(R.layout.forum_account_dark, null);
    } else {
      return inflater.inflate(R.layout.forum_account_light, null);
    }
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Bundle.getLong returns 0 when the key is missing, so the fragment must be created with this
    // argument.
    moduleId = getArguments().getLong("ARG_MODULE_ID");

    // The account manager must return an account for this id, because later code dereferences it
    // directly.
    account = appContext.accountManager.getAccount(moduleId);

    // Account and forum cards stay hidden until loaded
    accountCard = getActivity().findViewById(R.id.card_account);
    // The lookup goes through the activity rather than the fragment view, so these ids must be
    // unique in the hosting activity's layout.
    accountCard.setVisibility(View.GONE);

    forumCard = getActivity().findViewById(R.id.card_forum);
    forumCard.setVisibility(View.GONE);

    // A fresh load starts every time the activity is created. The cards become visible only in
    // that task's onPostExecute.
    loadTask = new LoadCardsTask();
    loadTask.execute();
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.forum_browse_option_menu, menu);

    // The whole menu setup is guarded, so an error is logged rather than crashing the fragment.
    // For example, Color.parseColor throws on an unparseable ActionBarBgColor, and the icons then
    // keep their defaults.
    try {
      MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
      searchItem = menu.findItem(R.id.menu_search);
      // Because && binds tighter than ||, search is hidden when guest search is off and nobody is
      // signed in, or when the host is not MainActivity. A signed-in user in another activity
      // still gets no search. LoadCardsTask invalidates the menu, so this runs again after the
      // account loads.
      if (!account.isGuestSearchEnabled() && !account.isSignedIn() || !(this.getActivity() instanceof MainActivity)) {
        searchItem.setVisible(false);
      } else {
        searchItem.setVisible(true);
        searchView = (SearchView) searchItem.getActionView();
        try {
          searchView.setIconifiedByDefault(true);
          // The searchable info comes from the hosting activity's component. If SearchManager is
          // null, that step is skipped but the listeners are still attached.
          SearchManager searchManager = (SearchManager)appContext.getSystemService(Context.SEARCH_SERVICE);
          if (null != searchManager) {
            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
            searchView.setSearchableInfo(info);
          }
          searchView.setOnQueryTextListener(this);
          searchView.setOnCloseListener(this);
        } catch (Exception ex) {
          ErrorLogger.log(ex);
        }

        // When the contrast color for the action bar background comes back white, white icons are
        // used. Any other result picks the black icons.
        if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
          refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
          searchItem.setIcon(R.drawable.ic_search_white_24dp);
        } else {
          refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
          searchItem.setIcon(R.drawable.ic_search_black_24dp);
        }
      }
    } catch (Exception ex) {
      ErrorLogger.log(ex);
    }
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_refresh:
        // A new load starts only when there is no task yet or the last one has FINISHED. A tap
        // during a load is ignored, and control always falls through to the superclass.
        if (!(this.loadTask != null && this.loadTask.status != BaseTask.TaskStatus.FINISHED)) {
          // create new load task
          this.loadTask = new LoadCardsTask();
          loadTask.execute();
        }
        break;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A result for request code 111 starts a fresh load without the running-task check used by
      // refresh. Other request codes only reach the superclass.
      if (requestCode == 111) {
        // create new load task
        this.loadTask = new LoadCardsTask();
        loadTask.execute();
      }
  }
  
  @Override
  public boolean onClose() {
      // Returning false leaves the SearchView's default close handling in place.
      return false;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // The query and module id travel as extras. Returning true marks the submit as handled by this
    // listener.
    Intent searchIntent = new Intent(appContext, ForumSearchActivity.class);
    searchIntent.putExtra("ARG_MODULE_ID", moduleId);
    searchIntent.putExtra("ARG_SEARCH_QUERY", query);
    appContext.startActivity(searchIntent);
    searchItem.collapseActionView();
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
      // Returning false keeps the SearchView's default behaviour for text changes.
      return false;
  }
  

  /**
   * Hides the progress bar once its fade-out animation ends.
   */
  final class ProgressHideListener implements Animation.AnimationListener {
    private ProgressBar progressBar;

    public ProgressHideListener(ProgressBar progressBar) {
      this.progressBar = progressBar;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // A view animation does not change the view's visibility. Without setting GONE here, the bar
      // would show again once the fade-out ended.
      progressBar.setVisibility(View.GONE);
    }
  }

  /**
   * Card whose header shows the forum string and whose rows link to forum-wide pages. c() rebuilds
   * the row list from the account's state each time it is called.
   */
  public final class ForumLinksCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

    private List<c_2> items;

    public ForumLinksCard(Context context) {
      super(context);
    }

    @Override
    protected i a() {
      ForumHeaderCard header = new ForumHeaderCard(v);
      // No avatarUrl is set on this header, so its rendering hides the icon.
      header.A = getString(R.string.forum);
      return header;
    }

    @Override
    protected void b() {
      a(false);
    }

    @Override
    protected List<c_2> c() {
      // The list is recreated on each call, so the rows match the account state at that moment.
      items = new ArrayList<c_2>();

      // People link is shown when the forum allows it for guests or the user is signed in
      boolean showPeople = false;
      // A missing config or a restricted account never shows People. Otherwise a
      // guestPeopleEnabled flag of exactly "1" shows it to guests. For example, a flag of "0" with
      // a signed-in user shows it, while a null config hides it even when the user is signed in.
      if (account.forumConfig != null && !account.isRestricted()) {
        if (account.forumConfig.guestPeopleEnabled != null && account.forumConfig.guestPeopleEnabled.equals("1")) {
          showPeople = true;
        } else if (account.isSignedIn()) {
          showPeople = true;
        }
      }

      if (showPeople) {
        ForumLinkItem item = new ForumLinkItem(this);
        item.title = getString(R.string.people);
        item.action = "PEOPLE";
        item.iconRes = R.drawable.ic_group_grey600_48dp;
        items.add(item);
      }

      // Statistics link
      ForumLinkItem statisticsItem = new ForumLinkItem(this);
      statisticsItem.title = getString(R.string.statistics);
      statisticsItem.action = "STATISTICS";
      statisticsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
      items.add(statisticsItem);

      return items;
    }

    /**
     * Copies an item's title, value and icon into a row view and tints the icon at alpha 200 with
     * RGB 60, 178, 239. c() never assigns value, so that column stays empty.
     */
    @Override
    public View a(c_2 object, View view) {
      TextView label = view.findViewById(R.id.row_label);
      TextView value = view.findViewById(R.id.row_value);
      ImageView image = view.findViewById(R.id.icon);
      ForumLinkItem item = (ForumLinkItem) object;
      label.setText(item.title);
      value.setText(item.value);
      image.setImageResource(item.iconRes);
      image.setColorFilter(Color.argb(200, 60, 178, 239));
      return view;
    }

    @Override
    public int d() {
      // The row layout follows the same DARK/light rule as the fragment layout.
      if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
        return R.layout.forum_account_cardwithlist_item_dark;
      } else {
        return R.layout.forum_account_cardwithlist_item_light;
      }
    }

    public final class ForumHeaderCard extends i {

      public String avatarUrl;

      public ForumHeaderCard(Context context) {
        super(context, R.layout.forum_account_cardwithlist_header_main);
      }

      @Override
      public void a(View view) {
        // Each child view is null-checked, so a header layout that lacks the icon or title view
        // simply skips that part.
        if (view != null) {
          SimpleDraweeView imageView = view.findViewById(R.id.card_header_ico);
          if (imageView != null) {
            // An empty or null avatarUrl hides the icon. ForumLinksCard.a() leaves it unset.
            if (TextUtils.isEmpty(avatarUrl)) {
              imageView.setVisibility(View.GONE);
            } else {
              try {
                // Builds an image controller from the parsed URI and passes in the view's current
                // controller. Any exception is logged and the icon is left as it was.
                imageView.setController(com.facebook.drawee.a.a.a_2.a.b()
                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a()).a(false)
                    .a(imageView.getController()).c());
              } catch (Exception ex) {
                ErrorLogger.log(ex);
              }
            }
          }

          TextView textView = view.findViewById(R.id.card_header_title);
          if (textView != null) {
            textView.setText(A);
            // The title color follows the same DARK/light choice as the layouts.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
              textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
            } else {
              textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
            }

          }
        }
      }
    }

    // UI Helper Class
    public final class ForumLinkItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

      public String title;
      public String value;
      public String action;
      public int iconRes;

      public ForumLinkItem(it.gmariotti.cardslib.library.a.b_2 card) {
        super(card);
        // Each item registers its own click handler when it is built. The handler casts the
        // clicked object back to ForumLinkItem, and an action it does not recognise does nothing.
        a(new d_2() {

          @Override
          public void a(c_2 object) {
            ForumLinkItem item = (ForumLinkItem) object;
            if (item.action.equals("STATISTICS")) {
              Intent stats = new Intent(appContext, ForumStatisticsActivity.class);
              stats.putExtra("ARG_MODULE_ID", moduleId);
              appContext.startActivity(stats);
            } else if (item.action.equals("PEOPLE")) {
              Intent i = new Intent(appContext, ForumPeopleActivity.class);
              i.putExtra("ARG_MODULE_ID", moduleId);
              appContext.startActivity(i);
            }
          }
        });

      }

    }
  }

  /**
   * Card listing account actions. The rows depend on sign-in state and on config flags read when
   * c() runs.
   */
  public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

    private List<c_2> items;

    public AccountCard(Context context) {
      super(context);
    }

    @Override
    protected i a() {
      AccountHeaderCard header = new AccountHeaderCard(v);
      // The user name and avatar are shown only when signed in with a non-empty name. Otherwise
      // the header shows the account string and no avatarUrl, so it falls back to the default
      // avatar.
      if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
        header.A = account.user.userName;
        header.avatarUrl = account.user.avatarUrl;
      } else {
        header.A = getString(R.string.account);
      }
      return header;
    }

    @Override
    protected void b() {
      a(false);
    }

    @Override
    protected List<c_2> c() {
      items = new ArrayList<c_2>();

      // Row order follows the order of these checks. A guest with signUpEnabled "1" sees Sign in
      // and Sign up. A signed-in user with messages and conversations enabled sees Messages,
      // Conversations, Profile and Sign out.
      if (!account.isSignedIn()) {
        AccountItem signinItem = new AccountItem(this);
        signinItem.title = getString(R.string.sign_in);
        signinItem.action = "SIGNIN";
        signinItem.iconRes = R.drawable.ic_person_grey600_18dp;
        items.add(signinItem);
      }

      // Sign up needs a config whose flag is exactly "1". A null config, a null flag or any other
      // value hides it.
      if (!account.isSignedIn() && account.forumConfig != null && account.forumConfig.signUpEnabled != null
          && account.forumConfig.signUpEnabled.equals("1")) {
        AccountItem signupItem = new AccountItem(this);
        signupItem.title = getString(R.string.sign_up);
        signupItem.action = "SIGNUP";
        signupItem.iconRes = R.drawable.ic_person_grey600_18dp;
        items.add(signupItem);
      }

      if (account.isSignedIn() && account.isMessageEnabled()) {
        AccountItem messageItem = new AccountItem(this);
        messageItem.title = getString(R.string.messages);
        messageItem.action = "MESSAGE";
        messageItem.iconRes = R.drawable.ic_message_grey600_18dp;
        items.add(messageItem);
      }

      if (account.isSignedIn() && account.isConversationEnabled()) {
        AccountItem conversationItem = new AccountItem(this);
        conversationItem.title = getString(R.string.conversations);
        conversationItem.action = "CONVERSATION";
        conversationItem.iconRes = R.drawable.ic_message_grey600_18dp;
        items.add(conversationItem);
      }
      
      if(account.isSignedIn()) {
        AccountItem profileItem = new AccountItem(this);
        profileItem.title = getString(R.string.profile);
        profileItem.action = "PROFILE";
        profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
        items.add(profileItem);
      }
      
      if(account.isSignedIn()) {
        AccountItem signoutItem = new AccountItem(this);
        signoutItem.title = getString(R.string.sign_out);
        signoutItem.action = "SIGNOUT";
        signoutItem.iconRes = R.drawable.ic_person_grey600_18dp;
        items.add(signoutItem);
      }

      return items;
    }

    /**
     * Row binding is the same as in ForumLinksCard: title, an always-empty value, and the icon
     * with the same tint.
     */
    @Override
    public View a(c_2 object, View view) {
      TextView label = view.findViewById(R.id.row_label);
      TextView value = view.findViewById(R.id.row_value);
      ImageView image = view.findViewById(R.id.icon);
      AccountItem item = (AccountItem) object;
      label.setText(item.title);
      value.setText(item.value);
      image.setImageResource(item.iconRes);
      image.setColorFilter(Color.argb(200, 60, 178, 239));
      return view;
    }

    @Override
    public int d() {
      if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
        return R.layout.forum_account_cardwithlist_item_dark;
      } else {
        return R.layout.forum_account_cardwithlist_item_light;
      }
    }

    /**
     * Unlike ForumHeaderCard, this header always shows an icon. It falls back to a default avatar
     * that matches the theme.
     */
    public final class AccountHeaderCard extends i {

      public String avatarUrl;

      public AccountHeaderCard(Context context) {
        super(context, R.layout.forum_account_cardwithlist_header_main);
      }

      @Override
      public void a(View view) {
        if (view != null) {
          SimpleDraweeView imageView = view.findViewById(R.id.card_header_ico);
          if (imageView != null) {
            try {
              // With no avatar URL, the default avatar drawable is picked by the DARK/light
              // setting. A loading error in either branch is logged.
              if (TextUtils.isEmpty(avatarUrl)) {
                if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                  imageView.setController(com.facebook.drawee.a.a.a_2.a.b()
                      .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a()).a(false)
                      .a(imageView.getController()).c());
                } else {
                  imageView.setController(com.facebook.drawee.a.a.a_2.a.b()
                      .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a()).a(false)
                      .a(imageView.getController()).c());
                }

              } else {
                imageView.setController(com.facebook.drawee.a.a.a_2.a.b()
                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a()).a(false)
                    .a(imageView.getController()).c());
              }
            } catch (Exception ex) {
              ErrorLogger.log(ex);
            }
          }

          TextView textView = view.findViewById(R.id.card_header_title);
          if (textView != null) {
            textView.setText(A);
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
              textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
            } else {
              textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
            }

          }
        }
      }
    }

    // UI Helper Class
    public final class AccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

      public String title;
      public String value;
      public String action;
      public int iconRes;

      public AccountItem(it.gmariotti.cardslib.library.a.b_2 card) {
        super(card);
        a(new d_2() {

          @Override
          public void a(c_2 object) {
            AccountItem item = (AccountItem) object;
            if (item.action.equals("MESSAGE")) {
              Intent i = new Intent(appContext, ForumMessageActivity.class);
              i.putExtra("ARG_MODULE_ID", moduleId);
              appContext.startActivity(i);
            } else if (item.action.equals("CONVERSATION")) {
              Intent i = new Intent(appContext, ForumConversationActivity.class);
              i.putExtra("ARG_MODULE_ID", moduleId);
              appContext.startActivity(i);
            } else if (item.action.equals("SETTINGS")) {
              Intent i = new Intent(appContext, ForumSettingsActivity.class);
              i.putExtra("ARG_MODULE_ID", moduleId);
              appContext.startActivity(i);
            } else if (item.action.equals("PEOPLE")) {
              Intent i = new Intent(appContext, ForumPeopleActivity.class);
              i.putExtra("ARG_MODULE_ID", moduleId);
              appContext.startActivity(i);
            } else if (item.action.equals("PROFILE")) {
              // Sign-in is checked again at tap time, because the extras read account.user and
              // sign-out sets it to null while rows built earlier can still be on screen.
              if(account.isSignedIn()) {
                Intent i = new Intent(appContext, ForumProfileActivity.class);
                i.putExtra("ARG_MODULE_ID", moduleId);
                i.putExtra("ARG_USER_NAME", account.user.userName);
                i.putExtra("ARG_USER_ID", account.user.userId);
                appContext.startActivity(i);
              }
            } else if (item.action.equals("SIGNIN")) {
              Intent i = new Intent(appContext, ForumSignInActivity.class);
              i.putExtra("ARG_MODULE_ID", moduleId);
              // Sign-in and sign-up are started through the activity with request codes 3 and 7,
              // so their results go to the activity's onActivityResult.
              getActivity().startActivityForResult(i, 3);
            } else if (item.action.equals("SIGNUP")) {
              Intent i = new Intent(appContext, ForumSignUpActivity.class);
              i.putExtra("ARG_MODULE_ID", moduleId);
              getActivity().startActivityForResult(i, 7);
            } else if (item.action.equals("SIGNOUT")) {
              // Sign-out asks for confirmation first. The "no" button has no listener and only
              // dismisses the dialog.
              new AlertDialog.Builder(getActivity())
                  .setIcon(android.R.drawable.ic_dialog_alert)
                  .setMessage(getString(R.string.sign_out_prompt))
                  .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                      // The user and the stored login URLs are cleared on the UI thread before the
                      // background sign-out. Any load that runs afterwards sees no user and no
                      // saved URLs.
                      account.user = null;
                      appContext.preferences.setLoginPageUrl(account, null);
                      appContext.preferences.setLoginPostUrl(account, null);
                      new SignOutTask().execute();
                      // Only a MainActivity host is told about the sign-out.
                      if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).onSignOut();
                      }
                    }
                  }).setNegativeButton(getString(R.string.no), null).show();
            }
          }
        });

      }

    }

  }

  /**
   * Runs loadAccount off the UI thread and builds both cards once it finishes. Refresh reads its
   * status field.
   */
  private final class LoadCardsTask extends BaseTask {

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final Object doInBackground() {

      // Do actual work
      return loadAccount();
    }

    /**
     * Returns true when each missing piece loaded or was already present, and false on any
     * exception. onPostExecute ignores the result, so the cards are built either way.
     */
    private Boolean loadAccount() {
      try {

        // Get module if we do not have
        if (account.forumConfig == null) {
          // Only a missing config is fetched, and the fetch goes through the account manager by
          // module id.
          appContext.accountManager.loadForumConfig(moduleId);
        }

        // Get user if we do not have
        if (account.user == null) {
          // When the manager has no login URLs, the ones saved for this account are restored from
          // preferences before the user is loaded.
          if (!appContext.accountManager.hasLoginUrls()) {
            String loginPageUrl = appContext.preferences.getLoginPageUrl(account);
            String loginPostUrl = appContext.preferences.getLoginPostUrl(account);
            appContext.accountManager.setLoginUrls(loginPageUrl, loginPostUrl);
          }
          appContext.accountManager.loadUser(moduleId);
        }

        return true;
      } catch (Exception ex) {
        ErrorLogger.log(ex);
        return false;
      }
    }

    @Override
    protected final void onPostExecute(Object result) {
      // After the fragment is detached, getActivity() would be null, so nothing is built.
      if (!isAdded())
        return;
      // The menu was built before the load, so it is rebuilt for the loaded account.
      getActivity().invalidateOptionsMenu();

      // A new card is made on each load. The first load sets it on the view, and later loads pass
      // it to the view's a method instead.
      AccountCard accountCards = new AccountCard(appContext);
      accountCards.w();
      if (accountCard.getCard() == null) {
        accountCard.setCard(accountCards);
      } else {
        accountCard.a(accountCards);
      }
      accountCard.setVisibility(View.VISIBLE);

      ForumLinksCard linksCards = new ForumLinksCard(appContext);
      linksCards.w();
      if (forumCard.getCard() == null) {
        forumCard.setCard(linksCards);
      } else {
        forumCard.a(linksCards);
      }
      forumCard.setVisibility(View.VISIBLE);

      // fade out the progress bar
      try {

        // The progress bar fades out, and ProgressHideListener sets it to GONE when the animation
        // ends.
        if (getView() != null) {
          ProgressBar progress = getView().findViewById(R.id.progress);
          Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
          animationFadeOut.setAnimationListener(new ProgressHideListener(progress));
          progress.startAnimation(animationFadeOut);
        }
      } catch (Exception ex) {
        ErrorLogger.log(ex);
      }

    }

    @Override
    protected final void onPreExecute() {
      try {
        // Runs on the UI thread before the background work. If the view is not there yet, the
        // exception is logged and the load goes ahead.
        ProgressBar progress = getView().findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
      } catch (Exception ex) {
        ErrorLogger.log(ex);
      }
    }

  }

  // Sign out task
  private final class SignOutTask extends BaseTask {
    private boolean signedOut;

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final Object doInBackground() {

      // Do actual work
      signedOut = appContext.accountManager.signOut(moduleId);
      appContext.accountManager.loginPageUrl = null;
      appContext.accountManager.loginPostUrl = null;
      return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
      // Does nothing after the sign-out. The detached check only returns early.
      if (!isAdded())
        return;

    }

    @Override
    protected final void onPreExecute() {
    }

  }

}
