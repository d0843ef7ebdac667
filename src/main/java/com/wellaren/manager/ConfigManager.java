/*
 * Loads the app settings once, at construction, from the assets file settings.json. Gson fills
 * Config by exact field names.
 */
package com.wellaren.manager;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the app's settings from assets/settings.json.
 */
public class ConfigManager {

  public Config config;

  public ConfigManager(Context context) {
    try (Reader reader = new InputStreamReader(context.getAssets().open("settings.json"), "UTF-8")) {
      config = new Gson().fromJson(reader, Config.class);
    } catch (IOException ex) {
      // A missing or unreadable file fails construction, and with it the application's onCreate.
      throw new IllegalStateException(ex);
    }
  }

  public static class Config {
    public String PrimaryBgColor;
    public String ActionBarBgColor;
    public long ForumModuleId;
    public String ForumUrl;
  }
}
