/*
 * Removes app icons from the launcher in two flows. For a normal uninstall, uninstall records the
 * icon and package and opens the system delete screen; hideTheUninstallAPP then logs a usage event
 * and animates the icon out of the open folder or the workspace, and unInstallCompleted clears the
 * record once that package is reported gone, so hideTheUninstallAPP must follow uninstall and come
 * before the clear. For clone and system apps, a confirmation dialog uninstalls the clone or hides
 * the system app's icon, then removes the shortcut. Each visual removal goes through
 * startUnInstallAnim, whose end callback does the model and database work after the fade.
 */
package com.meizu.flyme.launcher.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.util.IntSet;
import com.android.launcher3.util.ItemInfoMatcher;
import com.android.launcher3.util.PackageManagerHelper;
import com.meizu.flyme.launcher.R;
import com.meizu.flyme.launcher.anim.FlymeInterpolators;
import com.meizu.flyme.launcher.appclone.AppClone;
import com.meizu.flyme.launcher.bubbletextview.bluepoint.MzBluePointUtils;
import com.meizu.flyme.launcher.component.Dependency;
import com.meizu.flyme.launcher.folder.FolderIconWrapper;
import com.meizu.flyme.launcher.privacymode.PrivacyModeManager;

import flyme.pm.PackageManagerExt;

@Deprecated
public class MzUnInstallUtils {

    private static final String TAG = "Launcher.MzUnInstall";

    public static final String UNINSTALL_BEGAN = "com.meizu.flyme.launcher.UNINSTALL_BEGAN";
    public static final String[] mSpecialCanNotUninstallList = {"com.stabilitytest.sysmonkey"};

    private Launcher mLauncher;
    /**
     * Set together by uninstall and cleared together by unInstallCompleted when the same package
     * is reported; hideTheUninstallAPP does nothing while the icon is null.
     */
    private BubbleTextView mBubbleTextView;
    private String mPackageName;

    /**
     * Reset and then set by showRemoveSystemAppAndCloneAppDialog; the remove button reads these
     * fields at click time rather than capturing them when the dialog is built.
     */
    private boolean mIsCloneApp;
    private boolean mIsSystemApp;

    public MzUnInstallUtils(Launcher launcher) {
        mLauncher = launcher;
    }

