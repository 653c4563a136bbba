package support.widget.toast.safe;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the safe toast wrapper library: hands on to android.widget.Toast. */
public class SafeToast
{
    private final Toast toast;

    private SafeToast(Toast toast)
    {
        this.toast = toast;
    }

    public static SafeToast makeText(Context context, CharSequence text, int duration)
    {
        return new SafeToast(Toast.makeText(context, text, duration));
    }

    public Toast getToast()
    {
        return toast;
    }

    public void show()
    {
        toast.show();
    }
}
