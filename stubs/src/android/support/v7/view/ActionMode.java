/*
 * Stand-in for the appcompat-v7 library's ActionMode: a small working replacement whose
 * instances are made by ActionBarActivity over the platform's android.view.ActionMode.
 */
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuItem;

/**
 * A contextual mode of the action bar, started with
 * {@link android.support.v7.app.ActionBarActivity#startSupportActionMode(Callback)}.
 */
public abstract class ActionMode {

    /**
     * Ends the mode; the callback's {@link Callback#onDestroyActionMode(ActionMode)} is called.
     * Calling it on a mode that has already ended does nothing.
     */
    public abstract void finish();

    /**
     * Receives the events of an action mode.
     */
    public interface Callback {

        /**
         * Called once when the mode starts, to fill its menu.
         *
         * @return true to start the mode, false to abort it
         */
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        /**
         * Called after {@link #onCreateActionMode} and whenever the mode is invalidated.
         *
         * @return true if the menu was changed
         */
        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        /**
         * Called when one of the mode's menu items is clicked.
         *
         * @return true if the click was handled
         */
        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        /**
         * Called when the mode ends, whether by {@link ActionMode#finish()} or by its close
         * button.
         */
        void onDestroyActionMode(ActionMode mode);
    }
}
