/*
 * Tracks wallpaper changes and runs a background colour task that fills a colour grid, then
 * answers average-colour queries over rectangles of that grid. A broadcast or initColorValues
 * starts the task at once for a static wallpaper. For a live wallpaper it is stored as
 * pendingAction, which runs only after the observer is marked resumed and 200 ms have passed.
 * Folder and uninstall-bar sizes are reloaded into static fields before each task starts, and the
 * finished grid arrives through setColorGrid.
 */
package com.meizu.flyme.wallpapercolor;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.meizu.flyme.launcher.Launcher;
import com.meizu.flyme.launcher.LauncherApplication;
import com.meizu.flyme.launcher.R;
import com.meizu.flyme.launcher.theme.icon.IconThemeManager;

public class WallpaperObserver extends BroadcastReceiver
{
	private Context context;

	private WallpaperColorTask colorTask;

	private float[][] colorGrid;

	/**
	 * Deferred colour work for a live wallpaper. It holds at most one action, a newer one replaces
	 * the older, and it is cleared once it has run.
	 */
	private Runnable pendingAction = null;
	private boolean resumed = false;

	public static int folderHeight;
	public static int folderWidth;
	public static int folderNameHeight;
	private int statusBarHeight;
	public static int uninstallBgHeight;

	public static boolean colorsReady = false;

