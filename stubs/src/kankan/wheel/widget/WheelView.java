/*
 * Stand-in for the kankan wheel library's WheelView: a small working replacement, a vertical
 * picker that shows the current item and its neighbours and is turned by dragging, flinging or
 * tapping.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical picker wheel. The current item sits in the middle between two lines, with up to two
 * neighbours above and below it fading out. Dragging turns the wheel (a fling keeps it turning)
 * and it then settles on the item nearest the middle; tapping a neighbour turns the wheel to it.
 * Every change of the current item, whether by the user or by {@link #setCurrentItem(int)},
 * is reported to the changing listeners.
 *
 * <p>The item views come from a {@link WheelViewAdapter} and are the wheel's children, so they
 * are found when walking the view tree.
 */
public class WheelView extends ViewGroup {

    /** Number of item rows the wheel is tall. */
    private static final int VISIBLE_ITEMS = 5;

    /** Smallest row height, in dp. */
    private static final int MIN_ITEM_HEIGHT_DP = 36;

    /** Duration of the settling animation, in ms. */
    private static final int JUSTIFY_DURATION = 300;

    /** Most item views kept for reuse. */
    private static final int MAX_RECYCLED = VISIBLE_ITEMS * 2 + 4;

    private WheelViewAdapter mAdapter;

    private int mCurrentItem;

    /** Pixels the items are moved down from their resting place (negative: up). */
    private float mOffset;

    private int mItemHeight;

    /** Adapter index of the first child. */
    private int mFirstShownItem;

    private final List<OnWheelChangedListener> mChangingListeners =
            new ArrayList<OnWheelChangedListener>();

    private final List<View> mRecycledViews = new ArrayList<View>();

    private final Scroller mScroller;

    private int mLastScrollY;

    /** True while settling, false while flinging. */
    private boolean mJustifying;

    private boolean mAnimating;

    /** Changed whenever an animation is stopped, so a step of a stopped one ends there. */
    private int mAnimationId;

    private VelocityTracker mVelocityTracker;

    private float mDownY;

    private float mLastY;

    private boolean mDragging;

    private final int mTouchSlop;

    private final int mMinFlingVelocity;

    private final int mMaxFlingVelocity;

    private final int mMinItemHeight;

    private final Paint mLinePaint;

    private final Runnable mAnimationStep = new Runnable() {
        @Override
        public void run() {
            stepAnimation();
        }
    };

