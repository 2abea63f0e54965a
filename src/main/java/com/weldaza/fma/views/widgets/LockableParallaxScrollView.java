package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A scroll view whose scrolling can be switched off, and whose content's first child (a header
 * such as a map) moves at half the scroll speed, so the rows below slide over it.
 */
public class LockableParallaxScrollView extends ScrollView {

    private static final String TAG = LockableParallaxScrollView.class.getSimpleName();

    private boolean scrollingEnabled = true;

    public LockableParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Allows or forbids scrolling by touch; while forbidden the touches go to the children.
     */
    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While scrolling is off the scroll view never intercepts, so children get every touch.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while off leaves the event unconsumed.
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // This is skipped when the content is missing, is not a ViewGroup, or has no children.
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup
                && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
            ((ViewGroup) getChildAt(0)).getChildAt(0).setTranslationY(t / 2f);
        }
    }
}
