/*
 * Draggable floating logo shown over an Activity, with a circular menu and a drop-to-hide bar,
 * each added as its own window through SDKWindowManager. Touches on this view move its window,
 * snap it to the nearer side edge on release, and either toggle the menu on a tap or hide
 * everything when the logo is dropped on the bar's zone. A static Handler runs a cling timer that,
 * after a few idle seconds, switches the logo to an edge-hidden look; the next tap only wakes it.
 * mWindowParams holds the logo window's position and is shared by the drag, snap, menu placement,
 * animation and orientation code, while mScreenWidth and mScreenHeigh bound them all. The full
 * constructor must run first, because it adds the windows and creates the params every other
 * method uses.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.core.floatview.SDKWindowManager;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.core.floatview.viewsizewatcher.OnViewSizeChangedListener;
import com.lanrato.riversdk.core.floatview.viewsizewatcher.ViewSizeWatcher;
import com.lanrato.riversdk.gm99.floatview.FloatViewManager;
import com.lanrato.riversdk.gm99.floatview.listener.OnMenuItemClickListener;
import com.lanrato.riversdk.gm99.floatview.listener.OnMenuStateChangeListener;
import com.lanrato.riversdk.gm99.floatview.model.FunctionInfo;
import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.gm99.floatview.presenter.FloatViewPresenter;

/**
 * 对按钮和菜单封装
 */
