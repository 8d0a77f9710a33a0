/*
 * Button styled from an event's primary color looked up in Styles. setColor builds an outlined
 * rectangle background whose 1-pixel stroke is the event color normally and gray while pressed,
 * tints an optional left drawable with the event color, and sets the text color.
 */
package com.jalnono.eccore.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.jalnono.eccore.base.Styles;

public class CustomButtom extends AppCompatButton {

    /**
     * Holds the color from the most recent setColor call, and is 0 before any call.
     */
    public int eventColor;

    public CustomButtom(Context context) {
        super(context);
    }

    public CustomButtom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButtom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVisibleByPrivileges(boolean responsePrivileges){
        // INVISIBLE keeps the button's layout space, unlike GONE.
        setVisibility(responsePrivileges?VISIBLE:View.INVISIBLE);
    }

    public void setColor(String eventId, Drawable drawable){
        eventColor = Styles.getInstance().getPrimaryColor(eventId);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setStroke(1, eventColor);

        GradientDrawable backgroundPressed = new GradientDrawable();
        backgroundPressed.setShape(GradientDrawable.RECTANGLE);
        backgroundPressed.setStroke(1, Color.GRAY);

        setTextColor(eventColor);

        if(drawable!=null) {
            // SRC_IN keeps the drawable's alpha shape and replaces its colors with eventColor.
            drawable.setColorFilter(new PorterDuffColorFilter(eventColor, PorterDuff.Mode.SRC_IN));
            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        StateListDrawable states = new StateListDrawable();
        // The pressed entry is added first because StateListDrawable uses the first entry whose
        // states match.
        states.addState(new int[] {android.R.attr.state_pressed}, backgroundPressed);
        states.addState(new int[] { -android.R.attr.state_pressed }, background);

        // The text color is chosen once, from the pressed state at call time; later presses change
        // only the background through the state list.
        if(isPressed()){
            setTextColor(Color.GRAY);
        }else{
            setTextColor(eventColor);
        }

        setBackground(states);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }
}
