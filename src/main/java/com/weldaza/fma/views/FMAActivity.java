package com.weldaza.fma.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.weldaza.fma.R;

/**
 * Base activity that shows its screens as a stack of fragments in {@code R.id.fragment_content},
 * kept in the fragment manager's back stack so it survives recreation.
 */
public class FMAActivity extends FMAActionBarActivity {

    private static final String ROOT_TAG = "ROOT";

    /**
     * Clears the stack and shows a new instance of the named fragment class as its root.
     */
    public void switchFragment(String fragmentClassName) {
        switchFragment(Fragment.instantiate(this, fragmentClassName));
    }

    /**
     * Clears the stack and shows the fragment as its root.
     */
    public void switchFragment(Fragment fragment) {
        popFragmentStackToRoot();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, fragment, ROOT_TAG)
                .commit();
    }

    /**
     * Shows the fragment on top of the current one; back returns to the current one.
     */
    public void addFragmentToStack(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.replace(R.id.fragment_content, fragment, "fragment" + manager.getBackStackEntryCount());
        ft.addToBackStack("fragment" + manager.getBackStackEntryCount());
        ft.commit();
    }

    /**
     * Goes back to the previous fragment.
     */
    public void popFragmentStack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Goes back to the root fragment.
     */
    public void popFragmentStackToRoot() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Replaces the fragment on top of the stack with the given one.
     */
    public void popFragmentAndToStack(Fragment fragment) {
        popFragmentStack();
        addFragmentToStack(fragment);
    }
}
