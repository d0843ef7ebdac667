/*
 * Stores the login page and post URLs per forum module in private shared preferences. Each value's
 * key joins a fixed prefix with the account's module id.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccount;

/**
 * The login URLs of each forum account, kept by module id.
 */
public class Preferences {

  private SharedPreferences prefs;

  public Preferences(Context context) {
    prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
  }

  public String getLoginPageUrl(ForumAccount account) {
    // For module 1 the key is "loginPageUrl1". An unknown key returns null.
    return prefs.getString("loginPageUrl" + account.moduleId, null);
  }

  public void setLoginPageUrl(ForumAccount account, String url) {
    // apply writes in the background. Under SharedPreferences, putting null removes the key, so
    // storing null clears the URL.
    prefs.edit().putString("loginPageUrl" + account.moduleId, url).apply();
  }

  public String getLoginPostUrl(ForumAccount account) {
    return prefs.getString("loginPostUrl" + account.moduleId, null);
  }

  public void setLoginPostUrl(ForumAccount account, String url) {
    prefs.edit().putString("loginPostUrl" + account.moduleId, url).apply();
  }
}
