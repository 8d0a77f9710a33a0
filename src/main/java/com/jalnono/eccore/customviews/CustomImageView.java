/*
 * ImageView with helpers that style its background or tint its image from an event's primary color
 * looked up in Styles. setShapeBorder draws a white oval with an 8-pixel ring, setShapeBackground
 * a 1-pixel outlined rectangle, and setBackgroundRoundSolid a filled oval, each replacing any
 * earlier background.
 */
package com.jalnono.eccore.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.jalnono.eccore.base.Styles;

public class CustomImageView extends AppCompatImageView {
    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVisibleByPrivileges(boolean responsePrivileges){
        // GONE removes the view from layout, unlike the INVISIBLE used by the button and menu icon
        // views.
        setVisibility(responsePrivileges?VISIBLE:View.GONE);
    }

    public void setShapeBorder(String eventId){
        int eventColor = Styles.getInstance().getPrimaryColor(eventId);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.WHITE);
        background.setStroke(8, eventColor);
        super.setBackground(background);
    }

    public void setShapeBackground(String eventId){
        int eventColor = Styles.getInstance().getPrimaryColor(eventId);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setStroke(1, eventColor);
        super.setBackground(background);
    }

    public void setImageDrawable(Drawable drawable, String eventId){
        // The return value is discarded; the drawable that gets displayed is the one passed in.
        Styles.getInstance().getDrawableColorEvent(drawable, eventId);
        super.setImageDrawable(drawable);
    }

    public void setBackgroundRoundSolid(String eventId){
        int eventColor = Styles.getInstance().getPrimaryColor(eventId);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(eventColor);
        super.setBackground(background);
    }

    @Override
    public void setImageDrawable(Drawable drawable){
        super.setImageDrawable(drawable);
    }

    public void setImageColorDrawable(Drawable drawable, String colorText){
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
        // drawable must be non-null. The tint is skipped only when the parsed value equals 1;
        // otherwise SRC_IN recolors the drawable's shape with that color.
        if(Color.parseColor(colorText) != 1){
            drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(colorText), PorterDuff.Mode.SRC_IN));
        }
        super.setImageDrawable(drawable);
    }
}
