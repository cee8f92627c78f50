/*
 * Manages a draggable floating button shown as application-panel windows over an Activity,
 * together with a removal target centred on screen and an optional red dot. show adds both
 * windows, and removeFloatingButton takes them away and drops the views so the next show rebuilds
 * them. Timing runs through FloatingHandler: scheduleShow posts a show, initViews posts a snap two
 * seconds later, and animateToEdge posts a fade-and-half-hide two seconds after that. The button's
 * last snapped position and the dot flag are stored in KeyValueStore, so they survive a rebuild. A
 * single static instance is shared and rebound to whichever Activity last called getInstance.
 */
package cn.sy233;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sy233.sdk.callback.CallbackMethad;

import java.io.Serializable;

public class FloatingButtonHelper{

    /**
     * Assigned to the inner button ImageView in initViews.
     */
    public final int VIEW_ID = 7824;
    /**
     * Message codes handled by FloatingHandler; each maps to one method or dot-visibility change.
     */
    static final int MSG_SHOW = 1;
    static final int MSG_DELAY_SHOW = 2;
    static final int MSG_SNAP = 3;
    static final int MSG_DOT_SHOW = 4;
    static final int MSG_DOT_HIDE = 5;
    private Activity activity;
    WindowManager windowManager;
    WindowManager.LayoutParams buttonParams; // 悬浮球布局参数
    WindowManager.LayoutParams hiddenParams; // 移除区域布局参数
    FrameLayout buttonContainer; // 按钮容器
    ImageView hiddenButton; //移除悬浮球的区域
    View redDot; //红点
    FrameLayout floatLayout; //按钮容器
    int screenWidth;
    int screenHeight;
    int buttonSize;
    /**
     * Created with this instance, so posted messages run against this helper's current views.
     */
    Handler handler = new FloatingHandler(this);
    /**
     * True while neither window is attached; show and removeFloatingButton use it to avoid adding
     * twice or removing views that are not attached.
     */
    boolean removed = true;
    private boolean dotVisible = false;
    public static final String SHOW_DOT_KEY = "showDot";
    /**
     * Public and static, so other code can read the shared instance without an Activity.
     */
    public static FloatingButtonHelper instance;

    /**
     * Registers under the key "FloatingButtonHelper" with CallbackDispatcher, which is how
     * onShowDotChanged gets invoked.
     */
    private FloatingButtonHelper(Activity activity) {
        this.activity = activity;
        CallbackDispatcher.getInstance().register("FloatingButtonHelper", this);
    }

    /**
     * Creates the instance once. Later calls only swap in the new Activity, so views built for an
     * earlier Activity stay until they are removed and rebuilt.
     */
    public static synchronized  FloatingButtonHelper getInstance(Activity activity) {
        synchronized(LoginCallbackManager.class) {
            if(instance == null) {
                instance = new FloatingButtonHelper(activity);
            } else {
                instance.activity = activity;
            }
            return instance;
        }
    }

    //判断两个view是否重合
    private RectF getBounds(WindowManager.LayoutParams layoutParams) {
        // Rectangle spanning x, y to x+width, y+height of the given window layout.
        return new RectF(layoutParams.x, layoutParams.y, layoutParams.x + layoutParams.width, layoutParams.y + layoutParams.height);
    }
    /**
     * The second rectangle is centred on the screen using hiddenButton's measured size. With a
     * 1080x1920 screen and a 270x360 target, its origin is (405, 780). Its extent comes from
     * targetParams.
     */
    boolean isOverlapping(WindowManager.LayoutParams dragParams, WindowManager.LayoutParams targetParams) {
        // The removal target uses centred gravity, so its on-screen origin is computed from the
        // screen centre instead of read from its layout params.
        int hiddenX = screenWidth/2 - hiddenButton.getWidth()/2;
        int hiddenY = screenHeight/2 - hiddenButton.getHeight()/2;
        return getBounds(dragParams).intersect(new RectF(hiddenX, hiddenY, hiddenX + targetParams.width, hiddenY + targetParams.height));
    }

