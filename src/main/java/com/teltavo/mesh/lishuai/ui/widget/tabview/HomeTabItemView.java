/*
 * Does the same job as the effect tab item but inflates view_tab_bottom, and the constructor keeps
 * the icon, item layout and label from that layout. initData takes the label and two icon
 * addresses from a MenuBean, while initRes installs local selected and unselected drawables plus a
 * label string resource; both return this for chaining. setSelected passes the selected state down
 * to the icon and layout and, when the address for that state is non-empty, has GlideUtils load it
 * into the icon.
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
 * 首页TAB栏带不同Menu
 * Tab类型
 */
public class HomeTabItemView extends LinearLayout {

    private ImageView mTabView;
    private LinearLayout mLayout;
    private I18NTextView mTextView;
    private String defIcon;
    private String selIcon;
    private Context mContext;

    public HomeTabItemView(Context context) {
        this(context, null);
    }

    public HomeTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View rootView = View.inflate(context, R.layout.view_tab_bottom, this);
        mTabView = rootView.findViewById(R.id.img);
        this.mLayout = rootView.findViewById(R.id.itemLayout);
        this.mTextView = rootView.findViewById(R.id.tvTab);
    }

    /**
     * For example, a tab built with initRes and no MenuBean has both addresses null, so only the
     * forwarded state changes its picture by switching the StateListDrawable. A tab from initData
     * whose selected address is empty keeps its current image when selected.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mTabView.setSelected(selected);
        this.mLayout.setSelected(selected);
        if (selected && !TextUtils.isEmpty(selIcon)) {
            GlideUtils.Companion.loadServer(mContext, mTabView, selIcon);
        } else if (!selected && !TextUtils.isEmpty(defIcon)) {
            GlideUtils.Companion.loadServer(mContext, mTabView, defIcon);
        }
    }


    public HomeTabItemView initData(MenuBean bodyBean) {

        mTextView.setText(bodyBean.getMenuName());

        defIcon = bodyBean.getDefaultIcon();
        selIcon = bodyBean.getSelectedIcon();

        return this;
    }

    public HomeTabItemView initRes(
            @DrawableRes int bgResId0,
            @DrawableRes int bgResId1,
            @StringRes int textResId) {
        // Order matters: the selected entry has to precede the empty state set, which matches
        // every state and would otherwise always win.
        final StateListDrawable bgDrawable = new StateListDrawable();
        bgDrawable.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(getContext(), bgResId1));
        bgDrawable.addState(new int[]{}, ContextCompat.getDrawable(getContext(), bgResId0));
        mTabView.setImageDrawable(bgDrawable);

        mTextView.setText(textResId);
        mTextView.setTextById(textResId);
        return this;
    }

    public HomeTabItemView initText(@ColorInt int gray, @ColorInt int light) {
        final int colors[] = {gray, light};
        final int states[][] = {{-android.R.attr.state_selected}, {android.R.attr.state_selected}};
        final ColorStateList csl = new ColorStateList(states, colors);
        return this;
    }

}
