/*
 * Provides an AsyncTask base that holds its target only through a WeakReference, so a running task
 * does not keep that object reachable. Each final callback reads the reference and forwards to the
 * matching subclass hook only while the target still exists. Subclasses override the target-taking
 * variants: doInBackground is required, and the pre-execute, progress and post-execute hooks are
 * optional.
 */
package com.welnetro.androidbaike.tool;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget>
        extends AsyncTask<Params, Progress, Result> {
    protected WeakReference<WeakTarget> mTarget;

    public WeakAsyncTask(WeakTarget target) {
        mTarget = new WeakReference<WeakTarget>(target);
    }

    @Override
    protected final void onPreExecute() {
        WeakTarget target = mTarget.get();
        if (target != null) {
            onPreExecute(target);
        }
    }

    protected void onPreExecute(WeakTarget target) {
        
    }

    @Override
    protected final Result doInBackground(Params... params) {
        WeakTarget target = mTarget.get();
        // If the target has been collected before the background step runs, the subclass body is
        // skipped and null becomes the result.
        return target != null ? doInBackground(target, params) : null;
    }
    
    protected abstract Result doInBackground(WeakTarget target,
            Params... params);

    @Override
    protected final void onPostExecute(Result result) {
        // The target is read again at each callback, since it can be collected between steps; if
        // it is gone, the result is dropped.
        WeakTarget target = mTarget.get();
        if (target != null) {
            onPostExecute(target, result);
        }
    }

    protected void onPostExecute(WeakTarget target, Result result) {
        
    }

    @Override
    protected final void onProgressUpdate(Progress... values) {
        WeakTarget target = mTarget.get();
        if (target != null) {
            onProgressUpdate(target, values);
        }
    }

    protected void onProgressUpdate(WeakTarget target, Progress... values) {
        
    }
}
