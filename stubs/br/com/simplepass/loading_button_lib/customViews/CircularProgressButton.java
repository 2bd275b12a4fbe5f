/*
 * Stand-in for the loading-button library's CircularProgressButton, which is not served here:
 * while loading it is disabled and shows no text; when done it takes the fill colour and the
 * image; revertAnimation brings back the text.
 */
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import br.com.simplepass.loading_button_lib.interfaces.OnAnimationEndListener;

public class CircularProgressButton extends AppCompatButton {
    private CharSequence idleText;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        idleText = getText();
        setText("");
        setEnabled(false);
    }

    public void doneLoadingAnimation(int fillColor, Bitmap bitmap) {
        setBackgroundColor(fillColor);
        setCompoundDrawablesWithIntrinsicBounds(null,
                new BitmapDrawable(getResources(), bitmap), null, null);
    }

    public void revertAnimation(OnAnimationEndListener listener) {
        setCompoundDrawables(null, null, null, null);
        if (idleText != null) {
            setText(idleText);
        }
        setEnabled(true);
        listener.onAnimationEnd();
    }
}
