/*
 * Shows app search results as a grid of icons in a ListView, where each row holds columnCount
 * cells and the view sizes itself to at most visibleRowCount rows. It also tracks which icon a
 * moving finger is over. dispatchTouch takes raw touch coordinates, resolves them to an icon or to
 * a top or bottom edge zone, and reports each change to callback. setFiredArea then applies that
 * state by animating icons and feeding events to autoScroller. setupIndexIcons swaps in a new app
 * list, cross-fading from a scaled snapshot of the old list, and onFinishInflate must run first
 * because listView, navigation, lastLetterBg and autoScroller are lateinit.
 */
package com.meizu.flyme.launcher.appssearch.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.support.v4.widget.g
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout

import com.meizu.flyme.launcher.AppInfo
import com.meizu.flyme.launcher.R
import com.meizu.flyme.launcher.appssearch.gestures.Direction
import com.meizu.flyme.launcher.feedback.FeedbackHelper
import com.meizu.flyme.launcher.theme.color.ColorManager
import com.meizu.flyme.reflect.FlymeReflectUtils

import java.util.LinkedList

import kotlin.jvm.b.h

class AppsSearchStage : RelativeLayout {

    /**
     * Each adapter position is one row, and getView maps a row and column to an index into apps
     * through stage.sort.
     */
    class StageAdapter : BaseAdapter {

        /**
         * Replaced as a whole by setupIndexIcons; a null entry renders a cell with no icon or
         * title.
         */
        var apps: Array<AppInfo?>
        private val stage: AppsSearchStage
        private val context: Context

        constructor (stage: AppsSearchStage, context: Context = stage.context, apps: Array<AppInfo?> = arrayOf()){
            this.stage = stage
            this.context = context
            this.apps = apps
        }

        override fun notifyDataSetChanged() {
            // Caps the rows the stage shows; 7 rows gives 3 and 2 rows gives 2 with
            // visibleRowCount 3.
            val rowCount : Int = Math.min(visibleRowCount, count)

            //当且仅当列表区域总高度不能容纳最后一字母，要补足。
            val listLayoutParams = stage.listView.layoutParams
            // With itemHeight 100, dividerHeight 2 and 3 rows the list gets 300 + 4 = 304 px.
            listLayoutParams.height = stage.itemHeight * rowCount + (rowCount-1) * stage.listView.dividerHeight
            // Both branches add the paddings, the navigation strip and its bottom padding, and
            // both leave contentHeight based on the list height; only the stage's own height grows
            // to fit lastLetterBg when the list is shorter than it.
            if(stage.listView.layoutParams.height < stage.lastLetterBg.layoutParams.height) {//只当第一项容纳不下，就变更全体高度
                stage.layoutParams.height = stage.lastLetterBg.layoutParams.height + stage.paddingTop + stage.paddingBottom+stage.navigationSize+stage.navigation.paddingBottom
                stage.contentHeight = stage.listView.layoutParams.height + stage.paddingTop + stage.paddingBottom+stage.navigationSize+stage.navigation.paddingBottom
            } else {
                stage.layoutParams.height = stage.listView.layoutParams.height  + stage.paddingTop + stage.paddingBottom+stage.navigationSize+stage.navigation.paddingBottom
                stage.contentHeight = stage.layoutParams.height
            }

            super.notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled row is reused as is; a new StageRow gets minimum height itemHeight and
            // horizontal padding, and its first columnCount children must be StageItems for the
            // cast below.
            val view : LinearLayout = convertView as LinearLayout? ?: StageRow(context).apply {
                minimumHeight = stage.itemHeight

                val pix = resources.getDimensionPixelSize(R.dimen.scroll_bar_start_padding)
                setPadding(pix, 0, pix, 0)
            }

            for(i in 0 until columnCount) {
                // sort needs at least count rows with columnCount entries each, or this indexing
                // throws.
                val index = stage.sort[position][i]

                val stageItem = view.getChildAt(i) as StageItem
                // An index past the end blanks the cell and makes it INVISIBLE, so it keeps its
                // space and the columns stay aligned.
                if (index < apps.size) {
                    stageItem.setIconBitmap(apps[index]?.iconBmp)
                    stageItem.title = apps[index]?.name
                    // The AppInfo stored in the tag is what getFiredApp later reads back.
                    stageItem.tag = apps[index]
                    stageItem.visibility = View.VISIBLE
                } else {
                    stageItem.setIconBitmap(null)
                    stageItem.title = null
                    stageItem.tag = null
                    stageItem.visibility = View.INVISIBLE
                }
            }
            return view
        }

