package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Replacement for SmartRefreshLayout 1.x (no registry serves the 1.x API): a layout with a header
 * above and a footer below its content. Pulling the content down past the header's height and
 * releasing refreshes, pulling it up past the footer's height loads more; the listener is told, and
 * finishRefresh/finishLoadMore end it after the header or footer has shown its result.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_MS = 250;

    private RefreshInternal mHeader;
    private RefreshInternal mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private RefreshState mState = RefreshState.None;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mEnableAutoLoadMore = true;
    private boolean mHeaderTranslatesContent = true;
    private boolean mFooterTranslatesContent = true;
    private boolean mNoMoreData;
    private boolean mHeaderTouchWhenRefreshing;
    private boolean mFooterTouchWhenLoading;
    private int mHeaderBackground;
    private int mFooterBackground;
    private boolean mHeaderInitialized;
    private boolean mFooterInitialized;
    private int mSpinner;
    private float mDownY;
    private boolean mDragging;
    private ValueAnimator mAnimator;
    private final Paint mPaint = new Paint();
    private final int mTouchSlop;
    private final RefreshKernel mKernel = new Kernel();

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mHeader == null) {
                mHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && mFooter == null) {
                mFooter = (RefreshFooter) child;
                mEnableLoadMore = true;
            }
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((mHeader == null || child != mHeader.getView()) && (mFooter == null || child != mFooter.getView())) {
                return child;
            }
        }
        return null;
    }

    private int headerHeight() {
        return mHeader == null ? 0 : mHeader.getView().getMeasuredHeight();
    }

    private int footerHeight() {
        return mFooter == null ? 0 : mFooter.getView().getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int innerWidth = width - getPaddingLeft() - getPaddingRight();
            int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, innerWidth), MeasureSpec.EXACTLY);
            boolean edge = (mHeader != null && child == mHeader.getView()) || (mFooter != null && child == mFooter.getView());
            int childHeight = edge
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
            if (edge && child.getLayoutParams() != null && child.getLayoutParams().height > 0) {
                childHeight = MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY);
            }
            child.measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int height = b - t;
        View content = content();
        if (content != null) {
            content.layout(left, getPaddingTop(), left + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            header.layout(left, -header.getMeasuredHeight(), left + header.getMeasuredWidth(), 0);
            if (!mHeaderInitialized) {
                mHeaderInitialized = true;
                mHeader.onInitialized(mKernel, headerHeight(), headerHeight() * 2);
            }
        }
        if (mFooter != null) {
            View footer = mFooter.getView();
            footer.layout(left, height, left + footer.getMeasuredWidth(), height + footer.getMeasuredHeight());
            if (!mFooterInitialized) {
                mFooterInitialized = true;
                mFooter.onInitialized(mKernel, footerHeight(), footerHeight() * 2);
            }
        }
        applySpinner();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mSpinner > 0 && mHeaderBackground != 0) {
            mPaint.setColor(mHeaderBackground);
            canvas.drawRect(0, 0, getWidth(), mSpinner, mPaint);
        } else if (mSpinner < 0 && mFooterBackground != 0) {
            mPaint.setColor(mFooterBackground);
            canvas.drawRect(0, getHeight() + mSpinner, getWidth(), getHeight(), mPaint);
        }
        super.dispatchDraw(canvas);
    }

    private void applySpinner() {
        View content = content();
        if (mHeader != null) mHeader.getView().setTranslationY(Math.max(mSpinner, 0));
        if (mFooter != null) mFooter.getView().setTranslationY(Math.min(mSpinner, 0));
        if (content != null) {
            boolean translate = mSpinner > 0 ? mHeaderTranslatesContent : mFooterTranslatesContent;
            content.setTranslationY(translate ? mSpinner : 0);
        }
        invalidate();
    }

    private void moveSpinner(int spinner, boolean dragging) {
        mSpinner = spinner;
        applySpinner();
        if (spinner > 0 && mHeader != null) {
            int h = Math.max(1, headerHeight());
            if (dragging) {
                mHeader.onPulling(spinner / (float) h, spinner, h, h * 2);
            } else {
                mHeader.onReleasing(spinner / (float) h, spinner, h, h * 2);
            }
        } else if (spinner < 0 && mFooter != null) {
            int h = Math.max(1, footerHeight());
            if (dragging) {
                mFooter.onPulling(-spinner / (float) h, -spinner, h, h * 2);
            } else {
                mFooter.onReleasing(-spinner / (float) h, -spinner, h, h * 2);
            }
        }
    }

    private void animSpinner(int end, final Runnable then) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofInt(mSpinner, end);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue(), false));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && then != null) then.run();
            }
        });
        mAnimator.start();
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) return;
        mState = state;
        if (mHeader != null) mHeader.onStateChanged(this, old, state);
        if (mFooter != null) mFooter.onStateChanged(this, old, state);
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        if (mHeader != null) mHeader.onStartAnimator(this, headerHeight(), headerHeight() * 2);
        animSpinner(headerHeight(), null);
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        if (mFooter != null) mFooter.onStartAnimator(this, footerHeight(), footerHeight() * 2);
        animSpinner(-footerHeight(), null);
        if (mLoadMoreListener != null) mLoadMoreListener.onLoadMore(this);
    }

    private void backToNone() {
        animSpinner(0, () -> setState(RefreshState.None));
    }

    private boolean canPullDown() {
        View content = content();
        return mEnableRefresh && mState == RefreshState.None && (content == null || !content.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        View content = content();
        return mEnableLoadMore && !mNoMoreData && mState == RefreshState.None
                && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if ((dy > mTouchSlop && canPullDown()) || (dy < -mTouchSlop && canPullUp())) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View edge = mState == RefreshState.Refreshing && mHeaderTouchWhenRefreshing && mHeader != null ? mHeader.getView()
                : mState == RefreshState.Loading && mFooterTouchWhenLoading && mFooter != null ? mFooter.getView() : null;
        if (edge != null) {
            MotionEvent moved = MotionEvent.obtain(ev);
            moved.offsetLocation(-edge.getLeft(), -edge.getTop() - edge.getTranslationY());
            boolean handled = edge.dispatchTouchEvent(moved);
            moved.recycle();
            if (handled) return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return mEnableRefresh || mEnableLoadMore;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mDownY;
                if (!mDragging && ((dy > mTouchSlop && canPullDown()) || (dy < -mTouchSlop && canPullUp()))) {
                    mDragging = true;
                }
                if (!mDragging) return true;
                int spinner = (int) (dy * DRAG_RATE);
                if (spinner > 0 && mEnableRefresh) {
                    setState(spinner >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    moveSpinner(spinner, true);
                } else if (spinner < 0 && mEnableLoadMore && !mNoMoreData) {
                    setState(-spinner >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                    moveSpinner(spinner, true);
                } else {
                    moveSpinner(0, true);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) return false;
                mDragging = false;
                if (mState == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (mHeader != null) mHeader.onReleased(this, headerHeight(), headerHeight() * 2);
                    startRefresh();
                } else if (mState == RefreshState.ReleaseToLoad && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (mFooter != null) mFooter.onReleased(this, footerHeight(), footerHeight() * 2);
                    startLoadMore();
                } else {
                    backToNone();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    // ------------------------------------------------------------------ RefreshLayout

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        mHeaderTranslatesContent = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableFooterTranslationContent(boolean enabled) {
        mFooterTranslatesContent = enabled;
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) removeView(mHeader.getView());
        mHeader = header;
        mHeaderInitialized = false;
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) removeView(mFooter.getView());
        mFooter = footer;
        mFooterInitialized = false;
        mEnableLoadMore = true;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.setNoMoreData(mNoMoreData);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || listener != null;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter instanceof RefreshFooter) ((RefreshFooter) mFooter).setNoMoreData(noMoreData);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, final boolean success) {
        postDelayed(() -> {
            if (mState != RefreshState.Refreshing) return;
            int shown = mHeader == null ? 0 : mHeader.onFinish(this, success);
            setState(RefreshState.RefreshFinish);
            postDelayed(this::backToNone, Math.max(0, shown));
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, mNoMoreData);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        return finishLoadMore(delayed, true, mNoMoreData);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, mNoMoreData);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMoreData) {
        postDelayed(() -> {
            if (mState != RefreshState.Loading) return;
            int shown = mFooter == null ? 0 : mFooter.onFinish(this, success);
            setState(RefreshState.LoadFinish);
            setNoMoreData(noMoreData);
            postDelayed(this::backToNone, Math.max(0, shown));
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mState != RefreshState.None) return false;
        startRefresh();
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (!mEnableLoadMore || mNoMoreData || mState != RefreshState.None) return false;
        startLoadMore();
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return mState == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return mState == RefreshState.Loading;
    }

    @Override
    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }

    @Override
    public boolean isEnableLoadMore() {
        return mEnableLoadMore;
    }

    @Override
    public RefreshState getState() {
        return mState;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    /** Loads more once the content is scrolled to its end, when auto loading is on. */
    @Override
    public void onDescendantInvalidated(View child, View target) {
        super.onDescendantInvalidated(child, target);
        View content = content();
        if (mEnableAutoLoadMore && content != null && child == content && mSpinner == 0
                && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            autoLoadMore();
        }
    }

    // ------------------------------------------------------------------ layout params

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends MarginLayoutParams {
        public int backgroundColor = 0;
        public SpinnerStyle spinnerStyle = null;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private final class Kernel implements RefreshKernel {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @Override
        public RefreshKernel requestDrawBackgroundForHeader(int backgroundColor) {
            mHeaderBackground = backgroundColor;
            invalidate();
            return this;
        }

        @Override
        public RefreshKernel requestDrawBackgroundForFooter(int backgroundColor) {
            mFooterBackground = backgroundColor;
            invalidate();
            return this;
        }

        @Override
        public RefreshKernel requestRemeasureHeightForHeader() {
            mHeaderInitialized = false;
            requestLayout();
            return this;
        }

        @Override
        public RefreshKernel requestRemeasureHeightForFooter() {
            mFooterInitialized = false;
            requestLayout();
            return this;
        }

        @Override
        public RefreshKernel requestHeaderNeedTouchEventWhenRefreshing(boolean request) {
            mHeaderTouchWhenRefreshing = request;
            return this;
        }

        @Override
        public RefreshKernel requestFooterNeedTouchEventWhenLoading(boolean request) {
            mFooterTouchWhenLoading = request;
            return this;
        }
    }
}
