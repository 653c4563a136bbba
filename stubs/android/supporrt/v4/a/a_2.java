package android.supporrt.v4.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for the renamed support library's ContextCompat: hands on to the framework. */
public class a_2
{
    /** Returns the drawable of the given resource id. */
    public static Drawable a(Context context, int drawableId)
    {
        return context.getDrawable(drawableId);
    }
}
