/*
 * A paged view with no page content of its own: both refresh callbacks are empty and adjacent
 * pages are neither faded nor scaled. It turns child layers on when paging starts and turns the
 * drawing cache off when paging ends.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.util.AttributeSet;

public class PreviewWallpaper extends PagedView
{
  public PreviewWallpaper(Context context)
  {
    super(context, null);
    init();
  }

  public PreviewWallpaper(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  @Override
  public void refreshPages()
  {
  }
  
  @Override
public void refreshPageItems(int page, boolean immediate) {
}

private void init()
  {
    // Flags the content as ready right away, since nothing is loaded before pages can be shown.
    markContentReady();
    this.fadeAdjacentPages = false;
    this.scaleAdjacentPages = false;
  }

  @Override
protected void onPageSettled(int page)
  {
    // Any paging still in progress is closed out before the base class handles the settle.
    if (isPageMoving())
      finishPageMoving();
    super.onPageSettled(page);
  }

  @Override
protected void onPageMovingStart()
  {
    if (canAnimatePages())
      setChildrenLayersEnabled(true);
    super.onPageMovingStart();
  }

  @Override
protected void onPageMovingEnd()
  {
    if (canAnimatePages())
      setChildrenDrawingCacheEnabled(false);
    super.onPageMovingEnd();
  }

  public boolean canAnimatePages() {
      return true;
  }
}
