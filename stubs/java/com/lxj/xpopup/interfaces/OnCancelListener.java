// Stand-in for XPopup's OnCancelListener (com.lxj.xpopup.interfaces), written from the app's callers:
// the cancel lambda given to XPopup.Builder.asConfirm (runs on the cancel button only).
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
