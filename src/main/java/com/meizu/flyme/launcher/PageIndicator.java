/*
 * Shows a row of page markers, at most maxVisibleMarkers at a time, in a window that follows the
 * active page. All markers live in the ordered markers list. Only those inside the half-open
 * window held in visibleRange are attached as child views. Every add, remove or change of the
 * active page goes through refreshVisibleMarkers. It detaches children that fell outside the new
 * window, inserts the ones that came into it at their offset, and switches each marker between its
 * active and inactive look. MarkerIcons carries the pair of drawable ids a new marker is given.
 */
package com.meizu.flyme.launcher;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class PageIndicator extends LinearLayout
{
    /**
     * Window from the last refresh as [first, end) marker indices; compared against the new window
     * to tell whether it moved.
     */
    private int[] visibleRange = new int[2];
    private ArrayList<PageIndicatorMarker> markers = new ArrayList<PageIndicatorMarker>();
    /**
     * Last index passed to setActiveMarker; addMarker and removeMarker redraw with it so the
     * highlight stays put.
     */
    private int activeMarkerIndex;
    private int maxVisibleMarkers;
    private LayoutInflater inflater;

    public PageIndicator(Context context)
    {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceStyleables.StyleableIds.PageIndicator, defStyle, 0);
        // Index 0 of the PageIndicator styleable; falls back to 15 markers when the attribute is
        // not set.
        this.maxVisibleMarkers = attributes.getInteger(0, 15);
        this.visibleRange[0] = 0;
        this.visibleRange[1] = 0;

        this.inflater = LayoutInflater.from(context);

        attributes.recycle();

        // Needs a LayoutTransition already attached to this layout, since getLayoutTransition
        // returns null when none is set.
        getLayoutTransition().setDuration(175L);
    }

    /**
     * The raw values 0 to 3 are the four LayoutTransition types (change-appearing,
     * change-disappearing, appearing, disappearing), so this and disableTransitions toggle all of
     * them together.
     */
    private void enableTransitions() {
        LayoutTransition transition = getLayoutTransition();
        transition.enableTransitionType(2);
        transition.enableTransitionType(3);
        transition.enableTransitionType(0);
        transition.enableTransitionType(1);
    }

    private void disableTransitions() {
        LayoutTransition transition = getLayoutTransition();
        transition.disableTransitionType(2);
        transition.disableTransitionType(3);
        transition.disableTransitionType(0);
        transition.disableTransitionType(1);
    }

    /**
     * Example: 20 markers, max 15, active 18 gives left 11 and right min(20, 26) = 20; left is
     * then recomputed as 20 - 15 = 5, so the window pins to the end instead of shrinking. With
     * active 12 it is 5..20, and with active 2 it is 0..15.
     */
    void refreshVisibleMarkers(int activeMarker, boolean immediate)
    {
        // A negative index only logs a stack trace; the Math.max below still clamps the window
        // start to 0.
        if (activeMarker < 0) {
            new Throwable().printStackTrace();
        }

        // Show at most maxVisibleMarkers markers, keeping the active one near the middle.
        int maxVisible = Math.min(this.markers.size(), this.maxVisibleMarkers);
        int halfMax = maxVisible / 2;
        float bias = maxVisible / 2.0F;
        int leftmostVisibleMarker = Math.max(0, activeMarker - halfMax);
        int rightmostVisibleMarker = Math.min(this.markers.size(), leftmostVisibleMarker + this.maxVisibleMarkers);

        // Deriving the start from the clamped end keeps the window full when the active page is
        // near the last marker.
        leftmostVisibleMarker = rightmostVisibleMarker - Math.min(this.markers.size(), maxVisible);
        int center = (rightmostVisibleMarker - leftmostVisibleMarker) / 2 + leftmostVisibleMarker;
        if (rightmostVisibleMarker == this.markers.size())
        {
        }

        // When the window moves, markers switch look instantly rather than animating.
        boolean isSameRange = (this.visibleRange[0] == leftmostVisibleMarker) && (this.visibleRange[1] == rightmostVisibleMarker);
        boolean newActiveMarkerCreated = !isSameRange;

        // When immediate is false, layout transitions are off during the rebuild and restored
        // after it.
        if (!immediate) {
            disableTransitions();
        }
        // Walks backwards because removeView shifts later child indices. A child no longer in
        // markers gets -1 from indexOf and is removed too.
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            PageIndicatorMarker child = (PageIndicatorMarker)getChildAt(i);
            int j = this.markers.indexOf(child);
            if ((j < leftmostVisibleMarker) || (j >= rightmostVisibleMarker)) {
                removeView(child);
            }
        }

        for (int i = 0; i < markers.size(); i++) {
            PageIndicatorMarker marker = markers.get(i);
            if ((leftmostVisibleMarker <= i) && (i < rightmostVisibleMarker)) {
                if (indexOfChild(marker) < 0) {
                    // The offset i - left is correct because the surviving children are already in
                    // list order and this loop adds in ascending i.
                    addView(marker, i - leftmostVisibleMarker);
                }
                if (i == activeMarker) {
                    marker.showActive(newActiveMarkerCreated);
                }else {
                    marker.showInactive(newActiveMarkerCreated);
                }
            }else {
                // Markers outside the window are reset without animation, so they look inactive
                // when they scroll back in.
                marker.showInactive(true);
            }
        }
        if (!immediate) {
            enableTransitions();
        }
        this.visibleRange[0] = leftmostVisibleMarker;
        this.visibleRange[1] = rightmostVisibleMarker;
    }

    /**
     * Index is clamped to [0, size]; for example, index 99 with 3 markers appends at position 3.
     * isStartDrag is passed through as the refresh's immediate flag.
     */
    void addMarker(int index,MarkerIcons marker, boolean isStartDrag)
    {
        int clampedIndex = Math.max(0, Math.min(index, this.markers.size()));

        // Inflated unattached; refreshVisibleMarkers attaches it only if it falls inside the
        // window.
        PageIndicatorMarker pageIndicatorMarker = (PageIndicatorMarker)this.inflater.inflate(R.layout.page_indicator_marker, this, false);

        pageIndicatorMarker.setIcons(marker.activeIconRes, marker.defaultIconRes);

        this.markers.add(clampedIndex, pageIndicatorMarker);

        refreshVisibleMarkers(this.activeMarkerIndex, isStartDrag);
    }

    /**
     * Not clamped, so index must be a valid position in markers.
     */
    void setMarkerIcons(int index, MarkerIcons marker)
    {
        PageIndicatorMarker pageIndicatorMarker = (PageIndicatorMarker)this.markers.get(index);
        pageIndicatorMarker.setIcons(marker.activeIconRes, marker.defaultIconRes);
    }

    void removeMarker(int index, boolean force)
    {
        if (this.markers.size() > 0)
        {
            // Clamped to [0, size - 1], so an out-of-range index removes the last marker.
            int clampedIndex = Math.max(0, Math.min(this.markers.size() - 1, index));
            this.markers.remove(clampedIndex);

            refreshVisibleMarkers(this.activeMarkerIndex, force);
        }
    }

    void removeAllMarkers(boolean animate)
    {
        // Integer.MAX_VALUE clamps to the last index, so markers are removed from the end, with a
        // refresh after each one.
        while (this.markers.size() > 0)
            removeMarker(2147483647, animate);
    }

    void setActiveMarker(int index)
    {
        this.activeMarkerIndex = index;
        refreshVisibleMarkers(index, false);
    }

    /**
     * Drawable resource ids for a marker's active and inactive images; the no-argument form uses
     * the standard current and default page icons.
     */
    public static class MarkerIcons {
        int activeIconRes;
        int defaultIconRes;

        public MarkerIcons() {
            this.activeIconRes      = R.drawable.ic_pageindicator_current;
            this.defaultIconRes     = R.drawable.ic_pageindicator_default;
        }

        public MarkerIcons(int activeIconRes, int defaultIconRes) {
            this.activeIconRes      = activeIconRes;
            this.defaultIconRes     = defaultIconRes;
        }
    }
}
