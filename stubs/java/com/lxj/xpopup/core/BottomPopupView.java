// Stand-in for XPopup's BottomPopupView (com.lxj.xpopup.core), written from the app's callers:
// most ui/popup classes extend it with `BottomPopupView(context)`. Its window spans the screen width at the
// bottom; the height follows the layout.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    void placeWindow(Window window) {
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
