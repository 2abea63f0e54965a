package com.weldaza.fma.views.interfaces;

import android.view.View;

/**
 * An activity whose action bar holds a custom view that its fragments set, show and hide.
 */
public interface FMAActionBarCustomViewInterface {

    /**
     * @return the container of the custom view
     */
    View getActionBarCustomView();

    /**
     * Puts the view in the action bar; null clears it.
     */
    void setActionBarCustomView(View customView);

    /**
     * Inflates the layout into the action bar; 0 clears it.
     */
    void setActionBarCustomView(int customViewResource);

    /**
     * Shows the custom view.
     */
    void showActionBarCustomView();

    /**
     * Hides the custom view.
     */
    void hideActionBarCustomView();
}
