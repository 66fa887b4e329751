/*
 * A ScrollView that reports every scroll offset change and every layout pass to one optional
 * listener. Without a listener it behaves exactly like a plain ScrollView.
 */
package com.meizu.flyme.launcher.folder

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class FolderScrollView : ScrollView {

    /**
     * Holds a single listener, and each call to setScrollListener replaces the previous one.
     */
    private var scrollListener: ScrollListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    fun setScrollListener(scrollListener: ScrollListener) {
        this.scrollListener = scrollListener
    }

    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(x, y)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // The listener receives the new left and top offsets before the superclass handles the
        // change.
        scrollListener?.onScrolled(l, t)
        super.onScrollChanged(l, t, oldl, oldt)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Called after the children are laid out, on every layout pass whether or not anything
        // changed.
        scrollListener?.onLayoutChanged()
    }

    interface ScrollListener {
        fun onScrolled(l: Int, t: Int)

        fun onLayoutChanged()
    }
}
