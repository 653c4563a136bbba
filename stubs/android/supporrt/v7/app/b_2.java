package android.supporrt.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for the renamed support library's AlertDialog: a framework AlertDialog. */
public class b_2 extends AlertDialog
{
    protected b_2(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    /** The dialog's builder. */
    public static class a_2
    {
        private final Context context;
        private final int themeResId;
        private CharSequence title;
        private CharSequence message;
        private final CharSequence[] labels = new CharSequence[3];
        private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
        private boolean cancelable = true;

        public a_2(Context context, int themeResId)
        {
            this.context = context;
            this.themeResId = themeResId;
        }

        /** Sets the title. */
        public a_2 a(CharSequence title)
        {
            this.title = title;
            return this;
        }

        public a_2 a(int titleId)
        {
            return a(context.getText(titleId));
        }

        /** Sets the message. */
        public a_2 b(CharSequence message)
        {
            this.message = message;
            return this;
        }

        public a_2 b(int messageId)
        {
            return b(context.getText(messageId));
        }

        private a_2 button(int index, CharSequence label, DialogInterface.OnClickListener listener)
        {
            labels[index] = label;
            listeners[index] = listener;
            return this;
        }

        /** Sets the positive button. */
        public a_2 a(CharSequence label, DialogInterface.OnClickListener listener)
        {
            return button(0, label, listener);
        }

        public a_2 a(int labelId, DialogInterface.OnClickListener listener)
        {
            return a(context.getText(labelId), listener);
        }

        /** Sets the negative button. */
        public a_2 b(CharSequence label, DialogInterface.OnClickListener listener)
        {
            return button(1, label, listener);
        }

        public a_2 b(int labelId, DialogInterface.OnClickListener listener)
        {
            return b(context.getText(labelId), listener);
        }

        /** Sets the neutral button. */
        public a_2 c(CharSequence label, DialogInterface.OnClickListener listener)
        {
            return button(2, label, listener);
        }

        public a_2 c(int labelId, DialogInterface.OnClickListener listener)
        {
            return c(context.getText(labelId), listener);
        }

        /** Sets whether the dialog can be cancelled. */
        public a_2 a(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        /** Creates the dialog. */
        public b_2 b()
        {
            b_2 dialog = new b_2(context, themeResId);
            dialog.setTitle(title);
            dialog.setMessage(message);
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < which.length; i++)
            {
                if (labels[i] != null)
                {
                    dialog.setButton(which[i], labels[i], listeners[i]);
                }
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
