/*
 * Tab that is a linear layout holding a label, an icon and a border inflated from a layout
 * resource. By default a tab takes an equal share of its parent's width. Only the three-argument
 * constructor also reads background, label colour and right margin from the given style resource.
 * Those readers depend on init having already inflated the children and installed LinearLayout
 * params. Callers then fill the tab through the public setters.
 */
package ws.cactus.alarmamundial.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ws.cactus.alarmamundial.R;

public class TabView extends LinearLayout {

    /**
     * Index into each one-element attribute array built below; 0 selects the single attribute
     * requested.
     */
    private int custom_offset = 0;
    private AMTextView labelTextView;
    private ImageView imageView;
    private ImageView borderView;

    public TabView(Context context) {
        super(context);
        init(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context, defStyle);
    }

    private void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_view, this);

        // assign variables
        labelTextView = (AMTextView) findViewById(R.id.tabView_label);
        imageView = (ImageView) findViewById(R.id.imageView);
        borderView = (ImageView) findViewById(R.id.borderView);

        // set layout defaults
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        // Zero width with weight 1 makes sibling tabs split the row evenly; the margin reader and
        // setWeight later read or replace these params.
        setLayoutParams(params);
    }

    private void init(Context context, int defStyle) {

        // Must run first, because the style readers below use labelTextView and cast the params
        // installed here.
        init(context);

        // apply style attributes
        setLayoutBackground(context, defStyle);
        setLabelTextColor(context, defStyle);
        setLayoutMarginRight(context, defStyle);
    }

    private void setLabelTextColor(Context context, int defStyle) {

        // Get and assign text color
        int[] attrsResourceIdArray = new int[]{android.R.attr.textColor};
        TypedArray labelTypedArray = context.obtainStyledAttributes(defStyle, attrsResourceIdArray);
        // Reads a colour list reference and a plain colour alike. A style without textColor yields
        // null, and the label keeps its own colour.
        ColorStateList colors = labelTypedArray.getColorStateList(custom_offset);

        if (colors != null) {
            labelTextView.setTextColor(colors);
        }

        labelTypedArray.recycle();
    }

    private void setLayoutBackground(Context context, int defStyle) {

        int[] attrsResourceIdArray = new int[]{android.R.attr.background};
        TypedArray layoutTypedArray = context.obtainStyledAttributes(defStyle, attrsResourceIdArray);
        int resId = layoutTypedArray.getResourceId(custom_offset,0);
        // A style without a background yields 0, and setBackgroundResource(0) removes any
        // background.
        setBackgroundResource(resId);

        layoutTypedArray.recycle();
    }

    private void setLayoutMarginRight(Context context, int defStyle) {

        int[] attrsResourceIdArray = new int[]{android.R.attr.layout_marginRight};
        TypedArray layoutTypedArray = context.obtainStyledAttributes(defStyle, attrsResourceIdArray);
        // The cast holds because init installed LinearLayout params; the other three margins are
        // reset to 0, and a missing attribute gives a right margin of 0.
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.setMargins(0, 0, layoutTypedArray.getDimensionPixelOffset(custom_offset, 0), 0);
        setLayoutParams(params);

        layoutTypedArray.recycle();
    }

    public void setLabel(String label) {
        labelTextView.setText(label);
    }

    public void setImage(int drawable) {
        imageView.setImageResource(drawable);
        imageView.setVisibility(View.VISIBLE);
    }

    public void setAsFirst() {
        // INVISIBLE hides the border but still reserves its space in the layout.
        borderView.setVisibility(View.INVISIBLE);
    }

    public void setWeight(float weight) {
        // Builds fresh params, so any right margin read from the style is dropped; a tab given
        // weight 2 beside tabs of weight 1 gets twice their width.
        setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
    }
}
