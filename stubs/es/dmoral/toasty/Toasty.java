/*
 * Stand-in for the Toasty library, which is not served here: toasts tinted by kind.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a flat tinted TextView with no icon, where the library's default toasts carry an icon on a
 * rounded background.
 */
public class Toasty {
    public static Toast error(Context context, CharSequence message, int duration) {
        return tinted(context, message, duration, Color.parseColor("#D50000"));
    }

    public static Toast warning(Context context, CharSequence message) {
        return tinted(context, message, Toast.LENGTH_SHORT, Color.parseColor("#FFA900"));
    }

    public static Toast success(Context context, CharSequence message) {
        return tinted(context, message, Toast.LENGTH_SHORT, Color.parseColor("#388E3C"));
    }

    private static Toast tinted(Context context, CharSequence message, int duration, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(color);
        text.setPadding(24, 16, 24, 16);
        toast.setView(text);
        return toast;
    }
}
