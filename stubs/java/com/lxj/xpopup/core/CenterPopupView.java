// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup.core), written from the app's callers:
// PopupInputName and PopupInputNum extend it with `CenterPopupView(context)`. Its window sits in the middle
// of the screen, sized by the layout (BasePopupView's placement).
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }
}
