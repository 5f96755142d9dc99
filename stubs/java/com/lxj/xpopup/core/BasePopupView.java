// Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core), written from the app's callers:
// the popups in ui/popup subclass it (through Bottom/Center/DrawerPopupView) with a Context constructor and
// override getImplLayoutId(), onCreate(), onShow(), onDismiss(), show() and dismiss(); they call
// findViewById (and kotlinx synthetic ids on `this`, so it is a View) after onCreate; callers read isShow
// and isDismiss. XPopup.Builder hands over the callback and the shadow flag.
// Showing: on the first show() the layout getImplLayoutId() is inflated into this FrameLayout, then
// onCreate() runs once; every show() puts this view into a Dialog of the popup's context and runs onShow().
// dismiss() closes the Dialog and runs onDismiss(). Back and a touch outside go through dismiss().
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.XPopupCallback;

public abstract class BasePopupView extends FrameLayout {
    private Dialog dialog;
    private boolean created;
    private boolean showing;
    private XPopupCallback callback;
    private boolean shadowBg = true;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    // Where the popup's window sits: in the middle, sized by the layout (Bottom and Drawer change this).
    void placeWindow(Window window) {
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    // Called by XPopup.Builder.asCustom: each Builder replaces the previous settings.
    public void applyOptions(XPopupCallback callback, boolean shadowBg) {
        this.callback = callback;
        this.shadowBg = shadowBg;
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    public BasePopupView show() {
        if (showing) return this;
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            onCreate();
            if (callback != null) callback.onCreated();
        }
        if (callback != null) callback.beforeShow();
        if (dialog == null) {
            dialog = new Dialog(getContext()) {
                @Override
                public void cancel() {
                    BasePopupView.this.dismiss();
                }

                @Override
                public void onBackPressed() {
                    if (callback != null && callback.onBackPressed()) return;
                    BasePopupView.this.dismiss();
                }
            };
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            dialog.setCanceledOnTouchOutside(true);
        }
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (shadowBg) window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        placeWindow(window);
        showing = true;
        dialog.show();
        onShow();
        if (callback != null) callback.onShow();
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        dialog.dismiss();
        onDismiss();
        if (callback != null) callback.onDismiss();
    }
}
