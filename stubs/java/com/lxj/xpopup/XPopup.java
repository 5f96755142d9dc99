// Stand-in for XPopup's entry class (com.lxj.xpopup.XPopup), written from the app's callers:
// `XPopup.Builder(context)` with setPopupCallback, popupPosition, hasShadowBg, then asCustom(popup),
// asConfirm(title, content, cancelText, confirmText, onConfirm, onCancel, isHideCancel) or
// asInputConfirm(title, content[, inputContent][, hint], onConfirm(text)), then show().
// In asInputConfirm the last text before the listener is the EditText's hint: with four texts the third is
// the preset input text (e.g. "Quickshots3"), with three the third is only the hint.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class XPopup {
    private XPopup() {
    }

    public static class Builder {
        private final Context context;
        private XPopupCallback callback;
        private boolean shadowBg = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            this.callback = callback;
            return this;
        }

        // Only PopupPosition.Left is used, on DrawerPopupView, which always opens at the left.
        public Builder popupPosition(PopupPosition position) {
            return this;
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            this.shadowBg = hasShadowBg;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.applyOptions(callback, shadowBg);
            return popupView;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelBtnText,
                                          CharSequence confirmBtnText, OnConfirmListener confirmListener,
                                          OnCancelListener cancelListener, boolean isHideCancel) {
            ConfirmPopupView v = new ConfirmPopupView(context, title, content, cancelBtnText, confirmBtnText,
                    confirmListener, cancelListener, isHideCancel, null, null, null);
            return (ConfirmPopupView) asCustom(v);
        }

        public ConfirmPopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence inputContent,
                                               CharSequence hint, OnInputConfirmListener listener) {
            ConfirmPopupView v = new ConfirmPopupView(context, title, content, null, null, null, null, false,
                    inputContent, hint, listener);
            return (ConfirmPopupView) asCustom(v);
        }

        public ConfirmPopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence hint,
                                               OnInputConfirmListener listener) {
            return asInputConfirm(title, content, null, hint, listener);
        }

        public ConfirmPopupView asInputConfirm(CharSequence title, CharSequence content,
                                               OnInputConfirmListener listener) {
            return asInputConfirm(title, content, null, null, listener);
        }
    }
}
