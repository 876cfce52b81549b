// Stand-in for the swipe-reveal-layout library's com.chauthai.swipereveallayout.SwipeRevealLayout:
// a row whose main view is dragged sideways to reveal the secondary view behind it.
package com.chauthai.swipereveallayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Holds two children: the first is the secondary view (laid out behind), the second the main view
 * (in front). Dragging the main view horizontally reveals the secondary one; on release it settles
 * open or closed. The secondary view's layout_gravity picks the side: right/end reveals it on the
 * right (the main view moves left), anything else on the left (the main view moves right). The
 * open width is the secondary view's width. While closed, the secondary view is kept invisible so
 * it neither shows nor takes touches through the main view.
 * <p>
 * The listener hears onSlide while the main view moves, and onOpened / onClosed when a drag or an
 * animated open(true) / close(true) comes to rest in a new state. open(false) / close(false) only
 * place the views and tell the listener nothing (they restore a state, e.g. when a list rebinds).
 */
public class SwipeRevealLayout extends FrameLayout {

    private static final int STATE_CLOSED = 0;
    private static final int STATE_OPEN = 1;
    private static final long FULL_ANIMATION_MS = 250;
    private static final int MIN_FLING_DP_PER_S = 300;

    private SwipeListener swipeListener;
    private boolean lockDrag = false;

    /** The state last reached and reported; open(false)/close(false) set it silently. */
    private int state = STATE_CLOSED;
    /** Horizontal offset of the main view from its laid-out position. */
    private int mainOffset = 0;

    private final int touchSlop;
    private final float minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging = false;
    private ValueAnimator animator;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the superclass reads attrs here; the library's layout also reads its own dragEdge and
     * mode attributes.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = MIN_FLING_DP_PER_S * context.getResources().getDisplayMetrics().density;
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    /**
     * While locked the main view cannot be dragged; open() and close() still work.
     */
    public void setLockDrag(boolean lock) {
        this.lockDrag = lock;
        if (lock && dragging)
            finishDrag(0);
    }

    public void open(boolean animation) {
        moveTo(STATE_OPEN, animation);
    }

    public void close(boolean animation) {
        moveTo(STATE_CLOSED, animation);
    }

    // ---------------------------------------------------------------------------------------------

    private View secondaryView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View mainView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    /**
     * The side comes from the secondary view's layout_gravity here; the library takes it from
     * dragEdge, which can also be top or bottom.
     */
    private boolean revealsOnRight() {
        View secondary = secondaryView();
        if (secondary == null)
            return false;
        int gravity = ((LayoutParams) secondary.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY)
            return false;
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        return (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
    }

    /** The main view's offset when fully open. */
    private int openOffset() {
        View secondary = secondaryView();
        int range = secondary == null ? 0 : secondary.getMeasuredWidth();
        return revealsOnRight() ? -range : range;
    }

    private int clamp(int offset) {
        int open = openOffset();
        return Math.max(Math.min(0, open), Math.min(Math.max(0, open), offset));
    }

    private void setMainOffset(int offset) {
        View main = mainView();
        if (main == null)
            return;
        main.offsetLeftAndRight(offset - mainOffset);
        mainOffset = offset;
        updateSecondaryVisibility();
        invalidate();
        int open = Math.abs(openOffset());
        if (swipeListener != null && open > 0)
            swipeListener.onSlide(this, Math.abs(offset) / (float) open);
    }

    private void updateSecondaryVisibility() {
        View secondary = secondaryView();
        if (secondary == null || secondary.getVisibility() == GONE)
            return;
        int wanted = mainOffset != 0 || state == STATE_OPEN ? VISIBLE : INVISIBLE;
        if (secondary.getVisibility() != wanted)
            secondary.setVisibility(wanted);
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private void moveTo(final int target, boolean animation) {
        cancelAnimation();
        dragging = false;
        final int targetOffset = target == STATE_OPEN ? openOffset() : 0;
        if (!animation || mainView() == null) {
            state = target;
            View main = mainView();
            if (main != null) {
                main.offsetLeftAndRight(targetOffset - mainOffset);
                mainOffset = targetOffset;
            }
            updateSecondaryVisibility();
            invalidate();
            return;
        }
        int open = Math.abs(openOffset());
        long duration = open == 0 ? 0 : FULL_ANIMATION_MS * Math.abs(targetOffset - mainOffset) / open;
        final ValueAnimator slide = ValueAnimator.ofInt(mainOffset, targetOffset);
        slide.setDuration(duration);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animator == slide)
                    setMainOffset((Integer) animation.getAnimatedValue());
            }
        });
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != slide)
                    return;
                animator = null;
                if (mainOffset != targetOffset)
                    setMainOffset(targetOffset);
                reachState(target);
            }
        });
        animator = slide;
        slide.start();
    }

    private void reachState(int newState) {
        int oldState = state;
        state = newState;
        updateSecondaryVisibility();
        if (swipeListener == null || oldState == newState)
            return;
        if (newState == STATE_OPEN)
            swipeListener.onOpened(this);
        else
            swipeListener.onClosed(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View main = mainView();
        if (main == null)
            return;
        if (!dragging && animator == null)
            mainOffset = state == STATE_OPEN ? openOffset() : 0;
        else
            mainOffset = clamp(mainOffset);
        main.offsetLeftAndRight(mainOffset);
        updateSecondaryVisibility();
    }

    // --------------------------------------- touch ----------------------------------------------

    private void startGesture(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        lastX = downX;
        dragging = false;
        if (velocityTracker != null)
            velocityTracker.clear();
        else
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    /** Starts dragging once the finger has moved past the slop, more sideways than up or down. */
    private boolean checkDragStart(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            cancelAnimation();
            dragging = true;
            lastX = event.getX();
            ViewParent parent = getParent();
            if (parent != null)
                parent.requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    private void finishDrag(float velocityX) {
        dragging = false;
        int open = openOffset();
        boolean toOpen;
        if (Math.abs(velocityX) >= minFlingVelocity)
            toOpen = (velocityX > 0) == (open > 0);
        else
            toOpen = Math.abs(mainOffset) > Math.abs(open) / 2;
        moveTo(toOpen ? STATE_OPEN : STATE_CLOSED, true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (lockDrag || getChildCount() < 2)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                // A touch during the settle animation catches the main view where it is.
                if (animator != null) {
                    cancelAnimation();
                    dragging = true;
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null)
                    velocityTracker.addMovement(event);
                return dragging || checkDragStart(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                    finishDrag(0);
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag || getChildCount() < 2)
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a drag that onInterceptTouchEvent caught from the settle animation.
                boolean caught = dragging;
                startGesture(event);
                dragging = caught;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null)
                    velocityTracker.addMovement(event);
                if (!dragging && !checkDragStart(event))
                    return true;
                setMainOffset(clamp(mainOffset + Math.round(event.getX() - lastX)));
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float velocityX = 0;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);
                        velocityX = velocityTracker.getXVelocity();
                    }
                    finishDrag(velocityX);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                    finishDrag(0);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A row leaving the window jumps to where its animation was heading.
        if (animator != null)
            animator.end();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    // --------------------------------------- listener -------------------------------------------

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        /**
         * @param slideOffset 0 closed to 1 fully open
         */
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    /**
     * A SwipeListener that does nothing; override only the events wanted.
     */
    public static class SimpleSwipeListener implements SwipeListener {
        @Override
        public void onClosed(SwipeRevealLayout view) {
        }

        @Override
        public void onOpened(SwipeRevealLayout view) {
        }

        @Override
        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    }
}
