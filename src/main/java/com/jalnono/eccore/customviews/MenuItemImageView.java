/*
 * Image view that shows a menu Item's icon and hides a companion progress bar once the icon is
 * handled. Icon strings containing "http" are fetched with Glide and center-cropped; any other
 * icon string is a key into a caller-supplied map of drawables, whose entry is copied and
 * recolored with the item's title color through Styles.
 */
package com.jalnono.eccore.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.jalnono.eccore.base.Styles;
import com.jalnono.eccore.model.Item;

import java.util.HashMap;

public class MenuItemImageView extends AppCompatImageView {

    public MenuItemImageView(Context context) {
        super(context);
    }

    public MenuItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuItemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVisibleByPrivileges(boolean responsePrivileges){
        setVisibility(responsePrivileges?VISIBLE:View.INVISIBLE);
    }

    @Override
    public void setImageDrawable(Drawable drawable){
        super.setImageDrawable(drawable);
    }

    public void setItemImageDrawable(Context context, final Item item, HashMap<String, Drawable> icons, final ProgressBar progressBar){

        // This is a substring test, so any icon string containing "http" anywhere takes the Glide
        // path.
        if(item.getIcon().contains("http")){
            Glide.with(context)

                    .load(item.getIcon())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(GONE);
                            // Returning false lets Glide continue with its default handling,
                            // showing the error placeholder or the loaded image; the progress bar
                            // is hidden in both cases.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(GONE);
                            return false;
                        }
                    })
                    .centerCrop()
                    .into(this);
        }else{
            // icons must contain the key, or d is null and the next line throws.
            // newDrawable().mutate() gives a copy with its own state, so recoloring it leaves the
            // drawable in the map untouched.
            Drawable d = icons.get(item.getIcon());
            d = d.getConstantState().newDrawable().mutate();
            setImageDrawable(Styles.getInstance().getDrawableSetColor(d,item.getTitleColor()));
            progressBar.setVisibility(GONE);
            // This second call leaves d as the displayed image, replacing what the earlier
            // setImageDrawable set.
            super.setImageDrawable(d);
        }
    }
}
