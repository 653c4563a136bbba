package android.supporrt.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Stand-in for the renamed support library's AppCompatButton: a plain framework Button. */
public class AppCompatButton extends Button
{
    public AppCompatButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
