package android.supporrt.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Stand-in for the renamed support library's ConstraintLayout: a framework LinearLayout. */
public class ConstraintLayout extends LinearLayout
{
    public ConstraintLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
