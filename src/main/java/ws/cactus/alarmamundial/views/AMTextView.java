/*
 * Text view that shows text in a bundled regular or semibold font instead of the platform font.
 * Both fonts are loaded from assets only when first needed and kept in static fields, so all
 * instances share one copy of each. In the layout editor preview, asset loading is skipped.
 */
package ws.cactus.alarmamundial.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class AMTextView extends TextView {
    private static Typeface tfRegular = null;
    private static Typeface tfBold = null;

    public AMTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMTextView(Context context) {
        super(context);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Only a null request is replaced with the regular font; an explicit typeface passes
        // through unchanged.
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
        // The passed typeface is discarded and the style alone picks the font, so BOLD (1) gets
        // semibold while BOLD_ITALIC (3) falls to regular.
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
