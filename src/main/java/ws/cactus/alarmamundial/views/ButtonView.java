/*
 * Button that renders its label in a bundled regular or semibold font rather than the platform
 * font. Each font is created from assets on first use and cached statically for every button in
 * the process. In the editor preview the requested typeface is used as given.
 */
package ws.cactus.alarmamundial.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonView extends Button {

    private static Typeface tfRegular = null;
    private static Typeface tfBold = null;

    public ButtonView(Context context) {
        super(context);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // A non-null typeface is honoured as is; null falls back to the cached regular font.
        if (tf == null && !isInEditMode()) {
            if (tfRegular == null) {
                tfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/cronospro-regular-webfont.ttf");
            }
            tf = tfRegular;
        }
        super.setTypeface(tf);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Outside the preview, only an exact BOLD style selects semibold; ITALIC and any other
        // style get regular, whatever typeface was passed.
        if (!isInEditMode()) {
            if (style == Typeface.BOLD) {
                if (tfBold == null) {
                    tfBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/cronospro-semibold-webfont.ttf");
                }
                tf = tfBold;
            } else {
                if (tfRegular == null) {
                    tfRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/cronospro-regular-webfont.ttf");
                }
                tf = tfRegular;
            }
        }
        super.setTypeface(tf, style);
    }
}
