/*
 * Launcher activity that hosts the account page for the module set in the settings. On first
 * creation it adds ForumAccountFragment over the content view. Sign-in and sign-up results, and
 * onSignOut, reload it through reload.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account page of the configured forum module.
 */
public class MainActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A recreated activity gets its fragment back from the fragment manager, so adding one here
    // too would stack a second page.
    if (savedInstanceState == null) {
      Bundle args = new Bundle();
      args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).configManager.config.ForumModuleId);
      ForumAccountFragment fragment = new ForumAccountFragment();
      fragment.setArguments(args);
      getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Sign-in (3) and sign-up (7) are started by the fragment through this activity.
    if (requestCode == 3 || requestCode == 7) {
      reload();
    }
  }

  public void onSignOut() {
    reload();
  }

  private void reload() {
    // Passes the fragment a fixed request code with RESULT_OK and no data, then rebuilds the
    // options menu.
    getFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, RESULT_OK, null);
    invalidateOptionsMenu();
  }
}
