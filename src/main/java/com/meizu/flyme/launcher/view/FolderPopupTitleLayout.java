/*
 * Title row of a folder popup whose switch item zooms the folder icon that the popup belongs to.
 * After inflation the row finds the switch view and attaches its click listener. setDependentView
 * then supplies the icon and the popup, which picks the switch's icon and label and lets a click
 * act. A click zooms a FolderIcon in or a FlymeBigFolderIcon out through the launcher's resize
 * utilities, then closes the popup.
 */
package com.meizu.flyme.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.shortcuts.DeepShortcutView;
import com.meizu.flyme.launcher.MzLauncher;
import com.meizu.flyme.launcher.R;
import com.meizu.flyme.launcher.folder.FlymeBigFolderIcon;

public class FolderPopupTitleLayout extends LinearLayout {

    private DeepShortcutView mSwitchLayout;
    private View mIconView;
    private PopupContainerWithArrow mPopup;

    public FolderPopupTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called after inflation, since it writes into mSwitchLayout. Any other view type
     * leaves the switch's icon and text as inflated.
     */
    public void setDependentView(View dependentView, PopupContainerWithArrow popup) {
        mIconView = dependentView;
        mPopup = popup;
        if (mIconView instanceof FolderIcon) {
            mSwitchLayout.getIconView().setBackgroundResource(R.drawable.ic_zoomin);
            mSwitchLayout.getBubbleText().setText(R.string.expand_folder);
        } else if (mIconView instanceof FlymeBigFolderIcon) {
            mSwitchLayout.getIconView().setBackgroundResource(R.drawable.ic_zoomout);
            mSwitchLayout.getBubbleText().setText(R.string.reduce_folder);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initShortcuts has to run first, because addListener attaches to the view it looks up.
        initShortcuts();
        addListener();
    }

    private void initShortcuts() {
        mSwitchLayout = findViewById(R.id.layout_folder_popup_title_switch_layout);
    }

    private void addListener() {
        mSwitchLayout.setOnClickListener(view -> {
            // Until setDependentView has run, both fields are null and a click does nothing.
            if (null != mPopup && null != mIconView) {
                if (mIconView instanceof FolderIcon) {
                    MzLauncher.getLauncher(getContext()).getResizeUtils().zoomIn((FolderIcon) mIconView);
                } else if (mIconView instanceof FlymeBigFolderIcon) {
                    MzLauncher.getLauncher(getContext()).getResizeUtils().zoomOut((FlymeBigFolderIcon) mIconView);
                }
                // The popup closes for any non-null icon, even one that matched neither branch
                // above.
                mPopup.close(true);
            }
        });
    }
}
