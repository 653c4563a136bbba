/*
 * Builds each tutorial page from the layout when the pager asks for it and removes it when the
 * pager lets it go. The page view itself is the key object, so isViewFromObject compares by
 * identity.
 */
package com.galnero.differences.puzzle.fives.games;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** The tutorial's pages: one picture with its title each; a tap on the picture calls the listener. */
public class ImagePagerAdapter extends PagerAdapter
{
    private final Context context;
    private final int[] images;
    private final int[] titles;
    private final View.OnClickListener listener;

    public ImagePagerAdapter(Context context, int[] images, int[] titles, View.OnClickListener listener)
    {
        this.context = context;
        this.images = images;
        this.titles = titles;
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        // The page count comes from images alone, so titles needs at least as many entries.
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View page = LayoutInflater.from(context).inflate(R.layout.tutorial_page, container, false);
        ImageView image = page.findViewById(R.id.tutorial_page_image);
        image.setImageResource(images[position]);
        // Every page's picture shares the one listener, which receives the tapped image view.
        image.setOnClickListener(listener);
        ((TextView) page.findViewById(R.id.tutorial_page_title)).setText(titles[position]);
        // The page must be added to the container here, because the pager shows only what
        // instantiateItem adds.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page)
    {
        container.removeView((View) page);
    }

    @Override
    public boolean isViewFromObject(View view, Object page)
    {
        return view == page;
    }
}