    /**
     * Does nothing while the windows are already attached or the Activity is finishing.
     */
    public void show(){
        Log.e("delayShowFloat","isRemove="+removed +"  isFinishing"+activity.isFinishing());
        if (removed && !activity.isFinishing()) {
            // Reads the dot flag before initViews so that a fresh red dot starts with the stored
            // visibility.
            dotVisible = Boolean.parseBoolean((String)KeyValueStore.getInstance().get(SHOW_DOT_KEY,"false"));
            // hiddenButton is nulled on removal, so a null here means the views must be rebuilt,
            // including position and listeners.
            if (hiddenButton == null) {
                initViews(activity);
            }
            // Fetched from the current Activity on every show, since the instance may have been
            // rebound.
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(hiddenButton, hiddenParams);

            windowManager.addView(buttonContainer, buttonParams);

            floatLayout.setVisibility(View.VISIBLE);
            // The removal target is attached but starts invisible.
            hiddenButton.setVisibility(View.INVISIBLE);

            removed = false;
        }
    }

    /**
     * Invoked through the dispatcher key SHOW_DOT_KEY; params[0] must be a String such as "true".
     */
    @CallbackMethad(id = SHOW_DOT_KEY)
    public void onShowDotChanged(Object... params) {
        dotVisible = Boolean.parseBoolean((String)params[0]);
        // The change is applied 400 ms later through the handler, which null-checks the dot in
        // case the views were removed.
        if (dotVisible) {
            handler.sendEmptyMessageDelayed(MSG_DOT_SHOW,400);
        } else {
            handler.sendEmptyMessageDelayed(MSG_DOT_HIDE,400);
        }
    }

    /**
     * Posts a show after 400 ms only when DialogStack is empty.
     */
    public void scheduleShow(){
        int stackSize = DialogStack.getInstance().getStackSize();
        // With any dialogs stacked, no show is scheduled and no later retry is set up here.
        if (stackSize==0) {
            handler.sendEmptyMessageDelayed(MSG_SHOW,400);
        }
    }

    public void removeFloatingButton(){
        int stackSize = DialogStack.getInstance().getStackSize();
        // Skipped while dialogs are stacked or when the windows are not attached.
        if (stackSize == 0 && !removed) {
            windowManager.removeView(hiddenButton);
            windowManager.removeView(buttonContainer);
            // Cancels pending fade and snap steps so they do not act on the windows after removal.
            handler.removeMessages(MSG_DELAY_SHOW);
            handler.removeMessages(MSG_SNAP);
            clearAnimations();
            // These views are nulled so the next show recreates them. redDot, buttonContainer and
            // the layout params keep their old objects until initViews replaces them.
            hiddenButton = null;
            floatLayout = null;
            removed = true;
        }
    }