        override fun getItem(position: Int): Any {
            return apps[position] ?: 0
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            // 12 apps with 5 columns gives ceil(2.4) = 3 rows.
            return Math.ceil(apps.size.toDouble() / columnCount).toInt()
        }

        override fun isEmpty(): Boolean {
            return apps.size == 0
        }

    }

    /**
     * Shared by every stage and adapter, so changing either value alters getCount, getView, row
     * sizing and edge detection everywhere.
     */
    companion object {
        //每行图标数
        var columnCount = 5
        //可见行数
        var visibleRowCount = 3
    }

    private lateinit var listView: ListView

    /**
     * Starts with an empty app list and is attached to listView in onFinishInflate.
     */
    private val adapter : StageAdapter = StageAdapter(this)

    private lateinit var navigation : LetterNavigation
    private lateinit var lastLetterBg : ImageView

    /**
     * Row, then column, then app index; read only by getView.
     */
    var sort: Array<IntArray> = arrayOf()

    var direction = Direction.LEFT

    //触发图标的上边缘容差
    private val edgeTolerance = (30f * context.resources.displayMetrics.density) + 0.5f

    //保存触摸的图标view，触控释放释放时，进行相关操作
    private var firedView: View? = null

    //item高度
    private val itemHeight: Int = context.resources.getDimensionPixelSize(R.dimen.apps_search_item_height)
    /**
     * A touched icon first rises by animUpDistance, then settles at animDownDistance above its
     * rest position.
     */
    private val animUpDistance: Float =  context.resources.getDimension(R.dimen.apps_search_item_animation_up)
    private val animDownDistance: Float =  context.resources.getDimension(R.dimen.apps_search_item_animation_down)
    //导航条高度
    private val navigationSize: Int = context.resources.getDimensionPixelSize(R.dimen.apps_search_navigation_size)
    //总高度
    private var contentHeight = 0

    //当前是否选中Item区域（top或者bottom之外）
    private var firedArea: FiredArea = FiredArea.Null

    //缓动
    private val interpolator = PathInterpolator(0.3f, 0f, 0.67f, 1f)

    //自动滚动
    private lateinit var autoScroller: g

    //图片缩放
    private var bitmapScale = if (context.resources.displayMetrics.density >= 3) 0.5f else 2f / 3

    /**
     * Receives each change that dispatchTouch detects; it does not receive repeats of an unchanged
     * result.
     */
    public var callback: OnAreaFiredListener? = null

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()

        // listView is bound before updateScrollBar, which reads it.
        listView = (findViewById<View>(R.id.stage_list) as ListView).apply {
            adapter = this@AppsSearchStage.adapter
        }
        updateScrollBar()

        navigation = findViewById<View>(R.id.navigation) as LetterNavigation

        lastLetterBg = findViewById<View>(R.id.apps_search_last_letter_bg) as ImageView

