/*
 * An image view whose drawing is handed entirely to the FolderIcon three parents up, with showAll
 * choosing whether all preview items are drawn.
 */
package com.meizu.flyme.launcher.folder

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ImageView

import com.meizu.flyme.launcher.FolderIcon

class FolderPreviewForgroundView(cotext: Context, attrs: AttributeSet) :
        ImageView(cotext, attrs) {

    lateinit var mFolderIcon: FolderIcon

    var showAll = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resolved on attach; the cast throws if the third ancestor is not a FolderIcon.
        mFolderIcon = parent.parent.parent as FolderIcon

    }
    override fun onDraw(canvas: Canvas) {
        mFolderIcon.drawPreviewItems(canvas,showAll)
    }
}
