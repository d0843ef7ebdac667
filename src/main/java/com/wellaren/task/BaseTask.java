/*
 * Base for background work with its own lifecycle hooks. execute marks the task RUNNING and runs
 * the hooks through a new AsyncTask each call. Either ending hook marks it FINISHED.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the UI thread between onPreExecute and onPostExecute (or onCancelled),
 * keeping its progress in status.
 */
public abstract class BaseTask {

  public enum TaskStatus {
    PENDING, RUNNING, FINISHED
  }

  /**
   * Nothing resets this to PENDING. A second execute sets RUNNING again.
   */
  public TaskStatus status = TaskStatus.PENDING;

  protected abstract void onPreExecute();

  protected abstract Object doInBackground();

  protected abstract void onPostExecute(Object result);

  protected abstract void onCancelled();

  public final void execute(Void... params) {
    // Set before the AsyncTask starts, so callers see RUNNING even while the work is still queued.
    status = TaskStatus.RUNNING;
    new AsyncTask<Void, Void, Object>() {
      @Override
      protected void onPreExecute() {
        BaseTask.this.onPreExecute();
      }

      @Override
      protected Object doInBackground(Void... params) {
        return BaseTask.this.doInBackground();
      }

      @Override
      protected void onPostExecute(Object result) {
        // Set before the subclass hook runs, so the hook already sees FINISHED.
        status = TaskStatus.FINISHED;
        BaseTask.this.onPostExecute(result);
      }

      @Override
      protected void onCancelled() {
        status = TaskStatus.FINISHED;
        BaseTask.this.onCancelled();
      }
    }.execute(params);
  }
}
