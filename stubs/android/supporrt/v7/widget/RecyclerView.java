package android.supporrt.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the renamed support library's RecyclerView: a vertical scroll view that lays out its
 * adapter's items in rows of the layout manager's span count, each item taking the span its lookup
 * gives and spaced by the item decorations' offsets.
 */
public class RecyclerView extends ScrollView
{
    private final LinearLayout rows;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private GridLayoutManager layoutManager;
    private Adapter<?> adapter;

    public RecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(GridLayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
        rebuild();
    }

    public void setAdapter(Adapter<?> adapter)
    {
        this.adapter = adapter;
        if (adapter != null)
        {
            adapter.recyclerView = this;
        }
        rebuild();
    }

    /** Adds an item decoration. */
    public void a(ItemDecoration decoration)
    {
        decorations.add(decoration);
        rebuild();
    }

    private <VH extends ViewHolder> void bind(Adapter<VH> adapter, LinearLayout row, int position, int span)
    {
        VH holder = adapter.onCreateViewHolder(row, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        Rect offsets = new Rect();
        Rect decorationOffsets = new Rect();
        for (ItemDecoration decoration : decorations)
        {
            decorationOffsets.setEmpty();
            decoration.getItemOffsets(decorationOffsets, position, this);
            offsets.left += decorationOffsets.left;
            offsets.top += decorationOffsets.top;
            offsets.right += decorationOffsets.right;
            offsets.bottom += decorationOffsets.bottom;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, span);
        params.setMargins(offsets.left, offsets.top, offsets.right, offsets.bottom);
        row.addView(holder.itemView, params);
    }

    void rebuild()
    {
        rows.removeAllViews();
        if (adapter == null || layoutManager == null)
        {
            return;
        }
        int spanCount = layoutManager.b();
        LinearLayout row = null;
        int used = spanCount;
        for (int position = 0; position < adapter.getItemCount(); position++)
        {
            int span = layoutManager.getSpan(position);
            if (used + span > spanCount)
            {
                row = new LinearLayout(getContext());
                row.setWeightSum(spanCount);
                row.setBaselineAligned(false);
                rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                used = 0;
            }
            bind(adapter, row, position, span);
            used += span;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder>
    {
        private RecyclerView recyclerView;

        public abstract int getItemCount();

        public int getItemViewType(int position)
        {
            return 0;
        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        /** Tells the view that the data changed: its rows are built again. */
        public void c()
        {
            if (recyclerView != null)
            {
                recyclerView.rebuild();
            }
        }
    }

    public abstract static class ViewHolder
    {
        public final View itemView;

        public ViewHolder(View itemView)
        {
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration
    {
        /** Sets outRect to this decoration's offsets for the item at the given position. */
        public abstract void getItemOffsets(Rect outRect, int position, RecyclerView parent);
    }
}
