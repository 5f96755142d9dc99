// Stand-in for XPopup's PopupPosition (com.lxj.xpopup.enums), written from the app's callers:
// DevListFragment and WorkSpaceActivity pass PopupPosition.Left to XPopup.Builder.popupPosition for the
// side drawer (PopupMenu).
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left
}
