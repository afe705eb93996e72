/*
 * Turns the views inflated inside this ViewPager into its pages. Once inflation finishes, it
 * counts the children and installs an adapter that hands back the existing child at each position
 * instead of creating a view, so the set of pages is fixed at inflation time.
 */
package in.android.calculator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages are its own child views, titled "Workspace 1", "Workspace 2", ….
 */
public class CalculatorPadViewPagerOutputDisplay extends ViewPager {

    public CalculatorPadViewPagerOutputDisplay(Context context) {
        super(context);
    }

    public CalculatorPadViewPagerOutputDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This count is taken once; getCount keeps returning it even if children are added or
        // removed later.
        final int pageCount = getChildCount();
        // Every page stays attached, so no page is ever destroyed.
        setOffscreenPageLimit(pageCount);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The child is already attached to this pager, so it is returned without being
                // added to the container.
                return getChildAt(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Positions count from zero and titles from one, so position 0 gets the workspace
                // string followed by " 1".
                return getContext().getString(R.string.workspace) + " " + (position + 1);
            }
        });
    }
}
