/*
 * One page marker built from two stacked images, an active one and an inactive one. Switching
 * state crossfades them over 175 ms, or sets the final values at once. The active image also grows
 * from half scale to full when it becomes active.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PageIndicatorMarker extends FrameLayout
{
    private ImageView activeImage;
    private ImageView inactiveImage;
    private boolean selected = false;

    public PageIndicatorMarker(Context context)
    {
        this(context, null);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        // Both children are resolved once after inflation; setIcons and the show methods
        // dereference them, so the layout must provide both ids.
        this.activeImage    = (ImageView)findViewById(R.id.active);
        this.inactiveImage  = (ImageView)findViewById(R.id.inactive);
    }

    void setIcons(int activeIconRes, int inactiveIconRes)
    {
        Resources rsrc = getResources();
        this.activeImage.setImageDrawable(rsrc.getDrawable(activeIconRes));
        this.inactiveImage.setImageDrawable(rsrc.getDrawable(inactiveIconRes));
    }

    void showActive(boolean immediate)
    {
        // Running animations are cancelled first so an unfinished fade cannot overwrite the values
        // set here.
        if (immediate) {
            activeImage.animate().cancel();
            activeImage.setAlpha(1.0f);
            activeImage.setScaleX(1.0f);
            activeImage.setScaleY(1.0f);
            inactiveImage.animate().cancel();
            inactiveImage.setAlpha(0.0f);
        } else {
            activeImage.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(175L).start();
            inactiveImage.animate().alpha(0.0f).setDuration(175L).start();
        }
        selected = true;
    }

    void showInactive(boolean immediate)
    {
        if (immediate)
        {
            this.inactiveImage.animate().cancel();
            this.inactiveImage.setAlpha(1.0F);
            this.activeImage.animate().cancel();
            this.activeImage.setAlpha(0.0F);
            // The inactive state leaves the active image at half scale, which is what the grow
            // animation in showActive starts from.
            this.activeImage.setScaleX(0.5F);
            this.activeImage.setScaleY(0.5F);
        }
        else
        {
            this.inactiveImage.animate().alpha(1.0F).setDuration(175L).start();
            this.activeImage.animate().alpha(0.0F).scaleX(0.5F).scaleY(0.5F).setDuration(175L).start();
        }
        this.selected = false;
    }
}
