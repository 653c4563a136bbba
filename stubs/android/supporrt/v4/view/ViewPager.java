package android.supporrt.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the renamed support library's ViewPager: shows one page of its adapter at a time. */
public class ViewPager extends FrameLayout
{
    private final List<f> listeners = new ArrayList<>();
    private Adapter adapter;
    private int currentItem = -1;

    public ViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter)
    {
        this.adapter = adapter;
        currentItem = -1;
        setCurrentItem(0);
    }

    public int getCurrentItem()
    {
        return currentItem;
    }

    /** Shows the page at item, and tells the listeners when the page changes. */
    public void setCurrentItem(int item)
    {
        if (adapter == null || adapter.a() == 0)
        {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.a() - 1));
        if (item == currentItem)
        {
            return;
        }
        currentItem = item;
        removeAllViews();
        addView(adapter.getPage(this, item));
        for (f listener : new ArrayList<>(listeners))
        {
            listener.a_(item);
        }
    }

    /** Adds a page change listener. */
    public void a(f listener)
    {
        listeners.add(listener);
    }

    /** Page change listener: a(position, offset, offsetPixels) scrolled, a_(position) selected, b(state) scroll state. */
    public interface f
    {
        void a(int position, float positionOffset, int positionOffsetPixels);

        void a_(int position);

        void b(int state);
    }

    /** The pager's adapter: a() is the page count. */
    public abstract static class Adapter
    {
        public abstract int a();

        /** Returns the view of the page at position. */
        public abstract View getPage(ViewGroup container, int position);
    }
}
