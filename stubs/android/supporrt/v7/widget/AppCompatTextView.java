package android.supporrt.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Stand-in for the renamed support library's AppCompatTextView: a plain framework TextView. */
public class AppCompatTextView extends TextView
{
    public AppCompatTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
