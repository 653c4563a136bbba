package android.supporrt.v7.widget;

import android.content.Context;

/** Stand-in for the renamed support library's GridLayoutManager: span count and span lookup for RecyclerView. */
public class GridLayoutManager
{
    private final int spanCount;
    private c spanLookup;

    public GridLayoutManager(Context context, int spanCount)
    {
        this.spanCount = spanCount;
    }

    /** Sets the span lookup. */
    public void a(c lookup)
    {
        spanLookup = lookup;
    }

    /** Returns the span count. */
    public int b()
    {
        return spanCount;
    }

    int getSpan(int position)
    {
        return spanLookup != null ? Math.min(spanLookup.a(position), spanCount) : 1;
    }

    /** Span lookup: a(position) gives the columns a position takes. */
    public abstract static class c
    {
        public abstract int a(int position);
    }
}
