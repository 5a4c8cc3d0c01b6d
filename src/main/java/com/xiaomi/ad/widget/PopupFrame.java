/*
 * Shows caller content in a PopupWindow. The frame is both the window's content view and the
 * container for the caller's view, and it implements DialogInterface so it can be dismissed or
 * cancelled like a dialog. The constructor builds the window once: full size, touchable, focusable
 * and outside-touchable, with a transparent background and a window layout type set by reflection.
 * Most calls delegate to that window and log their exceptions instead of throwing. Attaching and
 * detaching the frame are reported to an optional PopupListener.
 */
package com.xiaomi.ad.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.xiaomi.ad.framework.core.utils.AdLogger;

import java.lang.reflect.Method;

public class PopupFrame extends FrameLayout implements DialogInterface {
    /**
     * Both callbacks run from this frame's attach and detach hooks. An exception thrown by a
     * callback is caught and logged.
     */
    public interface PopupListener {
        void onAttached(PopupFrame frame);

        void onDetached(PopupFrame frame);
    }

    private static final String LOG_TAG = "PopupWindow";
    protected int gravity;
    private PopupListener listener;
    protected Context context;
    protected PopupWindow popupWindow;
    protected View contentView;

    public PopupFrame(Context context) {
        super(context);
        initPopup();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * This runs in the constructor after super(context), so getContext() returns the constructor's
     * context.
     */
    private void initPopup() {
        context = getContext();
        popupWindow = createPopupWindow(context);
    }

    /**
     * 获取是否显示广告窗口中
     */
    public boolean isShowing() {
        boolean isShowing = false;
        try {
            isShowing = popupWindow.isShowing();
        } catch (Exception e) {
            AdLogger.error(LOG_TAG, "isShowing e : ", e);
        }
        return isShowing;
    }

    /**
     * 设置广告窗口高度
     */
    public void setHeight(int height) {
        try {
            popupWindow.setHeight(height);
        } catch (Exception e) {
            AdLogger.error(LOG_TAG, "setHeight e : ", e);
        }
    }

    /**
     * 设置广告窗口宽度
     */
    public void setWidth(int width) {
        try {
            popupWindow.setWidth(width);
        } catch (Exception e) {
            AdLogger.error(LOG_TAG, "setWidth e : ", e);
        }
    }

    /**
     * 更新广告显示
     */
    public void update() {
        try {
            popupWindow.update();
        } catch (Exception e) {
            AdLogger.error(LOG_TAG, "update e : ", e);
        }
    }

    /**
     * 设置广告窗口外部是否可触摸
     */
    public void setOutsideTouchable(boolean touchable) {
        // Unlike the neighbouring setters, this call is not wrapped in try/catch, so its
        // exceptions reach the caller.
        popupWindow.setOutsideTouchable(touchable);
    }

    /**
     * 设置广告窗口监听
     */
    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    /**
     * 设置广告窗口背景
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // This override sends background changes to the popup window, not to the frame. Any call
        // made before popupWindow is assigned is ignored.
        if (popupWindow == null) {
            return;
        }
        popupWindow.setBackgroundDrawable(background);
    }

    private PopupWindow createPopupWindow(Context context) {
        PopupWindow popupWindow = (contentView != null) ? new PopupWindow(contentView) : new PopupWindow(context);
        // The window starts at MATCH_PARENT in both directions; setWidth and setHeight can change
        // this later.
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        // A focusable popup takes key input, such as the back key, away from the window beneath
        // it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The frame itself becomes the window content, and caller views are added inside it by the
        // frame's setContentView.
        popupWindow.setContentView(this);
        Rect rect = new Rect();
        popupWindow.getBackground().getPadding(rect);
        // Replaces the window's default background with a transparent one, so only the frame's
        // content is drawn.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // LAST_SUB_WINDOW asks for the highest sub-window layer above the anchor's window.
        setWindowType(popupWindow, WindowManager.LayoutParams.LAST_SUB_WINDOW);
        return popupWindow;
    }

    // setWindowLayoutType is hidden API, so it is invoked by reflection
    private void setWindowType(PopupWindow window, int type) {
        try {
            Method setWindowLayoutTypeMethod = PopupWindow.class.getDeclaredMethod(
                    "setWindowLayoutType", int.class);
            // If the hidden method is missing or fails, the error is only logged, and the window
            // keeps its default layout type.
            setWindowLayoutTypeMethod.invoke(window, type);
        } catch (Exception e) {
            AdLogger.error(LOG_TAG, "setWindowType e : ", e);
        }
    }

    /**
     * 显示广告窗口
     */
    public final void showAtLocation(View view, int gravity, int x, int y) {
        try {
            // Show failures, such as BadTokenException when the anchor's window is gone, are
            // logged as warnings, and the popup simply stays hidden.
            popupWindow.showAtLocation(view, gravity, x, y);
        } catch (Exception e) {
            AdLogger.warn(LOG_TAG, "showAtLocation e : ", e);
        }
    }

    /**
     * 显示广告窗口
     */
    public final void showAsDropDown(View view, int xOffset, int yOffset) {
        try {
            popupWindow.showAsDropDown(view, xOffset, yOffset);
        } catch (Exception e) {
            AdLogger.warn(LOG_TAG, "showAsDropDown e : ", e);
        }
    }

    /**
     * Replaces any previous content with the given view, then returns this frame for chaining.
     */
    public final PopupFrame setContentView(View contentView) {
        removeAllViews();
        this.contentView = contentView;
        addView(this.contentView);
        return this;
    }

    /**
     * 关闭广告窗口
     */
    @Override
    public void dismiss() {
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
            AdLogger.error(LOG_TAG, "dismiss e : ", e);
        }
    }

    /**
     * 取消并关闭广告窗口
     */
    @Override
    public void cancel() {
        // Cancel adds nothing of its own: it only dismisses.
        dismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The superclass hook runs first, then the listener is notified.
        super.onDetachedFromWindow();
        try {
            if (this.listener != null) {
                this.listener.onDetached(this);
            }
        } catch (Exception e) {
            AdLogger.error(LOG_TAG, "onDetachedFromWindow e : ", e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (this.listener != null) {
                this.listener.onAttached(this);
            }
        } catch (Exception e) {
            AdLogger.error(LOG_TAG, "onAttachedToWindow e : ", e);
        }
    }
}