    /**
     * Creates a wheel from XML.
     */
    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
        float density = context.getResources().getDisplayMetrics().density;
        mMinItemHeight = Math.round(MIN_ITEM_HEIGHT_DP * density);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(0x66888888);
        mLinePaint.setStrokeWidth(Math.max(1f, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics())));
    }

    /**
     * Creates a wheel from XML.
     */
    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a wheel in code.
     */
    public WheelView(Context context) {
        this(context, null, 0);
    }

    /**
     * Sets the items. The current item stays, or becomes the last item if the new adapter has
     * fewer; no change is reported for that.
     *
     * @param adapter the items, or null for none
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        stopAnimation();
        mAdapter = adapter;
        mOffset = 0;
        mRecycledViews.clear();
        int count = getItemsCount();
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        removeAllViewsInLayout();
        rebuildItems();
        requestLayout();
        invalidate();
    }

    /**
     * Makes an item current at once and reports the change. An index outside the items, or the
     * current one, is ignored.
     *
     * @param index the item's index
     */
    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes an item current and reports the change. The item is current when this returns; with
     * animated, the wheel is then seen turning to it. An index outside the items, or the current
     * one, is ignored.
     *
     * @param index the item's index
     * @param animated whether to show the wheel turning
     */
    public void setCurrentItem(int index, boolean animated) {
        if (index < 0 || index >= getItemsCount() || index == mCurrentItem) {
            return;
        }
        stopAnimation();
        int old = mCurrentItem;
        if (animated && mItemHeight > 0) {
            // Keep the items where they are drawn now, then let them settle on the new item.
            float limit = VISIBLE_ITEMS * mItemHeight;
            mOffset = Math.max(-limit, Math.min(limit, mOffset + (index - old) * mItemHeight));
        } else {
            mOffset = 0;
        }
        mCurrentItem = index;
        rebuildItems();
        notifyChangingListeners(old, index);
        if (mOffset != 0) {
            startJustify();
        }
    }

    /**
     * Returns the index of the current item (0 when there are no items).
     */
    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Adds a listener told of every change of the current item.
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        if (listener != null && !mChangingListeners.contains(listener)) {
            mChangingListeners.add(listener);
        }
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener
                : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return mAdapter != null ? mAdapter.getItemsCount() : 0;
    }

    // *********************************
    // Items
    // *********************************

    /**
     * Makes the children: the current item and enough neighbours to fill the wheel at the
     * present offset.
     */
    private void rebuildItems() {
        for (int i = 0; i < getChildCount() && mRecycledViews.size() < MAX_RECYCLED; i++) {
            mRecycledViews.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = getItemsCount();
        if (count == 0) {
            invalidate();
            return;
        }
        int height = Math.max(1, mItemHeight);
        int extra = VISIBLE_ITEMS / 2 + 1 + (int) Math.ceil(Math.abs(mOffset) / height);
        int first = Math.max(0, mCurrentItem - extra);
        int last = Math.min(count - 1, mCurrentItem + extra);
        mFirstShownItem = first;
        for (int index = first; index <= last; index++) {
            View convertView = mRecycledViews.isEmpty() ? null
                    : mRecycledViews.remove(mRecycledViews.size() - 1);
            View item = mAdapter.getItem(index, convertView, this);
            if (item == null) {
                item = new View(getContext());
            }
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            LayoutParams params = item.getLayoutParams();
            if (params == null || !checkLayoutParams(params)) {
                params = generateDefaultLayoutParams();
            }
            // The library's WheelView extends View and draws its items itself; here each item is a
            // child view of this ViewGroup, which layoutItems places and fades.
            addViewInLayout(item, -1, params, true);
        }
        if (getWidth() > 0) {
            layoutItems();
        }
        invalidate();
    }

    /**
     * Places the children in rows around the middle, moved by the offset, fading with distance.
     */
    private void layoutItems() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int centerTop = getPaddingTop() + (contentHeight - mItemHeight) / 2;
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY);
        int offset = Math.round(mOffset);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int row = mFirstShownItem + i - mCurrentItem;
            int top = centerTop + row * mItemHeight + offset;
            child.measure(widthSpec, heightSpec);
            child.layout(getPaddingLeft(), top, getPaddingLeft() + width, top + mItemHeight);
            float distance = Math.abs(row * mItemHeight + offset)
                    / (float) Math.max(1, mItemHeight);
            child.setAlpha(Math.max(0.2f, 1f - 0.3f * distance));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = (widthMode == MeasureSpec.UNSPECIFIED)
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - horizontalPadding),
                        MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        mItemHeight = Math.max(maxHeight, mMinItemHeight);
        int width = resolveSize(Math.max(maxWidth + horizontalPadding, getSuggestedMinimumWidth()),
                widthMeasureSpec);
        int height = resolveSize(Math.max(mItemHeight * VISIBLE_ITEMS + verticalPadding,
                getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mItemHeight <= 0 || getItemsCount() == 0) {
            return;
        }
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float top = getPaddingTop() + (contentHeight - mItemHeight) / 2;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        canvas.drawLine(left, top, right, top, mLinePaint);
        canvas.drawLine(left, top + mItemHeight, right, top + mItemHeight, mLinePaint);
    }

    // *********************************
    // Turning
    // *********************************

    /**
     * Moves the items by dy pixels, changing the current item each time another item comes
     * nearest the middle.
     *
     * @return false if the wheel stopped at its first or last item
     */
    private boolean scrollItems(float dy) {
        int count = getItemsCount();
        if (count == 0 || mItemHeight <= 0) {
            return false;
        }
        float offset = mOffset + dy;
        int newCurrent = mCurrentItem - Math.round(offset / mItemHeight);
        newCurrent = Math.max(0, Math.min(count - 1, newCurrent));
        offset += (newCurrent - mCurrentItem) * mItemHeight;
        float limit = mItemHeight / 2f;
        boolean stopped = false;
        if (newCurrent == 0 && offset > limit) {
            offset = limit;
            stopped = true;
        }
        if (newCurrent == count - 1 && offset < -limit) {
            offset = -limit;
            stopped = true;
        }
        mOffset = offset;
        int old = mCurrentItem;
        if (newCurrent != old) {
            mCurrentItem = newCurrent;
            rebuildItems();
            notifyChangingListeners(old, newCurrent);
        } else {
            layoutItems();
        }
        return !stopped;
    }

    private void startFling(float velocityY) {
        stopAnimation();
        int range = getItemsCount() * mItemHeight;
        mJustifying = false;
        mLastScrollY = 0;
        mScroller.fling(0, 0, 0, Math.round(velocityY), 0, 0, -range, range);
        mAnimating = true;
        postOnAnimation(mAnimationStep);
    }

    /**
     * Settles the items back to their resting place around the current item.
     */
    private void startJustify() {
        stopAnimation();
        int distance = -Math.round(mOffset);
        if (distance == 0) {
            mOffset = 0;
            layoutItems();
            return;
        }
        mJustifying = true;
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        mAnimating = true;
        postOnAnimation(mAnimationStep);
    }

    private void stepAnimation() {
        if (!mAnimating) {
            return;
        }
        int animationId = mAnimationId;
        boolean more = mScroller.computeScrollOffset();
        int y = mScroller.getCurrY();
        int delta = y - mLastScrollY;
        mLastScrollY = y;
        if (mJustifying) {
            mOffset += delta;
            if (more) {
                layoutItems();
            } else {
                // At rest: keep only the children that are needed there.
                mOffset = 0;
                rebuildItems();
            }
        } else if (!scrollItems(delta)) {
            more = false;
        }
        if (animationId != mAnimationId) {
            // A listener moved the wheel and so replaced this animation.
            return;
        }
        if (more) {
            postOnAnimation(mAnimationStep);
        } else {
            mAnimating = false;
            if (!mJustifying) {
                startJustify();
            }
        }
    }

    private void stopAnimation() {
        mAnimationId++;
        mAnimating = false;
        mScroller.forceFinished(true);
        removeCallbacks(mAnimationStep);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The wheel handles every touch itself; its items are not meant to be touched.
        return getItemsCount() > 0 && isEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0 || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                mDownY = event.getY();
                mLastY = mDownY;
                mDragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    // From here the items follow the finger from where it went down.
                    mDragging = true;
                    mLastY = mDownY;
                }
                if (mDragging) {
                    scrollItems(y - mLastY);
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        startFling(velocity);
                    } else {
                        startJustify();
                    }
                } else {
                    onTap(event.getY());
                    performClick();
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    startJustify();
                }
                releaseVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Turns the wheel to the item drawn under y.
     */
    private void onTap(float y) {
        if (mItemHeight <= 0) {
            return;
        }
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float center = getPaddingTop() + contentHeight / 2f;
        int rows = Math.round((y - center - mOffset) / mItemHeight);
        int target = Math.max(0, Math.min(getItemsCount() - 1, mCurrentItem + rows));
        if (target != mCurrentItem) {
            setCurrentItem(target, true);
        } else if (mOffset != 0) {
            startJustify();
        }
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimating) {
            // Finish at the resting place rather than mid-turn.
            stopAnimation();
            mOffset = 0;
            layoutItems();
        }
        super.onDetachedFromWindow();
    }
}
