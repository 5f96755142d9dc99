// Stand-in for XPopup's XPopupCallback (com.lxj.xpopup.interfaces), written from the app's callers:
// DevListFragment implements all five methods and hands it to XPopup.Builder.setPopupCallback.
// onCreated runs once after the popup's first onCreate, then beforeShow and onShow on each showing,
// onDismiss on each close. onBackPressed returning true keeps the popup open on Back.
package com.lxj.xpopup.interfaces;

public interface XPopupCallback {
    void onCreated();

    void beforeShow();

    void onShow();

    void onDismiss();

    boolean onBackPressed();
}
