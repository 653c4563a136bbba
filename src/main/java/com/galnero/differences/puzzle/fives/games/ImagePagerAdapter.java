package com.galnero.differences.puzzle.fives.games;

import android.content.Context;
import android.supporrt.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** The tutorial's pages: one picture with its title each; a tap on the picture calls the listener. */
public class ImagePagerAdapter extends ViewPager.Adapter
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

    /** The page count. */
    @Override
    public int a()
    {
        return images.length;
    }

    @Override
    public View getPage(ViewGroup container, int position)
    {
        View page = LayoutInflater.from(context).inflate(R.layout.tutorial_page, container, false);
        ImageView image = page.findViewById(R.id.tutorial_page_image);
        image.setImageResource(images[position]);
        image.setOnClickListener(listener);
        ((TextView) page.findViewById(R.id.tutorial_page_title)).setText(titles[position]);
        return page;
    }
}
