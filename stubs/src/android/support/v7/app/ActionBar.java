/*
 * Stand-in for the appcompat-v7 library's ActionBar: a small working replacement that wraps the
 * platform action bar (android.app.ActionBar) of an ActionBarActivity.
 */
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The action bar of an {@link ActionBarActivity}. Every call goes to the activity's platform
 * action bar; when the activity's theme has none, the calls are kept here (the custom view is
 * still inflated and returned) so that callers work the same, with nothing shown.
 */
public class ActionBar {

    private final Activity mActivity;

    /** Custom view kept when the activity has no platform action bar. */
    private View mCustomView;

    /**
     * Unlike appcompat's ActionBar, which is abstract, this stub is a concrete class that
     * ActionBarActivity builds over the activity's platform bar.
     */
    ActionBar(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows home as an "up" affordance.
     */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    /**
     * Makes the home button clickable; clicks arrive at onOptionsItemSelected with the item id
     * android.R.id.home.
     */
    public void setHomeButtonEnabled(boolean enabled) {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setHomeButtonEnabled(enabled);
        }
    }

    /**
     * Sets the drawable shown as the "up" indicator next to home.
     */
    public void setHomeAsUpIndicator(Drawable indicator) {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setHomeAsUpIndicator(indicator);
        }
    }

    /**
     * Returns the custom view set with {@link #setCustomView(int)}, or null if none is set.
     */
    public View getCustomView() {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            return bar.getCustomView();
        }
        return mCustomView;
    }

    /**
     * Inflates the layout and sets it as the action bar's custom view.
     *
     * @param resId the layout resource
     */
    public void setCustomView(int resId) {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.setCustomView(resId);
        } else {
            mCustomView = LayoutInflater.from(mActivity).inflate(resId, null);
        }
    }
}