    /**
     * If the tag is null or not an ItemInfo, the exception is printed and swallowed and no delete
     * screen opens, although mBubbleTextView is already set.
     */
    public void uninstall(BubbleTextView btv) {
        try {
            mBubbleTextView = btv;
            mPackageName = MzCommonUtils.getIntentPackage(((ItemInfo) btv.getTag()).getIntent());
            sendUninstallIntent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a remove dialog only for clone or system apps, with the item's icon and quoted title
     * in the header. Clone is tested first, so an item that is both gets the clone wording and the
     * uninstall action; any other item returns before anything is shown.
     */
    public void showRemoveSystemAppAndCloneAppDialog(Launcher launcher, WorkspaceItemInfo itemInfo,
            BubbleTextView btv) {
        mIsCloneApp = false;
        mIsSystemApp = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(launcher, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        final View headerView = LayoutInflater.from(launcher)
                .inflate(R.layout.layout_remove_app_dialog, null);
        ImageView iconImageView = headerView
                .findViewById(R.id.layout_remove_app_dialog_icon_imageview);
        TextView titleTextView = headerView
                .findViewById(R.id.layout_remove_app_dialog_title_textview);
        TextView messageTextView = headerView
                .findViewById(R.id.layout_remove_app_dialog_message_textview);
        FastBitmapDrawable fastBitmapDrawable = itemInfo.newIcon(launcher);
        iconImageView.setImageDrawable(fastBitmapDrawable);
        String title = "";
        String remove_app_msg = "";
        title += launcher.getString(R.string.remove);
        // The escapes are curly quotes, so a title of Mail gives the remove text followed by
        // “Mail”, with the cloned text appended only for clones.
        title += ("\u201c" + itemInfo.title + "\u201d");
        if (AppClone.isCloneApp(itemInfo)) {
            title += launcher.getString(R.string.cloned);
            remove_app_msg += launcher.getString(R.string.remove_cloned_app_message);
            mIsCloneApp = true;
        } else if (PackageManagerHelper.isSystemApp(launcher, itemInfo.getIntent())) {
            remove_app_msg += launcher.getString(R.string.remove_system_app_message_1);
            remove_app_msg += ("\u201c" + itemInfo.title + "\u201d");
            remove_app_msg += launcher.getString(R.string.remove_system_app_message_2);
            mIsSystemApp = true;
        } else {
            return;
        }
        titleTextView.setText(title);
        messageTextView.setText(remove_app_msg);
        builder.setView(headerView);
        // Each branch needs the item's intent to name a component to find the package; without
        // one, the button only closes the dialog.
        builder.setPositiveButton(R.string.remove, (dialog, which) -> {
            if (mIsCloneApp && itemInfo.getIntent() != null
                    && itemInfo.getIntent().getComponent() != null) {
                // The fade starts first, and the clone uninstall and the privacy-mode removal for
                // this cloneId follow at once, not after the animation.
                removeShortcut(launcher, itemInfo, btv);
                String pkg = itemInfo.getIntent().getComponent().getPackageName();
                AppClone.unInstallCloneApp(launcher, pkg);
                PrivacyModeManager.getInstance().removeItem(pkg, itemInfo.cloneId);
            }
            if (mIsSystemApp && itemInfo.getIntent() != null
                    && itemInfo.getIntent().getComponent() != null) {
                PackageManagerExt packageManagerExt = PackageManagerExt
                        .getInstance(mLauncher.getApplicationContext());
                String pkg = itemInfo.getIntent().getComponent().getPackageName();
                // The shortcut is removed only if hiding the icon succeeds; a refused hide leaves
                // the item where it is.
                if (packageManagerExt.hidePackageIcon(pkg)) {
                    removeShortcut(launcher, itemInfo, btv);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel,
                (dialog, which) -> dialog.dismiss());
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 发送卸载的intent
     */
    private void sendUninstallIntent() {
        // A package: URI names the app for ACTION_DELETE, which opens the system uninstall screen;
        // startActivity returns without waiting for the user's choice.
        Uri packageUri = Uri.fromParts("package", mPackageName, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        mLauncher.startActivity(intent);
        Log.i(TAG, "Uninstall " + mPackageName);
    }

    public void hideTheUninstallAPP() {
        if (mBubbleTextView == null) {
            return;
        }

        // The ItemInfo check guards only modEvent; the casts below still assume the tag is a
        // WorkspaceItemInfo.
        if (mBubbleTextView.getTag() != null && mBubbleTextView
                .getTag() instanceof ItemInfo) {
            modEvent(mPackageName, (ItemInfo) mBubbleTextView.getTag());
        }

        // With an open folder that has an icon wrapper, the item is taken out of that folder;
        // otherwise it is removed from the workspace by id. Only the workspace path checks
        // isMustNotUninstallAPP, and a match there returns before the log line.
        Folder folder = AbstractFloatingView.getOpenView(mLauncher, AbstractFloatingView.TYPE_FOLDER);
        WorkspaceItemInfo wii = (WorkspaceItemInfo) mBubbleTextView.getTag();
        if (folder != null && folder.getFolderIconWrapper() != null) {
            startUnInstallAnim(mBubbleTextView, () -> removeFolderItem(wii, folder));
        } else {
            WorkspaceItemInfo item = (WorkspaceItemInfo) mBubbleTextView.getTag();
            ComponentName componentName = item.getTargetComponent();
            if (MzCommonUtils.isMustNotUninstallAPP(mLauncher, componentName)) {
                return;
            }
            startUnInstallAnim(mBubbleTextView, () -> {
                IntSet removed = new IntSet();
                removed.add(item.id);
                mLauncher.getWorkspace().removeItemsByMatcher(ItemInfoMatcher.ofItemIds(removed));
            });
        }

        Log.i(TAG, "Hide app " + mPackageName);
    }

    /**
     * A null array does nothing. Blue-point entries are dropped for every listed package that has
     * one, then the record is cleared only if the recorded package is in the list, which makes a
     * later hideTheUninstallAPP return early.
     */
    public void unInstallCompleted(String[] packages) {
        if (packages == null) {
            return;
        }
        MzBluePointUtils mzBluePointUtils = Dependency.get(MzBluePointUtils.class);
        if (mzBluePointUtils != null && !mzBluePointUtils.getBluePointInfoMap().isEmpty()) {
            for (String pkg : packages) {
                if (mzBluePointUtils.getBluePointInfoMap().containsKey(pkg)) {
                    mzBluePointUtils.removePackageName(pkg);
                }
            }
        }
        for (String s : packages) {
            if (s != null && s.equals(mPackageName)) {
                Log.i(TAG, "Uninstall " + mPackageName + " completed!");
                mBubbleTextView = null;
                mPackageName = null;
                break;
            }
        }
    }

    private void modEvent(String packagename, ItemInfo info) {
        try {
            // Any container other than desktop or hotseat counts as a folder.
            boolean inFolder = info.container != LauncherSettings.Favorites.CONTAINER_DESKTOP
                    && info.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT;
            PackageManager pckMan = mLauncher.getPackageManager();
            // A package that can't be found makes getPackageInfo throw, so no event is recorded;
            // the -1 and "error" fallbacks apply only to a null result.
            PackageInfo packageInfo = pckMan
                    .getPackageInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);

            long versionCode = (packageInfo != null) ? packageInfo.getLongVersionCode() : -1;
            String versionName = (packageInfo != null) ? packageInfo.versionName : "error";
            // Concatenating with an empty string turns a null title into the text null instead of
            // throwing.
            MzUsageStatsUtils.getInstance().collectUninstall("" + info.title, packagename,
                    MzCommonUtils.checkConnectivity(mLauncher), inFolder, info.cellX, info.cellY,
                    "" + versionCode, versionName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only deep shortcuts refresh the model's pinned-shortcut state; the key is built just for the
     * log line.
     */
    private void removeDeepShorcut(Context context, ItemInfo info) {
        if (info != null && info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
            BgDataModel mBgDataModel = LauncherAppState.getInstance(context).getModel()
                    .getBgDataModel();
            ShortcutKey key = ShortcutKey.fromItemInfo(info);
            Log.i(TAG, "UnInstall removeDeepShorcut id=" + key.getId());
            mBgDataModel.updateShortcutPinnedState(context);
        }
    }

    /**
     * Every step runs in the animation callback after the fade: the item leaves an open folder if
     * there is one, then the workspace and database, then the deep-shortcut pinned state is
     * refreshed.
     */
    public void removeShortcut(Launcher launcher, ItemInfo itemInfo, View view) {
        startUnInstallAnim(view, () -> {
            Folder folder = AbstractFloatingView.getOpenView(mLauncher,
                    AbstractFloatingView.TYPE_FOLDER);
            if (folder != null && folder.getFolderIconWrapper() != null
                    && itemInfo instanceof WorkspaceItemInfo) {
                removeFolderItem((WorkspaceItemInfo) itemInfo, folder);
            }
            removeItemFromDb(launcher, itemInfo, view);
            removeDeepShorcut(launcher, itemInfo);
        });
    }

    /**
     * Run once by startUnInstallAnim when its animation ends.
     */
    public interface MzInstallUtilsAnimCallBack {

        void animEnd();
    }

    /**
     * Returns false only for a non-null info without the 0x10000 bit in privateFlags; a null info
     * returns true.
     */
    public boolean isSystemPackageCanUninstall(ApplicationInfo aInfo) {
        if (aInfo != null) {
            if ((aInfo.privateFlags & 0x10000) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fades the view out while shrinking it to 85% over 160 ms, with taps and long presses turned
     * off from the start. Nothing restores alpha, scale or clickability afterwards, so the view
     * stays faded unless the callback removes it.
     */
    public void startUnInstallAnim(View view, MzInstallUtilsAnimCallBack callBack) {
        AnimatorSet mUninstallAnimationSet = new AnimatorSet();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        alpha.setDuration(160);
        alpha.setInterpolator(FlymeInterpolators.APP_OR_WIDGET_UNINSTALL_INTERPOLATOR);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.85f);
        scaleX.setDuration(160);
        scaleX.setInterpolator(FlymeInterpolators.APP_OR_WIDGET_UNINSTALL_INTERPOLATOR);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.85f);
        scaleY.setDuration(160);
        scaleY.setInterpolator(FlymeInterpolators.APP_OR_WIDGET_UNINSTALL_INTERPOLATOR);

        // Each playTogether call adds one animator with no ordering, so all three start together.
        mUninstallAnimationSet.playTogether(alpha);
        mUninstallAnimationSet.playTogether(scaleX);
        mUninstallAnimationSet.playTogether(scaleY);

        mUninstallAnimationSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                view.setClickable(false);
                view.setLongClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animation ends here too, so removal does not depend on the
                // animation finishing normally, and the callback runs once.
                if (callBack != null) {
                    callBack.animEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        mUninstallAnimationSet.start();
    }

    private void removeItemFromDb(Launcher launcher, ItemInfo itemInfo, View view) {
        if (canRemove(itemInfo)) {
            // The view removal and empty-screen stripping happen between preparing and committing
            // the delete in the model writer.
            launcher.getModelWriter().prepareToUndoDelete();
            ItemInfo visualInfo = itemInfo;
            IntSet currentScreenIds;
            // An item in a folder is shown by the folder's icon.
            if (itemInfo.container > 0) {
                View originalIcon = launcher.getWorkspace().getHomescreenIconByItemId(
                        itemInfo.container);
                if (originalIcon != null) {
                    visualInfo = (ItemInfo) originalIcon.getTag();
                }
            }
            // The pages bound synchronously are the item's own screen when it, or the folder
            // holding it, is on the desktop; otherwise the current page, as for a hotseat item.
            if (visualInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                currentScreenIds = IntSet.wrap(visualInfo.screenId);
            } else {
                currentScreenIds = launcher.getWorkspace().getCurrentPageScreenIds();
            }
            launcher.setPagesToBindSynchronously(currentScreenIds);
            launcher.removeItem(view, itemInfo, true);

            launcher.getWorkspace().stripEmptyScreens();
            launcher.getModelWriter().commitDelete();

            // The hotseat is reset only when no drag is in progress.
            if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                    && !launcher.getDragController().isDragging()) {
                launcher.getWorkspace().getDynamicHotseatDelegate().resetHotseat();
            }
        }
    }

    /**
     * After the wrapper drops the item, the folder's row count and its remaining item locations
     * are saved; a missing wrapper skips everything.
     */
    private void removeFolderItem(WorkspaceItemInfo info, Folder folder) {
        FolderIconWrapper iconWrapper = (FolderIconWrapper) folder.getFolderIconWrapper();
        if (iconWrapper == null) {
            return;
        }
        iconWrapper.removeItem(info, true);
        folder.getFolderHelper()
                .recordRowCount(folder.mInfo, folder.getFolderPagedView());
        folder.updateItemLocationsInDatabaseBatchMz();
    }

    /**
     * Only an id of -1 is refused; any other value, including 0, passes.
     */
    private static boolean canRemove(ItemInfo itemInfo) {
        if (itemInfo.id != -1) {
            return true;
        }
        return false;
    }
}
