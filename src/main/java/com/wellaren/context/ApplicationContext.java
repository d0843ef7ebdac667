/*
 * The application object builds the shared managers and preferences once, on process start.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.AccountManager;
import com.wellaren.manager.ConfigManager;

public class ApplicationContext extends Application {

  public ConfigManager configManager;
  public AccountManager accountManager;
  public Preferences preferences;

  @Override
  public void onCreate() {
    super.onCreate();
    configManager = new ConfigManager(this);
    // Must follow the ConfigManager, whose Config object it keeps and shares, so later edits to
    // that config reach it.
    accountManager = new AccountManager(configManager.config);
    preferences = new Preferences(this);
  }
}
