package com.galnero.differences.puzzle.fives.games;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Paged tutorial with one image and one title per page; both arrays go to the adapter together.
 * When it finishes, it returns any level it was given and marks the tutorial as shown.
 */
public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    private LinearLayout dotsLayout;
    private ViewPager pager;
    private int pageCount;
    private ImagePagerAdapter pagerAdapter;
    private ImageView[] dots;

    private AppCompatButton finishButton;
    private AppCompatButton nextButton;

    private Integer levelSelected;

    // This array contains the id of the Images
    private int[] pageImages = {
            R.drawable.tutorial_tap,
            R.drawable.tutorial_differences_counter,
            R.drawable.tutorial_lives_counter,
            R.drawable.tutorial_hint,
            R.drawable.tutorial_zoom_in,
            R.drawable.tutorial_zoom_out,
            R.drawable.tutorial_pause,
            R.drawable.icon_navigation_check
    };

    // this array contains the ID of the titles
    private int[] pageTitles = {
            R.string.tutorial_tap,
            R.string.tutorial_differences_counter,
            R.string.tutorial_lives_counter,
            R.string.tutorial_hint,
            R.string.tutorial_zoom_in,
            R.string.tutorial_zoom_out,
            R.string.tutorial_pause,
            R.string.tutorial_last,
    };

    // This method add 'dots' to the view. it allows us to see
    // how many pages are there.
    private void addDots()
    {
        // pageCount is one less than pagerAdapter.getCount(), and there is one dot per pageCount.
        // Example: if getCount() returns 8, there are 7 dots for positions 0 to 6, and position 7
        // finishes the tutorial.
        pageCount = pagerAdapter.getCount()-1;

        // dots[0] is used below, so pageCount must be at least 1.
        dots = new ImageView[pageCount];

        for (int i = 0; i < dots.length; i++)
        {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // These margins are in pixels.
            params.setMargins(4, 0, 4, 0);
            dotsLayout.addView(dots[i], params);
        }

        // Set the first image as selected
        dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selecteditem_dot));

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * When the current page changes, updates the dots and
     * buttons.
     * @param pos Index of the page.
     */
    @Override
    public void onPageSelected(int pos)
    {
        // Position pageCount has no dot and finishes the tutorial. Any lower position highlights
        // its own dot.
        if (pos  == pageCount) {
            finish();
        }
        else {
            for (int i = 0; i < pageCount; i++) {
                dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.nonselecteditem_dot));
            }

            dots[pos].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selecteditem_dot));
            // On the last position with a dot, the next button is swapped for the finish button.
            // Example: with pageCount 7, that is position 6.
            if (pos+1 == pageCount) {
                nextButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) { /*Needs to be implemented to listen when the page change*/ }

    /**
     * Override the default behavior. Finish and return the
     * selected level, if any.
     */
    @Override
    public void finish() {
        // levelSelected is null when no extras came in, and then the result is RESULT_CANCELED.
        Intent intent = new Intent();
        intent.putExtra("LEVEL_SELECTED", levelSelected);
        if(levelSelected != null ){
            setResult(RESULT_OK , intent);
        }
        else
        {
            setResult(RESULT_CANCELED);
        }
        // Marked as shown whether or not a level was passed in.
        GameDataManager.getInstance().setTutorialShown(true, getApplicationContext());
        super.finish();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (levelSelected != null) {
            outState.putInt("LEVEL_SELECTED", levelSelected);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                finish();
                break;
            case R.id.btn_next:
                // Moves forward while the current item is below pageCount, and otherwise wraps
                // back to page 0.
                pager.setCurrentItem((pager.getCurrentItem() < pageCount) ? pager.getCurrentItem() + 1 : 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Must run before any page handling, because it finds the pager, buttons and dots and
        // creates them.
        setReference(findViewById(R.id.activity_tutorial));

        // After recreation, the level comes from saved state. Bundle.getInt gives 0 for a missing
        // key, and LevelsActivity treats 0 as no level.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                levelSelected = null;
            }
            else
            {
                levelSelected = extras.getInt("LEVEL_SELECTED");
            }
        } else {
            levelSelected = savedInstanceState.getInt("LEVEL_SELECTED");
        }

        //Define "Back" button
        Button backButton = findViewById(R.id.tutorial_button_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
                onBackAction();
            }
        });
    }

    // Set the View containing the required elements.
    public void setReference(View view) {

        pager = view.findViewById(R.id.pager_introduction);

        nextButton = view.findViewById(R.id.btn_next);
        finishButton = view.findViewById(R.id.btn_finish);
        dotsLayout = view.findViewById(R.id.viewPagerCountDots);

        nextButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // Tapping a page image moves forward exactly like the next button.
        pagerAdapter = new ImagePagerAdapter(this, pageImages, pageTitles, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go to the next page when click an image
                pager.setCurrentItem((pager.getCurrentItem() < pageCount)? pager.getCurrentItem() + 1 : 0);
            }
        });

        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(this);

        // Called last because it needs pagerAdapter to be set.
        addDots();
    }
}