public class FloatView extends FrameLayout implements OnViewSizeChangedListener,
                                                      OnMenuStateChangeListener, OnMenuItemClickListener {
    public static final String TAG = FloatView.class.getSimpleName();

    /**
     * Cling delays in milliseconds: TIME when the menu is closed, LONG_TIME when timerAgain finds
     * the menu open.
     */
    private static final int TIME = 5000;
    private static final int LONG_TIME = 10000;

    /**
     * Pixel thresholds measured from the grab offset: a release under UP_DISTANCE on both axes
     * counts as a tap, and a move past MOVE_DISTANCE on either axis starts dragging.
     */
    private static final int UP_DISTANCE = 10;
    private static final int MOVE_DISTANCE = 20;

    /**
     * Shared by every instance and bound to the looper of the thread that first loads this class;
     * removeCallbacks cancels only the runnable object passed in, so each view cancels just its
     * own cling.
     */
    private static Handler handler = new Handler();


    /**
     * Static and public: each full constructor overwrites it with 110 dp in pixels before initMenu
     * passes it to CircleMenu, so all instances share the latest value.
     */
    public static float RADIUS = 100; //菜单半径

    /** activity **/
    private Activity mActivity;

    /** 手指以控件左上角为原点的触摸坐标 **/
    private float mTouchStartX = -1;
    /**
     * Subtracted from the raw finger position in updateViewPosition, so the logo keeps the same
     * grab point under the finger while it moves.
     */
    private float mTouchStartY;

    /** 菜单和图标初始移动时坐标 **/
    private int mMoveStartY = -1;

    /** 菜单和图标当松手移动后坐标 **/
    private int mMoveEndY = -1;

    /** 当前手指坐标 **/
    private float mNowX;
    /**
     * Raw screen coordinates, with y shifted up by the status bar height in onTouchEvent.
     */
    private float mNowY;

    /** 参数 **/
    private WindowManager.LayoutParams mWindowParams;
    /**
     * Params for the menu and hidden-bar windows; only the menu's are moved later, by
     * updateMenuPosition and onViewSizeChanged.
     */
    private WindowManager.LayoutParams mWMMenuViewParams;
    private WindowManager.LayoutParams mWMHiddenBarParams;

    private boolean mIsMove = false;          //是否拖动
    /**
     * Set when the cling timer parks the logo at an edge; the next tap only clears it and restores
     * the NORMAL logo instead of toggling the menu.
     */
    private boolean mIsCling = false;         //是否吸在边界

    private boolean mIsShowMenu = false;      //是否展示菜单
    /**
     * Changed only through setShowing and destory; onViewSizeChanged skips repositioning while it
     * is false.
     */
    private boolean mIsShowing = false;       //是否展示浮层

    /**
     * Width last seen by onViewSizeChanged, used to tell a shrinking content view from a growing
     * one.
     */
    private int mPreScreenWidth = 0;//上一个Screen的Width
    private int mScreenWidth;       //当前屏幕宽度
    private int mScreenHeigh;       //当前屏幕高度

    /**
     * 左右属性值： 当前精灵位于左侧则 Position为 LEFT(1)，
     * 当前精灵位于右侧则 Position 为 RIGHT(2)
     */
    private int mPosition = FloatLogo.LEFT;

    /** 绑定logo的事件 **/
    private FloatViewPresenter mPresenter;
    // 精灵对象
    private FloatLogo mFloatLogo;
    // 菜单对象
    private CircleMenu mMenuView;
    // 隐藏条
    private HiddenBar mHiddenBar;

    private ViewSizeWatcher mWatcher;
    private ViewGroup mActivityContentView;

    /** 当前套公共的数据 **/
    private FunctionInfo mFunctionInfo;

    /** SDKWindowManager 处理防止view泄漏 */
    private SDKWindowManager mWindowManagerImpl;

    /**
     * Creates no logo, menu, presenter or windows and sets no window manager or params.
     */
    public FloatView(Activity context) {
        super(context);
    }

    /**
     * FloatView 构造函数初始数据
     *
     * @param context 上下文
     * @param functionInfo 套公共数据对象
     */
    public FloatView(final Activity context, final FunctionInfo functionInfo, SDKWindowManager sdkWindowManager) {
        super(context);
        LogHelper.e(TAG, "FloatView functionInfo=" + (functionInfo == null ? "null" : functionInfo.toString()));

        // functionInfo must not be null, because initLogo and initMenuData dereference it while
        // the windows are being added.
        mActivity = context;
        mFunctionInfo = functionInfo;
        mWindowManagerImpl = sdkWindowManager;
        // Recomputed here so that initMenu, reached through addView2WindowManager, builds the
        // CircleMenu with 110 dp converted for this device.
        RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
        mPresenter = new FloatViewPresenter();
        //初始化View
        initView();
        //初始化参数
        getSreenSize();
        addView2WindowManager();
    }

    /**
     * Later layout updates and removals go through the manager given here.
     */
    public void setSdkWindowManager(SDKWindowManager windowManager) {
        this.mWindowManagerImpl = windowManager;
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Starts hidden; show() makes it visible and starts the cling timer.
        setVisibility(GONE);
    }

    /**
     * 获取屏幕的宽高
     */
    private void getSreenSize() {
        // Takes the Activity content view's current size as the screen bounds; if that lookup
        // throws, the device's real screen size from DisPlayUtil is used instead. mPreScreenWidth
        // is then reset to match.
        try {
            mActivityContentView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            mScreenWidth = mActivityContentView.getWidth();
            mScreenHeigh = mActivityContentView.getHeight();
        } catch (Exception ex) {
            LogHelper.e(TAG, "getSreenSize error:" + ex.getMessage());
            int[] size = DisPlayUtil.getRealScreenSize(mActivity);
            mScreenWidth = size[0];
            mScreenHeigh = size[1];
        }

        mPreScreenWidth = mScreenWidth;
    }

    /**
     * 向WindowManager插入精灵图标View
     */
    public void addView2WindowManager() {
        // Adds three windows in this order: the hidden bar, left GONE, then this view holding the
        // logo, then the menu. The menu data is loaded again after the menu window is added.
        initHiddenBar();
        initLogo();
        mWindowParams = mWindowManagerImpl.getLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mWindowManagerImpl.addView(this, mWindowParams);

        initMenu();
        mWMMenuViewParams = mWindowManagerImpl.getLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mWindowManagerImpl.addView(mMenuView, mWMMenuViewParams);

        initMenuData();
    }

    /**
     * 初始化隐藏区域
     */
    private void initHiddenBar() {
        mHiddenBar = new HiddenBar(mActivity);

        mWMHiddenBarParams = mWindowManagerImpl.getLayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
        mWindowManagerImpl.addView(mHiddenBar, mWMHiddenBarParams);
        mHiddenBar.setVisibility(View.GONE);
    }

    /**
     * 判断按钮是否要隐藏
     *
     * @return boolean
     */
    private boolean isHideLogo() {
        // Drop zone: a column of the bar's area width centered on the screen, from y 0 to the
        // bar's height, tested against the logo's top-left corner. Example: width 1080 and area
        // width 200 give x from 440 to 640.
        if (mWindowParams.x >= mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2 &&
            mWindowParams.x <= mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2
            && mWindowParams.y >= 0 && mWindowParams.y <= mHiddenBar.getHiddenAreaHeight()) {
            hide();
            // Tells the manager that the logo stays closed until it is opened again.
            FloatViewManager.getInstance().setCloseUntilNextOpen(true);
            return true;
        }

        return false;
    }

    /**
     * 显示隐藏栏
     */
    private void showBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(View.VISIBLE);

            // Same zone test as isHideLogo, used to highlight the bar while the logo is dragged
            // over it.
            if (mWindowParams.x >= mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2 &&
                mWindowParams.x <= mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2
                && mWindowParams.y >= 0 && mWindowParams.y <= mHiddenBar.getHiddenAreaHeight()) {
                mHiddenBar.showBackground();
            } else {
                mHiddenBar.hideBackground();
            }
        }
    }

    /**
     * 隐藏隐藏栏
     */
    private void hideBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化Logo
     */
    private void initLogo() {
        // The logo size of 50 is later read back through getParams().getLogoParams() and converted
        // with dpToPx for all edge and menu arithmetic.
        mFloatLogo = new FloatLogo.Builder()
            .setLogoResName("a1_sdk_floatview_logo")
            .setLogoParams(50)
            .setHideLeftLogoResName("a1_sdk_floatview_logo_hide_left")
            .setHideRightLogoResName("a1_sdk_floatview_logo_hide_right")
            .setRedPointPicResName("a1_sdk_floatview_redpoint")
            .setRedPointMargin(5)
            .setRedPointParams(7)
            .setLogoImgUrl(mFunctionInfo.getSdk_icon())
            .build(mActivity);

        //将Logo添加到FrameLayout
        addView(mFloatLogo);
    }

    /**
     * 初始化Menu
     */
    private void initMenu() {
        // Built with the current RADIUS and kept GONE; item clicks and show/hide callbacks come
        // back to this view.
        mMenuView = new CircleMenu(mActivity, FloatView.RADIUS);

        initMenuData();

        mMenuView.setOnMenuItemClickListener(this);
        mMenuView.setMenuStateChangeListener(this);
        mMenuView.setVisibility(GONE);
    }

    /**
     * 初始化Menu的数据
     */
    private void initMenuData() {
        if (null != mMenuView) {
            // The list is added only while the menu holds at most one item, so a later call adds
            // nothing once the first has left more than one item.
            if (mMenuView.getMenuItemCount() <= 1) {
                mMenuView.addMenuItem(mFunctionInfo.getFunction_lists());
            }
        }
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //更新手指/view坐标
        mNowX = event.getRawX();
        // Offset by the status bar height so the values match the y used in the window params.
        mNowY = event.getRawY() - DisPlayUtil.getStatusHeight(mActivity);

        switch (event.getAction()) {
            /** 按下事件 **/
            case MotionEvent.ACTION_DOWN:
                // Stops any pending cling while the finger is down; a normal release restarts it
                // through suspendMoveEnd.
                removeRunnable();

                mIsMove = false;
                //触摸坐标
                mTouchStartX = event.getX();
                // View-relative coordinates, meaning the point on the logo where the finger
                // grabbed it.
                mTouchStartY = event.getY();

                break;
            /** 抬起事件 **/
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The side is chosen from the release x before snapping, and the drop-zone test
                // also uses the unsnapped position; a drop on the zone hides everything and skips
                // the snap, the bar hiding and the tap handling.
                judgeLogoPosition();
                if (isHideLogo()) {
                    break;
                }
                suspendMoveEnd();
                hideBar();
                // Dragging moves the window with the finger, so view-relative coordinates hardly
                // change during a drag; the drag flag is what tells a drag from a tap.
                boolean dragged = mIsMove;
                mIsMove = false;
                // A drag, or a move of 10 px or more on either axis, is no tap. Anything smaller
                // is a tap that toggles the menu.
                if (dragged || (mTouchStartY - event.getY()) >= UP_DISTANCE
                    || (mTouchStartY - event.getY()) <= -UP_DISTANCE
                    || (mTouchStartX - event.getX()) >= UP_DISTANCE
                    || (mTouchStartX - event.getX()) <= -UP_DISTANCE) {
                    mTouchStartX = mTouchStartY = 0;
                } else {
                    changeMenuState();
                }

                break;
            /** 移动事件 **/
            case MotionEvent.ACTION_MOVE:
                // Compared with the grab offset; each update puts the grab point back under the
                // finger, so the next move is measured from there again.
                boolean isMove = (mTouchStartY - event.getY()) > MOVE_DISTANCE
                        || (mTouchStartY - event.getY()) < -MOVE_DISTANCE
                        || (mTouchStartX - event.getX()) > MOVE_DISTANCE
                        || (mTouchStartX - event.getX()) < -MOVE_DISTANCE;
                // Once dragging, the saved pre-menu position is dropped so show() will not animate
                // the logo back to it, the bar appears, the logo loses its cling look, and an open
                // menu closes.
                if (isMove) {
                    //重置状态
                	mMoveStartY = -1;
                	mMoveEndY = -1;
                    showBar();
                    mFloatLogo.setState(FloatLogo.State.NORMAL);

                    mIsMove = true;
                    if (mIsShowMenu){
                        mIsShowMenu = false;
                        mMenuView.setVisibility(View.GONE);
                    }
                    updateViewPosition();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 点击事件
     * 1、当前屏幕展示logo时，点击事件为打开关闭menu菜单
     * 2、当精灵变换成X移动状态时，点击事件为吸附在两侧。下一次点击事件才为打开关闭menu菜单
     */
    public void changeMenuState() {
        //当精灵在吸附状态的时候
        if (mIsCling) {
            mIsCling = false;
            mFloatLogo.setState(FloatLogo.State.NORMAL);
            return;
        }

        //超边框,先移动再弹
        if (!isOpenMenu()) {
            // isOpenMenu has started an animation that calls this method again when it arrives, so
            // nothing is toggled now.
            return;
        }

        if (mIsShowMenu) {
            //先把 标记都还原
            mIsShowMenu = false;
            mMenuView.hide();
            // Open and close taps are reported to the presenter's statistics with the OPEN_WINDOW
            // and HIDE_WINDOW codes.
            mPresenter.statisticClick(mActivity, "1", FloatViewPresenter.HIDE_WINDOW_STR, FloatViewPresenter.HIDE_WINDOW);
        } else {
            //先把 标记都还原，再显示
            mIsShowMenu = true;
            // Positioned before show() so the menu appears centered on the logo's current y.
            updateMenuPosition();
            mMenuView.show();
            mPresenter.statisticClick(mActivity, "1", FloatViewPresenter.OPEN_WINDOW_STR, FloatViewPresenter.OPEN_WINDOW);
        }
    }

    /**
     * 手指移动界面时，更新自身浮层和菜单的位置
     */
    private void updateViewPosition() {
        // Top-left equals the finger position minus the grab offset; the result is then clamped to
        // the screen.
        mWindowParams.x = (int) (mNowX - mTouchStartX);
        mWindowParams.y = (int) (mNowY - mTouchStartY);

        viewMoveRestrict();

        mWindowManagerImpl.updateLayout(this, mWindowParams);
    }

    /**
     * 滑动处理，如果超过边界，需要减去 logo 的相对距离
     */
    private void viewMoveRestrict() {
        // Keeps the logo inside [0, width - logo size] and [0, height - logo size]. Example: if
        // dpToPx gives 150 on a 1080-wide screen, x is capped at 930.
        int logoSize = DisPlayUtil.dpToPx(mActivity, mFloatLogo.getParams().getLogoParams());

        if (mWindowParams.x > mScreenWidth - logoSize) {
            mWindowParams.x = mScreenWidth - logoSize;
        } else if (mWindowParams.x <= 0) {
            mWindowParams.x = 0;
        }

        if (mWindowParams.y >= mScreenHeigh - logoSize) {
            mWindowParams.y = mScreenHeigh - logoSize;
        } else if (mWindowParams.y <= 0) {
            mWindowParams.y = 0;
        }
    }

    /**
     * 更新菜单位置
     */
    private void updateMenuPosition() {
        // Centers the menu vertically on the logo and pins it to the logo's side. Example: logo y
        // 500, logo size 150 px and menu height 600 give menu y 500 + 75 - 300 = 275; on the right
        // side x is the screen width minus the menu width. It relies on the menu's measured size.
        int logoSize = DisPlayUtil.dpToPx(mActivity, mFloatLogo.getParams().getLogoParams());
        if (mPosition == FloatLogo.LEFT) {
            mMenuView.updatePosition(mPosition);

            mWMMenuViewParams.y = mWindowParams.y + logoSize / 2 - mMenuView.getMeasuredHeight() / 2;
            mWMMenuViewParams.x = 0;
            mWindowManagerImpl.updateLayout(mMenuView, mWMMenuViewParams);
        } else {
            mMenuView.updatePosition(mPosition);

            mWMMenuViewParams.y = mWindowParams.y + logoSize / 2 - mMenuView.getMeasuredHeight() / 2;
            mWMMenuViewParams.x = mScreenWidth - mMenuView.getMeasuredWidth();
            mWindowManagerImpl.updateLayout(mMenuView, mWMMenuViewParams);
        }
    }

    /**
     * 判断是否可以打开菜单
     */
    private boolean isOpenMenu() {
        // The menu centered on the logo must fit vertically. With menu height 600 and logo 150 px,
        // y must lie between 225 and screen height minus 375; a logo at y 100 is animated to 225
        // and the menu opens when it arrives.
        int logoSize = DisPlayUtil.dpToPx(mActivity, mFloatLogo.getParams().getLogoParams());

        if (mWindowParams.y < mMenuView.getMeasuredHeight() / 2 - logoSize / 2) {
            moveLogo(mWindowParams.y, mMenuView.getMeasuredHeight() / 2 - logoSize / 2, true);
            return false;
        } else if (mWindowParams.y > mScreenHeigh - mMenuView.getMeasuredHeight() / 2 - logoSize / 2) {
            moveLogo(mWindowParams.y, mScreenHeigh - mMenuView.getMeasuredHeight() / 2 - logoSize / 2, true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 放开吸附，将浮层自动滑倒边界
     */
    public void suspendMoveEnd() {
        // A logo left of center snaps to x 0, otherwise to the right edge minus the logo size.
        // Example: width 1080 and logo 150 px send x 539 to 0 and x 600 to 930.
        if ((mScreenWidth / 2) > mWindowParams.x) {
            mWindowParams.x = 0;
        } else {
            int logoSize = DisPlayUtil.dpToPx(mActivity, mFloatLogo.getParams().getLogoParams());
            mWindowParams.x = mScreenWidth - logoSize;
        }

        mWindowManagerImpl.updateLayout(this, mWindowParams);

        timerAgain();
    }

    /**
     * 再次吸附
     */
    private void timerAgain() {
        // Cancels before posting, so at most one cling is pending for this view.
        if (handler != null) {
            handler.removeCallbacks(clingBoundaryRunnable);
            if(mIsShowMenu){
                handler.postDelayed(clingBoundaryRunnable, LONG_TIME);
            } else {
                handler.postDelayed(clingBoundaryRunnable, TIME);
            }
        }
    }

    /**
     * 吸附
     */
    private void suspendClingBoundary() {
        // show() resets the logo to NORMAL, hides the menu and reposts this runnable, so the
        // cling repeats every TIME while the view stays shown.
        show();
        if (mFloatLogo != null) {
            // HIDE_LEFT marks the left edge and HIDE_RIGHT the right, matching mPosition.
            if (mPosition == FloatLogo.LEFT) {
                mFloatLogo.setState(FloatLogo.State.HIDE_LEFT);
            } else if (mPosition == FloatLogo.RIGHT) {
                mFloatLogo.setState(FloatLogo.State.HIDE_RIGHT);
            }

            mFloatLogo.refresh(mPosition);
        }

        if (mWindowManagerImpl != null) {
            mWindowManagerImpl.updateLayout(this, mWindowParams);
        }

        // Set last, after show() has reset the logo; changeMenuState consumes the next tap to
        // clear it.
        mIsCling = true;
    }

    /**
     * Closes an open menu before clinging, since timerAgain also schedules the cling, after
     * LONG_TIME, while the menu is visible.
     */
    protected Runnable clingBoundaryRunnable = new Runnable() {
        @Override public void run() {
            if(mIsShowMenu){
                mIsShowMenu = false;
                mMenuView.setVisibility(GONE);
            }
            suspendClingBoundary();
        }
    };

    /**
     * Cancels only this instance's pending cling.
     */
    public void removeRunnable() {
        handler.removeCallbacks(clingBoundaryRunnable);
    }

    /**
     * 判断按钮位置
     */
    private void judgeLogoPosition() {
        // A window x equal to half the width counts as right; for example, x 540 on a 1080-wide
        // screen gives RIGHT.
        if ((mScreenWidth / 2) > mWindowParams.x) {
            mPosition = FloatLogo.LEFT;
        } else {
            mPosition = FloatLogo.RIGHT;
        }
    }

    /**
     * Re-reads the size for the new orientation and clamps y to the new height. A right-side logo
     * is pinned to the new right edge, while a left-side logo keeps its x; both orientation
     * branches do the same. A hidden view stays hidden, with no cling timer.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // show() runs first to reset the logo and menu, then its posted cling is removed so the
        // timer restarts only after repositioning.
        boolean shown = getVisibility() == VISIBLE;
        if (shown) {
            show();
        }
        removeRunnable();
        getSreenSize();
        int x = mWindowParams.x;
        int y = mWindowParams.y;
        // Example: y 1500 after rotating to a height of 1080 becomes 1080.
        y = y > mScreenHeigh ? mScreenHeigh : y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                if (mPosition == FloatLogo.RIGHT) {
                    // The view's own width stands in for the logo size when pinning to the right
                    // edge.
                    mWindowParams.x = mScreenWidth - getWidth();
                    mWindowParams.y = y;
                } else {
                    mWindowParams.x = x;
                    mWindowParams.y = y;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT://竖屏
                if (mPosition == FloatLogo.RIGHT) {
                    mWindowParams.x = mScreenWidth - getWidth();
                    mWindowParams.y = y;
                } else {
                    mWindowParams.x = x;
                    mWindowParams.y = y;
                }
                break;
            default:
                break;
        }

        mWindowManagerImpl.updateLayout(this, mWindowParams);
        if (shown) {
            handler.postDelayed(clingBoundaryRunnable, TIME);
        }
    }

    /**
     * 显示View
     */
    public void show() {
        LogHelper.e(TAG, "----------------show-----------------");
        // Each show cancels and reposts the cling, closes the menu, refreshes the red point and
        // creates the size watcher if none exists.
        removeRunnable();
        if (mMenuView != null) {
            mMenuView.setVisibility(View.GONE);
        }

        setVisibility(VISIBLE);

        if (mFloatLogo != null) {
            setLogoRedPointState();
            mFloatLogo.setState(FloatLogo.State.NORMAL);
            mFloatLogo.show();
        }

        handler.postDelayed(clingBoundaryRunnable, TIME);

        initWatcher();

        // Undoes an isOpenMenu nudge by animating from the nudged y back to the saved one, for
        // example from 225 back to 100, then clears the saved pair.
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY, false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }
    }

    /**
     * 设置红点标识
     */
    private void setLogoRedPointState() {
        // The presenter is asked on every show, so the dot follows the current function data.
        if (mPresenter != null && mPresenter.getLogoRedPointState(mFunctionInfo)) { //有红点
            mFloatLogo.setRedPointState(true);
        } else {
            mFloatLogo.setRedPointState(false);
        }
    }

    /**
     * 隐藏View
     */
    public void hide() {
        LogHelper.e(TAG, "----------------hide-----------------");

        // Also releases the size watcher; show() creates a new one.
        hideBar();
        removeRunnable();
        mIsShowMenu = false;
        mIsMove = false;
        setVisibility(GONE);

        if (mFloatLogo != null) {
            mFloatLogo.hide();
        }

        if (mMenuView != null) {
            mMenuView.setVisibility(View.GONE);
        }

        disposeWatcher();
    }

    /**
     * 是否在显示
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * 设置显示
     */
    public void setShowing(boolean showing) {
        mIsShowing = showing;
    }

    /**
     * A watcher is created only when none exists and the content view was found; this view
     * receives its size callbacks.
     */
    private void initWatcher() {
        if (mWatcher == null && mActivityContentView != null) {
            mWatcher = new ViewSizeWatcher(mActivityContentView);
            mWatcher.setOnViewSizeChangedListener(this);
            mWatcher.setup();
        }
    }

    private void disposeWatcher() {
        if (mWatcher != null) {
            mWatcher.dispose();
            mWatcher = null;
        }
    }

    @Override
    public void onViewSizeChanged(View view, int width, int height) {
        int[] size = DisPlayUtil.getScreenSize(mActivity);
        int[] sizeReal = DisPlayUtil.getRealScreenSize(mActivity);

        // Nothing to do when the width has not changed or when the usable width equals the real
        // width.
        if (mPreScreenWidth == width
            || size[0] == sizeReal[0]) {
            return;
        }
        // A narrower content view takes the usable width and a wider one takes the real width.
        // Example: real 2340 and usable 2210, with width going from 2340 to 2210, give 2210.
        if (width < mPreScreenWidth) {
            mScreenWidth = size[0];
        } else {
            mScreenWidth = sizeReal[0];
        }

        if(!mIsShowing){
            return;
        }

        // The menu is realigned to the logo's side and the logo is snapped to the new edge, which
        // also restarts the cling timer.
        if (mPosition == FloatLogo.LEFT) {
            mWMMenuViewParams.y = mWindowParams.y;
            mWMMenuViewParams.x = 0;
        } else if (mPosition == FloatLogo.RIGHT) {
            mWMMenuViewParams.y = mWindowParams.y;
            mWMMenuViewParams.x = mScreenWidth - mMenuView.getWidth();
        }

        mWindowManagerImpl.updateLayout(mMenuView, mWMMenuViewParams);

        suspendMoveEnd();
        mPreScreenWidth = width;
    }

    @Override
    public void onMenuItemClick(String keyName, MenuFunctionInfo functionInfo) {
        // The CLOSE item toggles the menu; for any other item, a true result from the presenter
        // refreshes that item's red point.
        if (CircleMenu.CLOSE.equals(keyName)) {
            changeMenuState();
        } else if (null != mPresenter && mPresenter.onClick(mActivity, mFunctionInfo, functionInfo)) {
            mMenuView.setRedPointState(functionInfo);
        }
    }

    @Override
    public void onMenushow() {
        // While the menu is up, the logo view is hidden and its cling is stopped; onMenuHide
        // brings it back through show().
        hideBar();
        removeRunnable();
        mIsShowMenu = true;
        mIsMove = false;
        setVisibility(GONE);
    }

    @Override
    public void onMenuHide() {
        show();
        if (mMoveStartY != -1 && mMoveEndY != -1) {
            moveLogo(mMoveEndY, mMoveStartY, false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }
    }
    
    /**
     * 移动改变浮层位置
     * @param fromY 起始Y坐标
     * @param toY 目标Y坐标
     * @param isOpenMenu 移动结束后是否打开菜单
     */
    public void moveLogo(int fromY, int toY, final boolean isOpenMenu){
    	// Saves the pair so show() can later run the reverse move. The window y is animated over
    	// 800 ms, and when the value reaches toY with isOpenMenu set, changeMenuState runs again
    	// and now finds room for the menu.
    	mMoveStartY = fromY;
    	mMoveEndY = toY;
    	final int endY = toY;
    	ValueAnimator va = ValueAnimator.ofInt(fromY, toY);
    	va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				mWindowParams.y = value;
				mWindowManagerImpl.updateLayout(FloatView.this, mWindowParams);
				if (value == endY && isOpenMenu) {
					changeMenuState();
				}
			}
		});
    	va.setDuration(800);
    	va.setTarget(this);
    	va.start();
    }

    public void destory() {
        // Removes the three windows added in addView2WindowManager, then clears the flags and
        // references and cancels the cling.
        if (mWindowManagerImpl != null) {
            mWindowManagerImpl.removeView(this);
            mWindowManagerImpl.removeView(mMenuView);
            mWindowManagerImpl.removeView(mHiddenBar);
        }

        mIsMove = false;
        mIsCling = false;
        mIsShowMenu = false;
        mIsShowing = false;
        mFloatLogo = null;
        mMenuView = null;
        mFunctionInfo = null;
        removeRunnable();
    }
}