        // The override passes dy to smoothScrollBy as the distance, with a duration of 0.
        autoScroller = object : g(listView) {
            override fun a(dx: Int, dy: Int) {
                listView.smoothScrollBy(dy, 0)
            }
        }.apply {
            a(2)
            a(true)
        }
    }

    //更新滚动条颜色
    fun updateScrollBar() {
        // Tints the scroll bar drawable with the theme colour at alpha 0x33, about 20%, and SRC_IN
        // keeps the drawable's shape.
        val color = ColorManager.getThemeColor()
        val drawable = resources.getDrawable(R.drawable.scroll_bar_bg)
        val colorFilter = Color.argb(0x33, Color.red(color), Color.green(color), Color.blue(color))
        drawable.colorFilter = PorterDuffColorFilter(colorFilter, PorterDuff.Mode.SRC_IN)
        FlymeReflectUtils.setScrollBarColor(drawable, null, listView)
        FlymeReflectUtils.setScrollBarPadding(listView, resources.getDimensionPixelOffset(R.dimen.scroll_bar_top_padding), 0)
    }

    fun getFiredApp(): AppInfo? {
        // Null when no icon is fired or when the fired cell is blank, since blank cells carry a
        // null tag.
        return firedView?.tag as? AppInfo
    }

    fun setupIndexIcons(apps: LinkedList<AppInfo>) {

        //当应用有变化时才进行更新
        if (apps != adapter.apps.toList()) {
            // The snapshot is taken before the adapter changes, so it shows the old list; it is
            // null before the list has been laid out, and then no cross-fade runs.
            val bmp = captureListBitmap()
            if (bmp != null) {
                lastLetterBg.apply {
                    // 结束当前动画
                    animate().cancel()
                    val layoutParams = layoutParams
                    // The overlay takes the list's bounds so the old content lies over the new.
                    layoutParams.width = listView.width
                    layoutParams.height = listView.height
                    setImageBitmap(bmp)
                    alpha = 1f
                    // 动画和淡入淡出同时执行
                    animate().alpha(0f).setDuration(150)
                        .setInterpolator(PathInterpolator(0.3f, 0f, 0.67f, 1f))
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                // Drops the snapshot once it has faded out.
                                setImageBitmap(null)
                            }
                        })
                }

                listView.apply {
                    // 结束当前动画
                    animate().cancel()
                    // The list fades in over 180 ms while the overlay fades out over 150 ms,
                    // giving a cross-fade.
                    alpha = 0f
                    // 动画和淡入淡出同时执行
                    animate().alpha(1f).setDuration(180).setInterpolator(PathInterpolator(0.3f, 0f, 0.67f, 1f))
                }
            }
        }

        // Runs even when the list is unchanged, so notifyDataSetChanged still recomputes the
        // heights.
        adapter.apps = apps.toArray(arrayOfNulls<AppInfo>(0))
        adapter.notifyDataSetChanged()
    }



    fun setupNavigation(letter: String){
        navigation.setupNavigation(letter)
    }

    /**
     * 设置Y坐标，会根据父容器进行修正，不超出父容器
     */
    fun setClampedTranslationY(y: Float) {
        // For y 200 and paddingTop 24 the offset is 176; with a parent 1000 tall and contentHeight
        // 400 it is capped at 600, and y 10 gives -14, which is raised to 0.
        val half = y - paddingTop
        val maxBoundary = (parent as View).height.toFloat() - contentHeight
        translationY = Math.min(Math.max(half, 0f), maxBoundary)
    }

    fun dispatchTouch(event: MotionEvent) {
        val touchCentringX = event.rawX.toInt()
        val touchCentringY = event.rawY.toInt()

        var nowFiredView = findItemAt(touchCentringX, touchCentringY)
        // An icon hit takes priority over the edge zones.
        val nowFiredArea: FiredArea = when {
            (nowFiredView != null) -> FiredArea.Item
            else -> {
                val globalRect = Rect()
                getGlobalVisibleRect(globalRect)
                //判断点是否在展示该布局的上下边缘触发区域内,如果内容没有占满空间，则没边缘
                if(adapter.count <= visibleRowCount){
                    FiredArea.Null
                } else if (touchCentringY < globalRect.top + paddingTop + navigationSize){
                    FiredArea.Top
                } else if (touchCentringY > globalRect.bottom - paddingBottom) {
                    FiredArea.Bottom
                } else {
                    FiredArea.Null
                }
            }
        }
        // Only reports changes; firedView and firedArea change only in setFiredArea, so the same
        // result is reported again until that method runs.
        if (nowFiredArea != firedArea || nowFiredView != firedView) {
            callback?.onAreaFired(nowFiredView, nowFiredArea)
        }
    }

    fun setFiredArea(nowFiredView: View?, nowFiredArea: FiredArea = FiredArea.Null) {

        // A change of view and a change of area are handled independently, so one call can do
        // both.
        if (nowFiredView != firedView) {
            //刷新被触摸Item，还原内容
            val oldFiredView = firedView
            firedView = nowFiredView
            //还原前被扩展item，更新view
            if (oldFiredView != null && oldFiredView.visibility == View.VISIBLE) {
                // Clearing the listener stops a pending settle step from an earlier rise running
                // on the view that is returning to rest.
                oldFiredView.animate().let {
                    it.cancel()
                    it.setListener(null)
                    it.translationY(0f).setDuration(120).setInterpolator(interpolator)
                }
            }
            if (nowFiredView != null && nowFiredView.visibility == View.VISIBLE) {
                //上移被触摸的view并添加动画
                nowFiredView.animate().let {
                    it.cancel()
                    it.translationY(-animUpDistance).setDuration(120).setInterpolator(interpolator)
                    // Two-stage motion: the icon rises over 120 ms, then settles over 150 ms, and
                    // the listener is removed so the settle step does not repeat.
                    it.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            it.translationY(-animDownDistance).setDuration(150).setInterpolator(interpolator)
                            it.setListener(null)
                        }
                    })
                }
                // Feedback fires only when a visible icon becomes the fired one.
                FeedbackHelper.instance.performFeedback(this)
            }
        }

        if (nowFiredArea != firedArea) {
            val oldFiredArea = firedArea
            firedArea = nowFiredArea

            //离开上下边界后，发送down消息到中心
            if (oldFiredArea == FiredArea.Bottom || oldFiredArea == FiredArea.Top) {
                // Moving straight from Top to Bottom does both steps, the centre down first and
                // the new edge scroll second.
                sendDownAtCenter()
            }

            if (firedArea == FiredArea.Top || firedArea == FiredArea.Bottom) {
                autoScrollToEdge()
            }
        }
    }

    fun changeDirection(direction: Direction) {
        this.direction = direction

        // direction only sets which side the scroll bar is drawn on.
        listView.verticalScrollbarPosition = if (direction == Direction.LEFT)
            View.SCROLLBAR_POSITION_LEFT else View.SCROLLBAR_POSITION_RIGHT
    }

    /**
     * Returns rows, not apps.
     */
    fun getLines () : Int {
        return adapter.count
    }

    private fun autoScrollToEdge() {
        if (firedArea == FiredArea.Bottom) {
            // Each edge sends one synthetic ACTION_MOVE to autoScroller, and Top uses y -1, just
            // above the view.
            val eventA = MotionEvent.obtain(
                System.currentTimeMillis(), System.currentTimeMillis(),
                MotionEvent.ACTION_MOVE, 0.0f, h.a.a(), 0
            )
            autoScroller.onTouch(this, eventA)
        } else if (firedArea == FiredArea.Top) {
            val eventB = MotionEvent.obtain(
                System.currentTimeMillis(), System.currentTimeMillis(),
                MotionEvent.ACTION_MOVE, 0.0f, -1f, 0
            )
            autoScroller.onTouch(this, eventB)
        }
    }

    private fun sendDownAtCenter() {
        // The down lands at the view's centre; a 1080 by 600 stage gets (540, 300).
        val eventA = MotionEvent.obtain(
            System.currentTimeMillis(), System.currentTimeMillis(),
            MotionEvent.ACTION_DOWN, width.toFloat() / 2, height.toFloat() / 2, 0
        )
        autoScroller.onTouch(this, eventA)
    }

    //查找坐标所在的图标view
    private fun findItemAt(x: Int, y: Int): View? {
        val rect = Rect()
        //item
        for (i in 0 until listView.childCount) {
            //item=>row
            val child = listView.getChildAt(i) as ViewGroup
            //row=>cell
            for (j in 0 until child.childCount) {
                child.getGlobalVisibleRect(rect)
                // The whole row must contain the point before its cells are tested.
                if (rect.contains(x, y)) {
                    //row被命中
                    val nowFiredView = child.getChildAt(j)
                    nowFiredView.getGlobalVisibleRect(rect)
                    // The horizontal test is half-open, so a point on a shared border belongs to
                    // the right-hand cell.
                    if(x >= rect.left && x < rect.right) {
                        // The current fired view matches anywhere in its bounds, while any other
                        // cell needs y at least edgeTolerance below its top. edgeTolerance is 30
                        // dp plus 0.5, which is 60.5 px at density 2, so the fired icon does not
                        // flip when the finger drifts near a border.
                        if (nowFiredView == firedView) {
                            //命中最近被命中的锁定view
                            return nowFiredView
                        } else if (nowFiredView != firedView && y >= rect.top + edgeTolerance && y <= rect.bottom) {
                            //未命中被锁定view，触发边界外
                            return nowFiredView
                        }
                    }
                }
            }
        }
        // Also reached for gaps between cells and for the top margin of unfired cells.
        return null
    }


    //捕获列表的图层
    private fun captureListBitmap(): Bitmap? {
        val canvas = Canvas()

        // A list with zero width or height yields no bitmap.
        if (listView.width > 0) {
            if (listView.height > 0) {
                // bitmapScale is 0.5 at density 3 or more and 2/3 otherwise, so a 900 by 600 list
                // at 0.5 becomes a 450 by 300 bitmap.
                val bmpWidth = (listView.width * bitmapScale).toInt()
                val bmpHeight = (listView.height * bitmapScale).toInt()
                val bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888)

                // setBitmap resets the matrix, so the scale comes after it.
                canvas.setBitmap(bitmap)
                canvas.scale(bitmapScale, bitmapScale)
                // save and restore bracket the draw so the list cannot leave its own transforms on
                // the canvas.
                canvas.save()
                listView.draw(canvas)
                canvas.restore()
                return bitmap
            }
        }
        return null
    }

    //设置回调
    interface OnAreaFiredListener {
        /**
         * view is null unless firedArea is Item.
         */
        fun onAreaFired(view: View?, firedArea: FiredArea)
    }

    // 上：top 下：bottom 中间区域：item
    enum class FiredArea {
        /**
         * Item means an icon is hit, Top and Bottom mean the edge zones, and Null means none of
         * these.
         */
        Null, Top, Bottom, Item
    }

}