	public static final Integer DEFAULT_ID = 123;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null && intent.getAction().equals(Intent.ACTION_WALLPAPER_CHANGED))
		{
			WallpaperManager wm = WallpaperManager.getInstance(context);
			//check if live wallpaper
			WallpaperInfo wi = wm.getWallpaperInfo();
			// A live wallpaper reports a non-null WallpaperInfo, so only a static wallpaper is
			// sampled straight away, and any older pending action is dropped.
			if (wi == null)
			{
				Log.d("Launcher.WallpaObserver", "use static wallpaper, do immediately");
				//static wallpaper,do immediately
				onWallpaperChanged();
				pendingAction = null;
			}
			else
			{
				//use live wallpaper, load when go to Launcher.
				Log.d("Launcher.WallpaObserver", "use live wallpaper, post on resume");
				pendingAction = new Runnable()
				{

					@Override
					public void run()
					{
						onWallpaperChanged();

					}
				};
				postOnResume();

			}
		}

	}

	public void setResumed(boolean isResumed)
	{
		resumed = isResumed;
		postOnResume();
	}

	private void postOnResume()
	{
		if (resumed && pendingAction != null)
		{
			// The posted runnable checks again because the observer may have been paused, or the
			// action already run, during the 200 ms wait. Clearing pendingAction afterwards keeps
			// it from running twice. Handler() binds to the calling thread's Looper, so this must
			// be called on a thread that has one.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					if (resumed && pendingAction != null)
					{
						pendingAction.run();
						pendingAction = null;
					}
				}
			}, 200);
			Log.d("Launcher.WallpaObserver", "postOnResume");
		}
	}

	public void initColorValues(Context context)
	{
		loadDimensions(context);
		// The context must be the Launcher activity for this cast. Its flag becomes the task's
		// check argument, whereas a wallpaper broadcast always passes true.
		final boolean restartNotByThemeChange = ((Launcher)context).isRestartNotByThemeChange();
		WallpaperManager wm = WallpaperManager.getInstance(context);
		//check if live wallpaper
		WallpaperInfo wi = wm.getWallpaperInfo();
		if (wi == null)
		{
			Log.d("Launcher.WallpaObserver", "use static wallpaper, do immediately");
			//static wallpaper,do immediately
			startColorTask(context,restartNotByThemeChange);
			pendingAction = null;
		}
		else
		{
			//use live wallpaper, load when go to Launcher.
			Log.d("Launcher.WallpaObserver", "use live wallpaper, post on resume");
			pendingAction = new Runnable()
			{

				@Override
				public void run()
				{
					startColorTask(context,restartNotByThemeChange);
				}
			};
			postOnResume();

		}
		
		Log.i("Launcher.WallpaObserver", "initColorValues,restart not by theme changed?-->"+restartNotByThemeChange+" LauncherApplication.mLauncherUsedThemeFlag="+LauncherApplication.mLauncherUsedThemeFlag);
	}

	private void onWallpaperChanged()
	{
		Log.i("Launcher.WallpaObserver", "onWallPaperChange..");
		// Uses the application context kept by the one-argument constructor.
		loadDimensions(context);
		startColorTask(context,true);
	}

	/**
	 * Maps the fractional bounds (0 to 1) onto grid indices, with bottom and right exclusive, then
	 * sums the cells and divides to get an int average. Example: with 10 rows, top 0.2 gives
	 * round(1.8)=2 and bottom 0.5 gives round(4.5)=5, so rows 2 to 4 are used. Returns 0 while no
	 * grid is set and -1 when the mapped range is empty.
	 */
	public final int getAverageColor(float top, float left, float bottom, float right)
	{
		int color = 0;
		if (colorGrid != null)
		{
			//计算横纵向左边范围
			final int topPosition = Math.round(top * (colorGrid.length - 1));
			final int bottomPosition = Math.round(bottom * (colorGrid.length - 1));
			final int leftPosition = Math.round(left * (colorGrid[0].length - 1));
			final int rightPosition = Math.round(right * (colorGrid[0].length - 1));

			if (topPosition < bottomPosition && leftPosition < rightPosition)
			{
				rows:
				for (int m = topPosition; m < bottomPosition; m++)
				{
					for (int n = leftPosition; n < rightPosition; n++)
					{
						try
						{
							// The compound assignment narrows the running sum back to int after
							// each add.
							color += colorGrid[m][n];
						}
						catch (Exception e)
						{
							Log.e("Launcher.WallpaObserver", "error position");
							e.printStackTrace();
							// stop summing and average what was collected so far
							break rows;
						}
					}
				}
				//计算平均颜色
				color /= (bottomPosition - topPosition) * (rightPosition - leftPosition);
			}
			else
			{
				color = -1;
			}
		}
		return color;

	}

	public WallpaperObserver()
	{
	}

	public WallpaperObserver(Context context)
	{
		// Keeps the application context, so registration and resource loading do not hold on to an
		// activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * 注册监听
	 */
	public final void registerObserver()
	{
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Needs the context from the one-argument constructor, and unregisterObserver must later
		// be called on this same instance.
		context.registerReceiver(this, filter);
	}

	public final void unregisterObserver()
	{
		context.unregisterReceiver(this);
	}

	private void startColorTask(final Context context,final boolean check)
	{
		// stop the previous task before starting a new one
		if (colorTask != null)
		{
			// Clears the previous task's active flag instead of waiting for it to end.
			colorTask.active = false;
		}
		colorTask = new WallpaperColorTask(context.getApplicationContext(), this,check) {

			final long startTime = SystemClock.elapsedRealtime();

			@Override
			void onFinished()
			{
				Log.d("Launcher.WallpaObserver", "wallpaper observer spend time : "
						+ (SystemClock.elapsedRealtime() - startTime) + "ms");
				// Drops the reference once the task reports that it has finished.
				colorTask = null;

			}
		};
		new Thread(colorTask).start();
	}

	private void loadDimensions(Context context)
	{
		folderHeight = context.getResources().getDimensionPixelSize(R.dimen.folder_height);
		folderWidth = context.getResources().getDimensionPixelSize(R.dimen.folder_width);
		folderNameHeight = context.getResources().getDimensionPixelSize(R.dimen.folder_name_height);
		statusBarHeight = context.getResources().getDimensionPixelSize(R.dimen.default_statusbar_height);
		// These sizes are static so other code can read them without an instance. The uninstall
		// height also adds the icon theme's extra height.
		uninstallBgHeight = context.getResources().getDimensionPixelSize(R.dimen.uninstall_bg_height)
				+ IconThemeManager.getIconExtraHeight();
	}

	public boolean hasPendingAction()
	{
		return pendingAction != null;
	}

	public void setColorGrid(float[][] colors)
	{
		this.colorGrid = colors;
	}
}