    //初始化view
    private void initViews(Activity activity) {
        // Builds the view tree: buttonContainer is the window, floatLayout inside it carries
        // translation and alpha, and the 50 dp button and 12 dp dot sit inside floatLayout.
        buttonParams = new WindowManager.LayoutParams();
        hiddenParams = new WindowManager.LayoutParams();
        buttonParams.alpha = 1.0f;

        //初始化悬浮球
        buttonContainer = new FrameLayout(activity);

        floatLayout = new FrameLayout(activity);
        final ImageView floatButton = new ImageView(activity);
        floatButton.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams floatParams = new FrameLayout.LayoutParams(DensityUtil.dp2px(activity,50),
                DensityUtil.dp2px(activity,50));
        floatButton.setLayoutParams(floatParams);
        floatButton.setId(VIEW_ID);

        buttonContainer.addView(floatLayout);
        redDot = new View(activity);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(DensityUtil.dp2px(activity,12),
                DensityUtil.dp2px(activity,12));
        dotParams.gravity = Gravity.RIGHT | Gravity.TOP;
        redDot.setLayoutParams(dotParams);
        // Initial dot visibility comes from the flag show read just before.
        redDot.setVisibility(dotVisible ? View.VISIBLE:View.GONE);
        redDot.setBackgroundResource(ResourceUtil.getDrawableId(activity, "sy233red_dot"));

        floatLayout.addView(floatButton);
        floatLayout.addView(redDot);

        // Both windows use the application-panel type and are non-focusable and non-touch-modal,
        // so touches outside them still reach the Activity.
        buttonParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        buttonParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        buttonParams.format = PixelFormat.TRANSLUCENT;
        floatButton.setImageResource(ResourceUtil.getMipmapId(activity, "floating_button"));
        buttonParams.width = DensityUtil.dp2px(activity,50); // 宽度
        buttonParams.height = DensityUtil.dp2px(activity,50); // 高度
        // Cached for the snap maths; fadeAndHalfHide recomputes it from 50 dp.
        buttonSize = buttonParams.width;
        // Screen width comes from display metrics, while height comes from DensityUtil.
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = DensityUtil.getScreenHeight(activity);
        floatButton.setImageResource(ResourceUtil.getMipmapId(activity, "floating_button")); // 设置图片
        buttonParams.gravity = Gravity.LEFT | Gravity.TOP;

        //初始化移除悬浮窗
        hiddenButton = new ImageView(activity);
        hiddenButton.setImageResource(ResourceUtil.getMipmapId(activity,"sy233hidefloating"));
        hiddenParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        hiddenParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        hiddenParams.format = PixelFormat.TRANSLUCENT;
        hiddenParams.width = DensityUtil.dp2px(activity,90); // 宽度
        hiddenParams.height = DensityUtil.dp2px(activity,120); // 高度
        hiddenParams.gravity = Gravity.CENTER| Gravity.CENTER;

        //默认悬浮球位置
        FloatingButtonHelper.Position point = (Position)KeyValueStore.getInstance().get("Point");
        // A saved position is stored by animateToEdge; without one, the button starts at the left
        // edge at half the screen height.
        if (point != null) {
            buttonParams.x = point.x;
            buttonParams.y = point.y;
        } else {
            buttonParams.x = 0;
            buttonParams.y = DensityUtil.getScreenHeight(activity) / 2;
        }

        //点击事件
        floatButton.setOnClickListener(new UserCenterClickListener(this,activity));

        //按钮触摸事件
        final View overlayView = activity.findViewById(android.R.id.content); // 获取 Activity 的内容视图

        // Dragging is handled by FloatingTouchListener, which receives the helper, the content
        // view and the Activity.
        floatButton.setOnTouchListener(new FloatingTouchListener(this, overlayView, activity));
        // After 2 seconds the button snaps to the nearest edge; that step then schedules the fade.
        handler.sendEmptyMessageDelayed(MSG_SNAP,2000);
    }


