// Stand-in for XPopup's OnInputConfirmListener (com.lxj.xpopup.interfaces), written from the app's callers:
// the lambda given to XPopup.Builder.asInputConfirm; it receives the EditText's text.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
