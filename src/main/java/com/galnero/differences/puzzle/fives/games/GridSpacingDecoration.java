/*
 * Sets each grid item's spacing from its column. The column is found by counting non-header items
 * back to the nearest header, and a header spans every column from column 0.
 */
package com.galnero.differences.puzzle.fives.games;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

/**
 * Even spacing between the grid's cells, and at its edges when includeEdge. A section header
 * takes the whole row, and the level cells after it start again at the first column.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
    private final int columns;
    private final int spacing;
    private final boolean includeEdge;
    private LevelSections sections;

    public GridSpacingDecoration(int columns, int spacing, boolean includeEdge, LevelSections sections)
    {
        this.columns = columns;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.sections = sections;
    }

    public void setSections(LevelSections sections)
    {
        this.sections = sections;
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent)
    {
        // Column of the cell: cells since the last header, in rows of columns
        int column = 0;
        // Walks back to the previous header. Anything that is not a String, the special cell
        // included, counts as a cell.
        for (int i = position - 1; i >= 0 && !(sections.getItem(i) instanceof String); i--)
        {
            column++;
        }
        column = sections.getItem(position) instanceof String ? 0 : column % columns;
        int span = sections.getItem(position) instanceof String ? columns : 1;
        if (includeEdge)
        {
            // Example with 3 columns, spacing 30 and edges: columns 0, 1 and 2 get left/right
            // 30/10, 20/20 and 10/30, so every gap and edge is 30, and a header gets 30/30.
            outRect.left = spacing - column * spacing / columns;
            outRect.right = (column + span) * spacing / columns;
        }
        else
        {
            // Without edges, the same grid gets 0/20, 10/10 and 20/0, and a header gets 0/0.
            outRect.left = column * spacing / columns;
            outRect.right = spacing - (column + span) * spacing / columns;
        }
        outRect.top = spacing / 2;
        outRect.bottom = spacing / 2;
    }
}