    /**
     * zoomPoint is added to the chosen edge coordinate, and animateToEdge passes 0. A button
     * already at x == 0 or y == 0 only has that coordinate set to zoomPoint.
     */
    private Position snapToEdge(int zoomPoint) {
        Position curPoint = new Position(buttonParams.x, buttonParams.y);
        int x = curPoint.x;
        int y = curPoint.y;
        // Distances are measured from the button centre, so half its size is added or subtracted.
        int halfSize = buttonSize / 2;
        if (x == 0 || y == 0) {
            if (x == 0) {
                curPoint.setPosition(zoomPoint, y);
            } else {
                curPoint.setPosition(x, zoomPoint);
            }
        } else {
            // Positive diff means nearer the left or top edge, negative means nearer the right or
            // bottom. For example, with width 1080, button 150 and x 900, 900 > 465 gives diffX =
            // -(1080 - 900 - 75) = -105.
            int diffX = x + halfSize;
            if(x > (screenWidth/2 - halfSize)) {
                diffX = -(screenWidth - x - halfSize);
            }
            int diffY = y + halfSize;
            if (y > (screenHeight/2 - halfSize)) {
                diffY = -(screenHeight - y - halfSize);
            }
            // The smaller absolute distance picks the edge. Continuing the example at y 400 on a
            // 1920 screen, diffY = 475, |−105| < 475, so x becomes 1080 - 150 = 930 and y stays
            // 400.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                curPoint.setPosition(x, diffY > 0 ? 0 : screenHeight - buttonSize + zoomPoint);
            } else {
                curPoint.setPosition(diffX <= 0 ? screenWidth - buttonSize + zoomPoint : 0, y);
            }
        }
        return curPoint;
    }

    /**
     * Animates floatLayout's translation from the current window coordinates to the snapped point
     * over 250 ms, with listeners attached for each frame.
     */
    final void animateToEdge() {

        Position curPoint = new Position(buttonParams.x, buttonParams.y);
        Position des = snapToEdge(0);

        ObjectAnimator animX = ObjectAnimator.ofInt(floatLayout, "translationX", curPoint.x, des.x).setDuration(250);
        animX.addUpdateListener(new FloatingXUpdateListener(this));
        animX.start();

        ObjectAnimator animY = ObjectAnimator.ofInt(floatLayout, "translationY", curPoint.y, des.y).setDuration(250);
        animY.addUpdateListener(new FloatingYUpdateListener(this));
        animY.start();
        // Saved under "Point" so the next initViews starts from the snapped spot.
        KeyValueStore.getInstance().put("Point", des);
        // Restarts the fade timer, so only the latest snap leads to a fade 2 seconds later.
        handler.removeMessages(MSG_DELAY_SHOW);
        clearAnimations();
        handler.sendEmptyMessageDelayed(MSG_DELAY_SHOW, 2000);
    }

    /* package */final void fadeAndHalfHide() {
        // Fades the button to 40% over 800 ms; the layout below then pushes half the button past
        // its edge.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(floatLayout, "alpha", 1f, 0.4f).setDuration(800);
        alpha.start();
        // The dot's gravity is switched so that it stays on the half of the button left on screen.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) redDot.getLayoutParams();
        Position curPoint = new Position(buttonParams.x, buttonParams.y);
        int x = curPoint.x;
        int y = curPoint.y;
        // Recomputed from 50 dp so the half-hide offset matches the button's dp size.
        buttonSize = DensityUtil.dp2px(activity, 50);
        int halfSize = buttonSize / 2;
        windowManager.updateViewLayout(buttonContainer, buttonParams);
        Logger.d("x=" + x + "  y=" + y + " ");
        // At the left edge the shift is -half on X, and at the top edge -half on Y, moving the
        // button off-screen by half its size.
        if (x == 0 || y == 0) {
            if (x == 0) {
                floatLayout.setTranslationX(-halfSize);
                layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            } else {
                floatLayout.setTranslationY(-halfSize);
                layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            }
        } else {
            // Uses the same nearest-edge test as snapToEdge. Near top or bottom the button is
            // shifted +half on Y, near left or right +half on X, which suits the right and bottom
            // positions snapToEdge produces.
            int diffX = x + halfSize;
            if(x > (screenWidth/2 - halfSize)) {
                diffX = -(screenWidth - x - halfSize);
            }
            int diffY = y + halfSize;
            if (y > (screenHeight/2 - halfSize)) {
                diffY = -(screenHeight - y - halfSize);
            }
            if (Math.abs(diffX) > Math.abs(diffY)) {
                floatLayout.setTranslationY(halfSize);
                layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            } else {
                floatLayout.setTranslationX(halfSize);
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            }
        }
        // Reapplied so the gravity change takes effect.
        redDot.setLayoutParams(layoutParams);
    }

    /* package */final void clearAnimations() {
        // Both views may already be null after removal, hence the checks.
        if (buttonContainer != null) {
            buttonContainer.clearAnimation();
        }
        if (floatLayout != null) {
            floatLayout.clearAnimation();
        }
    }

    /**
     * Serializable so it can be stored in KeyValueStore under "Point" and read back by initViews.
     */
    public static class Position implements Serializable {

        public int x;
        public int y;

        public Position() {

        }

        public Position(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public Position(Point p) {
            this.x = p.x;
            this.y = p.y;
        }

        /**
         * Overwrites both coordinates in place, which snapToEdge relies on.
         */
        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
