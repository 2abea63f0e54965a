/*
 * Stand-in for the appcompat-v7 library's ActionBarActivity: a small working replacement over
 * the platform action bar and the platform action mode.
 */
package android.support.v7.app;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A FragmentActivity with a support action bar and support action modes. Its theme should give
 * it a platform action bar (for example one based on android:Theme.Material.Light).
 */
public class ActionBarActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    /**
     * Returns the activity's action bar, a wrapper over the platform one.
     */
    public ActionBar getSupportActionBar() {
        // Unlike appcompat, whose getSupportActionBar returns null when the theme has no action
        // bar, this stub always returns a wrapper, so callers never see null.
        if (mSupportActionBar == null) {
            mSupportActionBar = new ActionBar(this);
        }
        return mSupportActionBar;
    }

    /**
     * Starts a contextual action mode over the action bar.
     *
     * <p>As with the appcompat library, the mode's close button can be found in the window with
     * the app's {@code R.id.action_mode_close_button} (when the app declares that id) while the
     * mode is active.
     *
     * @param callback receives the mode's events
     * @return the started mode, or null if the callback refused it
     */
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        PlatformActionMode mode = new PlatformActionMode();
        android.view.ActionMode started = startActionMode(new PlatformCallback(callback, mode));
        if (started == null) {
            return null;
        }
        mode.mPlatformMode = started;
        mode.setCloseButtonAppId(true);
        return mode;
    }

    /**
     * A support ActionMode over a platform one.
     */
    private final class PlatformActionMode extends ActionMode {

        private android.view.ActionMode mPlatformMode;

        private boolean mFinished;

        /** The platform close button while it carries the app's id. */
        private View mRenamedCloseButton;

        private int mPlatformCloseId;

        @Override
        public void finish() {
            if (!mFinished && mPlatformMode != null) {
                mPlatformMode.finish();
            }
        }

        /**
         * Gives the platform close button the app's action_mode_close_button id (true), or gives
         * it back its own id (false) so that the platform finds it for the next mode.
         */
        void setCloseButtonAppId(boolean appId) {
            if (!appId) {
                if (mRenamedCloseButton != null) {
                    mRenamedCloseButton.setId(mPlatformCloseId);
                    mRenamedCloseButton = null;
                }
                return;
            }
            int platformId = Resources.getSystem().getIdentifier("action_mode_close_button",
                    "id", "android");
            int ownId = getResources().getIdentifier("action_mode_close_button", "id",
                    getPackageName());
            if (platformId == 0 || ownId == 0 || getWindow() == null) {
                return;
            }
            View closeButton = getWindow().getDecorView().findViewById(platformId);
            // The platform wraps the close icon in a layout; appcompat's button is the ImageView.
            if (closeButton instanceof ViewGroup && ((ViewGroup) closeButton).getChildAt(0) instanceof ImageView) {
                closeButton = ((ViewGroup) closeButton).getChildAt(0);
            }
            if (closeButton != null) {
                mPlatformCloseId = closeButton.getId();
                mRenamedCloseButton = closeButton;
                closeButton.setId(ownId);
            }
        }
    }

    /**
     * Forwards the platform mode's events to a support callback.
     */
    private static final class PlatformCallback implements android.view.ActionMode.Callback {

        private final ActionMode.Callback mCallback;

        private final PlatformActionMode mMode;

        PlatformCallback(ActionMode.Callback callback, PlatformActionMode mode) {
            mCallback = callback;
            mMode = mode;
        }

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            mMode.mPlatformMode = mode;
            return mCallback.onCreateActionMode(mMode, menu);
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            return mCallback.onPrepareActionMode(mMode, menu);
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            return mCallback.onActionItemClicked(mMode, item);
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            mMode.mFinished = true;
            mMode.setCloseButtonAppId(false);
            mCallback.onDestroyActionMode(mMode);
        }
    }
}
