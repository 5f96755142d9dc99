/*
 * Renders one tab of a bottom bar: the constructor inflates view_tab_effect into this LinearLayout
 * and keeps its icon, item layout and label. Callers configure it in one of two ways. initData
 * takes the label and a default and a selected icon address from a MenuBean, while initRes
 * installs local drawables in a selection-driven StateListDrawable, and each setter returns this
 * so calls can be chained. Selection then flows through setSelected, which forwards the state to
 * the icon and layout and, when an address is set, loads the matching icon through GlideUtils.
 */
package com.teltavo.mesh.lishuai.ui.widget.tabview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.teltavo.mesh.lishuai.R;
import com.teltavo.mesh.lishuai.entity.config.MenuBean;
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView;
import com.teltavo.mesh.lishuai.util.GlideUtils;

/**
 * 首页Tab栏
 * 带效果底部Tab栏
 */
public class EffectTabItemView extends LinearLayout {

    private ImageView mTabView;
    private LinearLayout mLayout;
    private I18NTextView mTextView;
    /**
     * Icon addresses from the MenuBean; both stay null until initData runs, and while null
     * setSelected loads nothing.
     */
    private String defIcon;
    private String selIcon;
    private Context mContext;

    public EffectTabItemView(Context context) {
        this(context, null);
    }

    public EffectTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View rootView = View.inflate(context, R.layout.view_tab_effect, this);
        mTabView = rootView.findViewById(R.id.img);
        mLayout = rootView.findViewById(R.id.itemLayout);
        mTextView = rootView.findViewById(R.id.tvTab);
    }

    public EffectTabItemView initData(MenuBean bodyBean) {

        mTextView.setText(bodyBean.getMenuName());

        defIcon = bodyBean.getDefaultIcon();
        selIcon = bodyBean.getSelectedIcon();

        return this;
    }

    /**
     * Forwarding the state to mTabView matters for initRes tabs, because their StateListDrawable
     * switches images on that view's selected state. With selected true and a non-empty selIcon,
     * selIcon is loaded; with false and a non-empty defIcon, defIcon is; if the address for that
     * state is empty, the image is left as it was.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mTabView.setSelected(selected);
        mLayout.setSelected(selected);
        if (selected && !TextUtils.isEmpty(selIcon)) {
            GlideUtils.Companion.loadServer(mContext, mTabView, selIcon);
        } else if (!selected && !TextUtils.isEmpty(defIcon)) {
            GlideUtils.Companion.loadServer(mContext, mTabView, defIcon);
        }
    }

    public EffectTabItemView initRes(
            @DrawableRes int bgResId0,
            @DrawableRes int bgResId1,
            @StringRes int textResId) {
        // The selected entry is added before the catch-all empty state because a StateListDrawable
        // uses the first entry that matches; in the other order bgResId0 would show in both
        // states.
        final StateListDrawable bgDrawable = new StateListDrawable();
        bgDrawable.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(getContext(), bgResId1));
        bgDrawable.addState(new int[]{}, ContextCompat.getDrawable(getContext(), bgResId0));
        mTabView.setImageDrawable(bgDrawable);

        mTextView.setText(textResId);
        mTextView.setTextById(textResId);
        return this;
    }

    public EffectTabItemView initRes(
            @DrawableRes int bgResId0,
            @DrawableRes int bgResId1,
            String text) {
        final StateListDrawable bgDrawable = new StateListDrawable();
        bgDrawable.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(getContext(), bgResId1));
        bgDrawable.addState(new int[]{}, ContextCompat.getDrawable(getContext(), bgResId0));
        mTabView.setImageDrawable(bgDrawable);

        mTextView.setText(text);
        return this;
    }

    public EffectTabItemView initText(@ColorInt int gray, @ColorInt int light) {
        final int colors[] = {gray, light};
        final int states[][] = {{-android.R.attr.state_selected}, {android.R.attr.state_selected}};
        final ColorStateList csl = new ColorStateList(states, colors);
        return this;
    }

}
