/*
 * Fills a RecyclerView grid from a LevelSections list, where each position holds either a String
 * header or a level slot that LevelSections maps to a LevelInfo. Binding picks each cell's text
 * and background from that item. Clicks and long clicks pass only the position back to
 * LevelsActivity, which finds the level again through getLevelAt. setSections swaps the data and
 * redraws every cell, and release drops both references, after which the grid reports no items.
 */
package com.galnero.differences.puzzle.fives.games;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The levels grid's cells: a section header across the row, a level cell with the level's number
 * shown locked, open or completed with its rank, and the special cell.
 */
public class LevelsAdapter extends RecyclerView.Adapter<LevelsAdapter.CellHolder>
{
    private LevelsActivity levelsActivity;
    private LevelSections sections;

    public LevelsAdapter(LevelsActivity levelsActivity, LevelSections sections)
    {
        this.levelsActivity = levelsActivity;
        this.sections = sections;
    }

    @Override
    public int getItemCount()
    {
        // Zero items while sections is null, so a grid drawn before setSections or after release
        // stays empty.
        return sections != null ? sections.size() : 0;
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // One layout serves every kind of cell and onBindViewHolder restyles it, so viewType is
        // not used.
        return new CellHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.levels_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(CellHolder holder, final int position)
    {
        TextView text = (TextView) holder.itemView;
        Object item = sections.getItem(position);
        LevelInfo level = getLevelAt(position);
        // Headers are checked before the level, because a String item also gives a null level and
        // would otherwise be drawn as the special cell.
        if (item instanceof String)
        {
            text.setText((String) item);
            text.setBackground(null);
            text.setTextColor(0xFF212121);
            return;
        }
        // A position that is not a header and has no LevelInfo is the special cell.
        if (level == null)
        {
            text.setText(R.string.levels_special);
            text.setBackgroundResource(R.drawable.level_special);
        }
        else if (level.isLocked())
        {
            // Ids count from 0 but are shown from 1, so level id 4 appears as 5.
            text.setText(levelsActivity.getString(R.string.levels_cell_locked, level.getId() + 1));
            text.setBackgroundResource(R.drawable.level_locked);
        }
        else if (level.isCompleted())
        {
            text.setText(levelsActivity.getString(R.string.levels_cell_completed, level.getId() + 1, level.getRank()));
            text.setBackgroundResource(R.drawable.level_completed);
        }
        else
        {
            text.setText(String.valueOf(level.getId() + 1));
            text.setBackgroundResource(R.drawable.level_open);
        }
        // The position is captured when the cell is bound, and the activity looks the level up by
        // that position when the cell is tapped.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                levelsActivity.onLevelClick(view, position);
            }
        });
        text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                levelsActivity.showLevelInfo(view, position);
                return true;
            }
        });
    }

    /** The level at position, or null for headers and the special cell. */
    public LevelInfo getLevelAt(int position)
    {
        return sections != null ? sections.getLevelAt(position) : null;
    }

    /** True for the cells that take one column; headers take the whole row. */
    public boolean hasCustomSpan(int position)
    {
        return !(sections.getItem(position) instanceof String);
    }

    public int getCustomSpan()
    {
        return 1;
    }

    public void setSections(LevelSections sections)
    {
        this.sections = sections;
        // The whole list may differ, so every cell is rebound rather than computing finer changes.
        notifyDataSetChanged();
    }

    public void release()
    {
        // After this, getItemCount returns 0 and getLevelAt returns null, so a later bind finds
        // nothing.
        levelsActivity = null;
        sections = null;
    }

    static class CellHolder extends RecyclerView.ViewHolder
    {
        CellHolder(View itemView)
        {
            super(itemView);
        }
    }
}
