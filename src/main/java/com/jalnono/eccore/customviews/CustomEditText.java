/*
 * EditText whose setShapeBackground replaces the background with a rectangle of corner radius 10
 * pixels and a 1-pixel stroke in the event's primary color from Styles, and uses that color for
 * both text and hint. Until setShapeBackground is called the view keeps its normal styling.
 */
package com.jalnono.eccore.customviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.jalnono.eccore.base.Styles;

public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShapeBackground(String eventId){

        int eventColor = Styles.getInstance().getPrimaryColor(eventId);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(10);
        background.setStroke(1, eventColor);

        setBackground(background);

        setTextColor(eventColor);
        setHintTextColor(eventColor);
    }
}
