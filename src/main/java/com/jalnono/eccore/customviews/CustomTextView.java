/*
 * TextView whose text color always comes from the Styles primary color for the event id set by
 * setEventId: the setTextColor override ignores its argument, and setTextWithColor sets the text
 * and that color together.
 */
package com.jalnono.eccore.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalnono.eccore.base.Styles;

public class CustomTextView extends TextView {

    String mEventId;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEventId(String eventId){
        mEventId = eventId;
    }

    @Override
    public void setTextColor(int color){
        // Before setEventId runs, mEventId is null and that null is what Styles receives.
        super.setTextColor(Styles.getInstance().getPrimaryColor(mEventId));
    }

    public void setTextWithColor(String text){
        int eventColor = Styles.getInstance().getPrimaryColor(mEventId);
        super.setText(text);
        super.setTextColor(eventColor);
    }
}
