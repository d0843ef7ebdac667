package com.wellaren.manager;

import com.google.gson.Gson;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.util.ErrorLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one account per forum module and talks to the forum at the settings' ForumUrl: its config,
 * and the user of the login known by its two URLs.
 */
public class AccountManager {

  public String loginPageUrl;
  public String loginPostUrl;

  private ConfigManager.Config config;
  private Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
  private Gson gson = new Gson();

  public AccountManager(ConfigManager.Config config) {
    this.config = config;
  }

  public synchronized ForumAccount getAccount(long moduleId) {
    ForumAccount account = accounts.get(moduleId);
    if (account == null) {
      account = new ForumAccount();
      account.moduleId = moduleId;
      accounts.put(moduleId, account);
    }
    return account;
  }

  public void loadForumConfig(long moduleId) throws IOException {
    getAccount(moduleId).forumConfig = read(open(config.ForumUrl + "/config", "GET"), ForumAccount.ForumConfig.class);
  }

  public boolean hasLoginUrls() {
    return loginPageUrl != null && loginPostUrl != null;
  }

  public void setLoginUrls(String loginPageUrl, String loginPostUrl) {
    this.loginPageUrl = loginPageUrl;
    this.loginPostUrl = loginPostUrl;
  }

  /**
   * Sets the account's user from the login page, or null when there is no live login.
   */
  public void loadUser(long moduleId) throws IOException {
    ForumAccount account = getAccount(moduleId);
    account.user = null;
    if (hasLoginUrls()) {
      HttpURLConnection connection = open(loginPageUrl, "GET");
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        account.user = read(connection, ForumAccount.User.class);
      }
    }
  }

  /**
   * Ends the login at the forum; true when the forum did.
   */
  public boolean signOut(long moduleId) {
    try {
      return open(loginPostUrl, "POST").getResponseCode() == HttpURLConnection.HTTP_OK;
    } catch (Exception ex) {
      ErrorLogger.log(ex);
      return false;
    }
  }

  private HttpURLConnection open(String url, String method) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setRequestMethod(method);
    return connection;
  }

  private <T> T read(HttpURLConnection connection, Class<T> type) throws IOException {
    return gson.fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), type);
  }
}
