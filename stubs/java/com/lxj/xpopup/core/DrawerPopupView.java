// Stand-in for XPopup's DrawerPopupView (com.lxj.xpopup.core), written from the app's callers:
// PopupMenu extends it with `DrawerPopupView(context)` and is shown with popupPosition(PopupPosition.Left).
// Its window takes the full screen height at the left edge; the width follows the layout.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class DrawerPopupView extends BasePopupView {
    public DrawerPopupView(Context context) {
        super(context);
    }

    @Override
    void placeWindow(Window window) {
        // PopupPosition.Left is the only side the app asks for.
        window.setGravity(Gravity.LEFT | Gravity.FILL_VERTICAL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
