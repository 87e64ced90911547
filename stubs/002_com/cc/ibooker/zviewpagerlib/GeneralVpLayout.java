package cc.ibooker.zviewpagerlib;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for zviewpagerlib's GeneralVpLayout (cc.ibooker, served only by JitPack): a ViewPager
 * of the given items, each page made by a Holder, with a row of dots that marks the page shown.
 */
public class GeneralVpLayout<T> extends FrameLayout {
    public enum PageIndicatorAlign { ALIGN_PARENT_LEFT, CENTER_HORIZONTAL, ALIGN_PARENT_RIGHT }

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<ImageView> dots = new ArrayList<>();
    private int selectedDot;
    private int normalDot;

    public GeneralVpLayout(Context context) {
        this(context, null);
    }

    public GeneralVpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
    }

    public GeneralVpLayout<T> setData(final HolderCreator creator, final List<T> data) {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Holder<T> holder = creator.createHolder();
                View page = holder.createView(container.getContext());
                holder.UpdateUI(container.getContext(), position, data.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        indicator.removeAllViews();
        dots.clear();
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(4, 4, 4, 4);
            indicator.addView(dot);
            dots.add(dot);
        }
        markDot(viewPager.getCurrentItem());
        return this;
    }

    public GeneralVpLayout<T> setIndicatorDrawables(int selected, int normal) {
        selectedDot = selected;
        normalDot = normal;
        markDot(viewPager.getCurrentItem());
        return this;
    }

    public GeneralVpLayout<T> setIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | (align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? Gravity.LEFT
                : align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        indicator.setLayoutParams(lp);
        return this;
    }

    public GeneralVpLayout<T> setIndicatorVisible(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    private void markDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            int res = i == position ? selectedDot : normalDot;
            if (res != 0) {
                dots.get(i).setImageResource(res);
            }
        }
    }
}
