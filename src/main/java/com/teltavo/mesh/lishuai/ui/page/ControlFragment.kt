/*
 * Builds and drives the device control screen. A ViewPager shows pages held in one flat list. A
 * main TabLayout has one tab per top-level mode, and two sub-tab strips (effects and pixel
 * effects) appear only while a page from their group is active. Menus are rebuilt from the current
 * product description (updateMenus) or from a fixed demo layout (demoMenus); for a single node the
 * rebuild waits until device status events stop arriving for one second. Each tab's tag holds its
 * page's index in mFgList, or -2/-3 for the group tabs, which resolve to the last page shown in
 * that group; tab listeners ignore selections while mIsUpdateMenus is set.
 */
package com.teltavo.mesh.lishuai.ui.page

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.tabs.TabLayout
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseFXFragment
import com.teltavo.mesh.lishuai.base.BaseMeshFragment
import com.teltavo.mesh.lishuai.entity.ControlModel
import com.teltavo.mesh.lishuai.entity.EffectType
import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.entity.config.MenuEnum
import com.teltavo.mesh.lishuai.entity.config.MenuItemParams
import com.teltavo.mesh.lishuai.entity.config.ProductBean
import com.teltavo.mesh.lishuai.entity.event.DeviceStatusEvent
import com.teltavo.mesh.lishuai.entity.event.UpdateControlEvent
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.page.adapter.MyFragmentPagerAdapter
import com.teltavo.mesh.lishuai.ui.page.control.CCTFragment
import com.teltavo.mesh.lishuai.ui.page.control.ColorFragment
import com.teltavo.mesh.lishuai.ui.page.control.ColorPaperFragment
import com.teltavo.mesh.lishuai.ui.page.control.EffectInfoFragment
import com.teltavo.mesh.lishuai.ui.page.control.RGBWTFragment
import com.teltavo.mesh.lishuai.ui.page.control.RealTimeColorFragment
import com.teltavo.mesh.lishuai.ui.page.control.fx.FXCCTSweepFragment
import com.teltavo.mesh.lishuai.ui.page.control.fx.FXClubLightFragment
import com.teltavo.mesh.lishuai.ui.page.control.fx.FXColorChaseFragment
import com.teltavo.mesh.lishuai.ui.page.control.fx.FXCopCarFragment
import com.teltavo.mesh.lishuai.ui.page.control.fx.FXFaultLightFragment
import com.teltavo.mesh.lishuai.ui.page.control.fx.FXFireFragment
import com.teltavo.mesh.lishuai.ui.page.control.fx.FXFlashFragment
import com.teltavo.mesh.lishuai.ui.page.control.fx.FXFluorescentFragment
import com.teltavo.mesh.lishuai.ui.page.control.fx.FXPaparazziFragment
import com.teltavo.mesh.lishuai.ui.page.control.fx.FXPulsingFragment
import com.teltavo.mesh.lishuai.ui.page.control.fx.FXWeldingFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.BasePixelFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelAuroraFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelColorMarqueeFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelColorMoveFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelColorReplaceFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelFestivalFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelFireFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelMarqueeFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelMeteorFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelPartyFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelRainbowFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelSingleMarqueeFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelSpectrumFragment
import com.teltavo.mesh.lishuai.ui.widget.tabview.EffectTabItemView
import com.teltavo.mesh.lishuai.ui.widget.tabview.HomeTabItemView
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.fragment_control.*

/**
 * 功能界面
 */
class ControlFragment : BaseMeshFragment<IControlView, ControlPresenter>(), IControlView {

    // Page that the main effects tab (tag -2) opens. changeFragment updates it whenever an effect
    // page is shown, and a rebuild sets it to the group's first page or to the device's current
    // effect. The rebuild loops also treat the value 0 as not yet set.
    private var mCurrentFxPagerIndex = 0
    // Same role for the pixel group (tag -3): the last pixel page shown, defaulting to the first
    // pixel page of the rebuild.
    private var mCurrentPixelPagerIndex = 0
    private lateinit var mPagerAdapter: MyFragmentPagerAdapter
    // Page last chosen through changeFragment, exposed read-only through showFragment.
    private var mShowFragment: Fragment? = null
    // Ordered pages backing the pager. Each rebuild clears and refills this list, and
    // mPagerAdapter holds the same list, so a tab tag is simply a position in it.
    private val mFgList = mutableListOf<Fragment>()
    // The fixed-mode pages are single instances created with this fragment and reused across
    // rebuilds, so their state survives a menu rebuild.
    private var mCCTFgm: CCTFragment = CCTFragment()  // 白光模式-控制界面
    private var mColorFgm: ColorFragment = ColorFragment()  // 彩光模式-控制界面
    private var mRGBWTFgm: RGBWTFragment = RGBWTFragment()  // RGBWT模式-控制界面
    private var mEffectFgm: EffectInfoFragment = EffectInfoFragment()  // 音乐跳动模式-控制界面
    private var mColorPaperFgm = ColorPaperFragment() // 彩纸模式
    private val mRealTimeColorFragment by lazy { RealTimeColorFragment.newInstance() }  // 实时色彩
    // 普通灯 Effect
    private val mFxPulsing by lazy { FXPulsingFragment.newInstance(EffectType.Pulsing) }
    // Lazy pages are built on first lookup and then reused by every later rebuild. Several share
    // one class and differ only in the type argument; for example, FXFireFragment serves FxFire,
    // TV, SOS and Candle.
    private val mFxFire by lazy { FXFireFragment.newInstance(EffectType.FxFire) }     // 普通-火焰灯
    private val mFxTV by lazy { FXFireFragment.newInstance(EffectType.TV) }     // 普通-电视灯
    private val mFxLightning by lazy { FXFlashFragment.newInstance() }     // 普通-打雷灯
    private val mFxFaultLight by lazy { FXFaultLightFragment.newInstance() }    // 普通-故障灯
    private val mFxPaparazzi by lazy { FXPaparazziFragment.newInstance() } // 普通-狗仔队灯
    private val mFxSOSLight by lazy { FXFireFragment.newInstance(EffectType.SOS) }    // 普通-S.O.S灯
    private val mFxFireworks by lazy { FXFluorescentFragment.newInstance(EffectType.Fireworks) }   // 普通-焰火灯
    private val mFxExplosion by lazy { FXPulsingFragment.newInstance(EffectType.Explosion) }   // 普通-爆炸灯
    private val mFxBreathing by lazy { FXPulsingFragment.newInstance(EffectType.Breathing) }   // 普通-呼吸灯
    private val mFxTwinkle by lazy { FXPulsingFragment.newInstance(EffectType.Twinkle) }   // 普通-闪烁灯
    private val mFxColorChase by lazy { FXColorChaseFragment.newInstance(EffectType.ColorChase) }
    private val mFxClubLight by lazy { FXClubLightFragment.newInstance() }
    private val mFxCopCar by lazy { FXCopCarFragment.newInstance() }
    private val mFxCandle by lazy { FXFireFragment.newInstance(EffectType.Candle) }
    private val mFxCCTSweep by lazy { FXCCTSweepFragment.newInstance() }
    private val mFxParty by lazy { FXColorChaseFragment.newInstance(EffectType.Party) }
    private val mFxFluorescent by lazy { FXPulsingFragment.newInstance(EffectType.Fluorescent) }
    private val mFxWelding by lazy { FXWeldingFragment.newInstance(EffectType.Welding) }
    // 像素灯 PixelEffect
    private val mPixelMarquee by lazy { PixelMarqueeFragment.newInstance(PixelType.Marquee) } //// 像素灯-流水灯
    // Pixel pages are looked up by menu orderNum through getPixelFragment. One class,
    // PixelAuroraFragment, backs nine of these types.
    private val mPixelRainbow by lazy { PixelRainbowFragment.newInstance(PixelType.Rainbow) } // 彩虹
    private val mPixelFire by lazy { PixelFireFragment.newInstance(PixelType.FxFire) } // 火焰
    private val mPixelFestival by lazy { PixelFestivalFragment.newInstance(PixelType.Feast) } // 节日
    private val mPixelMeteor by lazy { PixelMeteorFragment.newInstance(PixelType.Meteor) } // 流星
    private val mPixelSpectrum by lazy { PixelSpectrumFragment.newInstance(PixelType.Spectrum) }   // 频谱
    private val mPixelTransition by lazy { PixelMeteorFragment.newInstance(PixelType.Transition) } // 过渡
    private val mPixelSingleMove by lazy { PixelColorMoveFragment.newInstance(PixelType.SingleMove) } // 单色移动
    private val mPixelTwoMove by lazy { PixelColorMoveFragment.newInstance(PixelType.TwoMove) } // 双色移动
    private val mPixelThreeMove by lazy { PixelColorMoveFragment.newInstance(PixelType.ThreeMove) } // 三色移动
    private val mPixelChangeColor by lazy { PixelColorReplaceFragment.newInstance(PixelType.ChangeColor) } // 变色
    private val mPixelShade by lazy { PixelMarqueeFragment.newInstance(PixelType.Shade) } // 遮罩
    private val mPixelSingleMarquee by lazy { PixelSingleMarqueeFragment.newInstance(PixelType.SingleMarquee) } // 单色跑马
    private val mPixelColorMarquee by lazy { PixelColorMarqueeFragment.newInstance(PixelType.Marquee) } // 彩色跑马
    private val mPixelStarrySky by lazy { PixelMarqueeFragment.newInstance(PixelType.StarrySky) } // 星空
    private val mPixelAurora by lazy { PixelAuroraFragment.newInstance(PixelType.Aurora) } // 极光
    private val mPixelRacing by lazy { PixelAuroraFragment.newInstance(PixelType.Racing) } // 赛车
    private val mPixelTrain by lazy { PixelAuroraFragment.newInstance(PixelType.Train) } // 列车
    private val mPixelSnake by lazy { PixelAuroraFragment.newInstance(PixelType.Snake) } // 贪吃蛇
    private val mPixelForest by lazy { PixelRainbowFragment.newInstance(PixelType.Forest) } // 森林
    private val mPixelBonfire by lazy { PixelRainbowFragment.newInstance(PixelType.Bonfire) } // 篝火
    private val mPixelBrook by lazy { PixelRainbowFragment.newInstance(PixelType.Brook) } // 溪水
    private val mPixelGame by lazy { PixelAuroraFragment.newInstance(PixelType.Game) } // 游戏
    private val mPixelTime by lazy { PixelAuroraFragment.newInstance(PixelType.Time) } // 时间
    private val mPixelParty by lazy { PixelPartyFragment.newInstance(PixelType.Party) } // 派对
    private val mPixelFireworks by lazy { PixelMarqueeFragment.newInstance(PixelType.Fireworks) } // 烟花
    private val mPixelPinballPro by lazy { PixelAuroraFragment.newInstance(PixelType.PinballPro) } // 弹力球PRO
    private val mPixelPendulum by lazy { PixelAuroraFragment.newInstance(PixelType.Pendulum) } // 钟摆
    private val mPixelFuse by lazy { PixelAuroraFragment.newInstance(PixelType.Fuse) } // 保险丝


    // True while a rebuild is in progress. The three tab listeners ignore selections while it is
    // set, because removing, adding and programmatically selecting tabs all fire onTabSelected. It
    // starts true so nothing reacts before the first rebuild finishes.
    private var mIsUpdateMenus = true
    // Pager position last reported by onPageSelected, or -1 before the first selection; used to
    // tell the previous page it lost focus.
    private var mCurrentPager = -1

    override fun initPresenter(): ControlPresenter = ControlPresenter()

    override fun isGetOnBus(): Boolean = true

    override fun setLayoutId(): Int = R.layout.fragment_control

    companion object {
        fun newInstance() {
        }
    }

    // Wires the pager and its page-change callback, runs or schedules the first rebuild, then
    // attaches the tab listeners. Selections made by the rebuild happen while mIsUpdateMenus is
    // set, so they never switch pages through the listeners.
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // The adapter holds the same mFgList instance, so a rebuild only has to refill the list,
        // notify and re-assign the adapter.
        mPagerAdapter = MyFragmentPagerAdapter(childFragmentManager, mFgList)
        viewPager.isNestedScrollingEnabled = false
        // Keeps one page on each side of the current one alive.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = mPagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Tells the page that lost focus onTabChange(false) and the newly shown one
            // onTabChange(true); only BaseMeshFragment pages take part.
            override fun onPageSelected(position: Int) {
                // The bounds check matters because a rebuild can shrink mFgList while
                // mCurrentPager still holds an old position. In that case no page is told it lost
                // focus.
                if (mCurrentPager != -1 && mCurrentPager < mFgList.size) {
                    val lastFg = mFgList[mCurrentPager]
                    if (lastFg is BaseMeshFragment<*,*>) {
                        lastFg.onTabChange(false)
                    }
                }
                mCurrentPager = position
                val curFg = mFgList[mCurrentPager]
                val showOffBtn = curFg is BaseFXFragment<*,*>
                if (curFg is BaseMeshFragment<*,*>) {
                    curFg.onTabChange(true)
                }
            }
        })

        // Same decision as onHiddenChanged. With a product and a single node, it waits for device
        // status first; with a product and any other control, it rebuilds from the product at
        // once; with no product, it shows the demo layout.
        if (BaseApplication.getInstance().mControlProduct != null) {
            if (BaseApplication.getInstance().control is NodeInfo) {
                startGetStatus()
            } else {
                updateMenus(BaseApplication.getInstance().mControlProduct!!)
            }
        } else {
            demoMenus()
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                if (!mIsUpdateMenus) {
                    // The tag is either a page index or a group sentinel: -2 opens the last effect
                    // page and -3 the last pixel page. For example, after the demo build, tapping
                    // the effect tab with mCurrentFxPagerIndex at 3 shows page 3, the first
                    // effect.
                    var fragmentIndex = tab.tag as Int
                    if (fragmentIndex == -2) {
                        fragmentIndex = mCurrentFxPagerIndex
                    }
                    if (fragmentIndex == -3) {
                        fragmentIndex = mCurrentPixelPagerIndex
                    }
                    // Ignores any index outside the current page list.
                    if (fragmentIndex < mFgList.size) changeFragment(fragmentIndex)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
        tabLayoutEffect.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (!mIsUpdateMenus) {
                    // Sub-tab tags are always plain page indexes, never sentinels.
                    val fragmentIndex = tab?.tag as Int
                    if (fragmentIndex < mFgList.size) changeFragment(fragmentIndex)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
        tabLayoutPixel.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (!mIsUpdateMenus) {
                    // Same handling as the effect strip, for pixel sub-tabs.
                    val fragmentIndex = tab?.tag as Int
                    if (fragmentIndex < mFgList.size) changeFragment(fragmentIndex)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
    }

    /**
     * 模拟控制界面
     */
    fun demoMenus() {
        // Sets the suppress flag first so the tab removals and additions below do not switch
        // pages.
        mIsUpdateMenus = true
        mFgList.clear()
        // Resets the remembered group pages to 0, which the loops below treat as unset.
        mCurrentFxPagerIndex = 0
        mCurrentPixelPagerIndex = 0
        tabLayout.removeAllTabs()
        tabLayoutEffect.removeAllTabs()
        tabLayoutPixel.removeAllTabs()
        var isAdd2Fx: Boolean
        var isAdd2Pixel: Boolean
        var newTab: TabLayout.Tab?
        for (i in 1..8) {
            // Per-iteration state: the main tab to add, and whether it stands for the effect or
            // pixel group. A value of i with no matching branch leaves newTab null, so no main tab
            // is added for it.
            newTab = null
            isAdd2Fx = false
            isAdd2Pixel = false
            when (i) {
                1 -> {
                    // 白 模式
                    mFgList.add(mCCTFgm)

                    newTab = tabLayout.newTab().setCustomView(HomeTabItemView(this.context).initRes(R.mipmap.ic_tab_lightness_0, R.mipmap.ic_tab_lightness_1, R.string.tab_light))
                }
                2 -> {
                    // 彩 模式
                    mFgList.add(mColorFgm)

                    newTab = tabLayout.newTab().setCustomView(HomeTabItemView(this.context).initRes(R.mipmap.ic_tab_color_0, R.mipmap.ic_tab_color_1, R.string.tab_color))

                }
                3 -> {
                    // RGBWT 模式
                    mFgList.add(mRGBWTFgm)

                    newTab = tabLayout.newTab().setCustomView(HomeTabItemView(this.context).initRes(R.mipmap.ic_tab_rgbw_0, R.mipmap.ic_tab_rgbw_1, R.string.tab_rgbwt))

                }
                4 -> {
                    // Effect pages occupy consecutive indexes, and each sub-tab's tag is the index
                    // its page is about to receive. In the demo, three fixed pages come first, so
                    // the effects fill indexes 3 to 21 and mCurrentFxPagerIndex becomes 3.
                    for(j in 1..19) {
                        // 普通灯 Effect
                        val efFgm = getEfFragment(j)

                        // Here getEfType only supplies the icon and label resources for the demo
                        // sub-tab.
                        val efType = getEfType(j)

                        val tabEfView = EffectTabItemView(context)
                        tabEfView.initRes(efType.normalIcon, efType.selIcon, efType.txtRes)
                        val efTab = tabLayoutEffect.newTab().setCustomView(tabEfView)
                        efTab.tag = mFgList.size
                        if (mCurrentFxPagerIndex == 0) {
                            mCurrentFxPagerIndex = mFgList.size
                        }

                        mFgList.add(efFgm)
                        tabLayoutEffect.addTab(efTab)
                        // The main effect tab is created only after the last effect page, so the
                        // group gets a single main tab however many effects it holds.
                        if (j == 19) {
                            isAdd2Fx= true
                            newTab = tabLayout.newTab().setCustomView(HomeTabItemView(this.context).initRes(R.mipmap.ic_tab_fx_0, R.mipmap.ic_tab_fx_1, R.string.tab_effect))
                        }
                    }
                }
                5 -> {
                    // Pixel pages follow the effects, filling indexes 22 to 51 in the demo.
                    // orderNums 28 to 30 fall to getPixelFragment's else branch, which builds a
                    // new PixelMarqueeFragment on each call.
                    for (j in 1..30) {
                        // 像素灯 PixelEffect
                        val pixelFgm = getPixelFragment(j)

                        val pixelType = getPixelType(j)

                        val tabPixelView = EffectTabItemView(context)
                        tabPixelView.initRes(pixelType.normalIcon, pixelType.selIcon, pixelType.txtRes)
                        val pixelTab = tabLayoutPixel.newTab().setCustomView(tabPixelView)
                        pixelTab.tag = mFgList.size
                        if (mCurrentPixelPagerIndex == 0) {
                            mCurrentPixelPagerIndex = mFgList.size
                        }

                        mFgList.add(pixelFgm)
                        tabLayoutPixel.addTab(pixelTab)
                        if (j == 30) {
                            isAdd2Pixel= true
                            newTab = tabLayout.newTab().setCustomView(HomeTabItemView(this.context)
                                .initRes(R.mipmap.ic_tab_pixel_0, R.mipmap.ic_tab_pixel_1, R.string.tab_pixel))
                        }
                    }
                }
                6 -> {
                    // 彩纸模式
                    mFgList.add(mColorPaperFgm)
                    newTab = tabLayout.newTab().setCustomView(HomeTabItemView(this.context).initRes(R.mipmap.ic_color_paper_0, R.mipmap.ic_color_paper_1, R.string.tab_color_paper))

                }

                7 -> {
                    // 实时色彩模式
                    mFgList.add(mRealTimeColorFragment)

                    newTab = tabLayout.newTab().setCustomView(HomeTabItemView(this.context).initRes(R.mipmap.ic_real_time_color_0, R.mipmap.ic_real_time_color_1, R.string.real_time_color))

                }

            }
            // 创建tab按钮，以及对应Fragment
            newTab?.let {
                // Group tabs get a sentinel instead of an index, and a plain mode tab gets the
                // index of the page just added. In the demo, main tabs 0 to 6 carry the tags 0, 1,
                // 2, -2, -3, 52 and 53.
                it.tag = when {
                    isAdd2Fx -> -2
                    isAdd2Pixel -> -3
                    else -> mFgList.size - 1
                }
                tabLayout.addTab(it)
            }

        }
        // Nothing is shown when no page was added.
        if (mFgList.size > 0) {
            mPagerAdapter.notifyDataSetChanged()
            // Re-assigning the adapter makes the pager rebuild its pages from the refilled list.
            viewPager.adapter = mPagerAdapter
            // Highlights the first main tab. The listener fires but ignores it, because
            // mIsUpdateMenus is still true.
            tabLayout.selectTab(tabLayout.getTabAt(0), true)
            tabLayoutEffect.visibility = View.GONE
            tabLayoutPixel.visibility = View.GONE
            // Showing page 0 is delayed by 100 ms. onTabChange(true) is called directly because
            // the pager may already be at position 0, in which case setCurrentItem reports no page
            // change. Clearing the flag last re-enables the tab listeners only after the first
            // page is up.
            Handler(Looper.getMainLooper()).postDelayed({
                changeFragment(0)
                val shownFg = mFgList[0]
                if (shownFg is BaseMeshFragment<*,*>) {
                    shownFg.onTabChange(true)
                }
                mIsUpdateMenus = false
            }, 100)
        }
    }

    /**
     * 根据产品信息，更新操作界面
     */
    fun updateMenus(productBean: ProductBean) {
        // Same reset as demoMenus, but the pages and tabs come from the product's menu list
        // instead of a fixed layout.
        mIsUpdateMenus = true
        mFgList.clear()
        mCurrentFxPagerIndex = 0
        mCurrentPixelPagerIndex = 0
        tabLayout.removeAllTabs()
        tabLayoutEffect.removeAllTabs()
        tabLayoutPixel.removeAllTabs()
        var isAdd2Fx: Boolean
        var isAdd2Pixel: Boolean
        // curIndex counts top-level menu items, so it equals the position of the main tab being
        // added. showIndex is the main tab to select, fragmentIndex the page to show, and
        // efShowIndex the position to select in the effect or pixel sub-strip.
        var curIndex = 0
        var showIndex = 0
        var fragmentIndex = 0
        var efShowIndex = 0
        // These defaults apply when no control is set: white-light mode and the Pulsing effect.
        var showMode = ControlModel.CCT
        var efType = EffectType.Pulsing
        // 当前显示模式
        BaseApplication.getInstance().control?.let {
            it.toString()
            // The current control's mode and effect decide which tab and page open first.
            showMode = it.controlModel
            efType = it.effectType
        }
        // 添加显示标签
        productBean.classifyBean.menuList
            .filter { it.parentId == 0 }
            .forEach { item->
                isAdd2Fx = false
                // Top-level items are those with parentId 0. Their children, whose parentId equals
                // the item's menuId, become the entries of a sub-strip.
                isAdd2Pixel = false
                // Menu parameters are matched by comparing their index with the item's orderNum.
                // With no match, a default MenuItemParams is used, and its menuType then decides
                // the branch.
                val menuParams = productBean.menuItemParams.find { it.index == item.orderNum } ?: MenuItemParams()
                when (menuParams.menuType) {
                    MenuEnum.whiteLight -> {
                        // 白 模式
                        if (showMode == ControlModel.CCT) {
                            // 设置显示 模式 标签
                            fragmentIndex = mFgList.size
                            // When the device is in this mode, the page about to be added (index
                            // mFgList.size) and this main tab become the ones shown first.
                            showIndex = curIndex
                        }
                        mFgList.add(mCCTFgm)

                    }
                    MenuEnum.colorWheel -> {
                        // 彩 模式
                        if (showMode == ControlModel.HSI) {
                            // 设置显示 模式 标签
                            fragmentIndex = mFgList.size
                            showIndex = curIndex
                        }
                        mFgList.add(mColorFgm)

                    }
                    MenuEnum.colorComponent -> {
                        // RGBWT 模式
                        if (showMode == ControlModel.RGBWT) {
                            // 设置显示 模式 标签
                            fragmentIndex = mFgList.size
                            showIndex = curIndex
                        }
                        mFgList.add(mRGBWTFgm)

                    }
                    MenuEnum.PixelEffect -> {
                        // 像素灯列表
                        if (showMode == ControlModel.PixelEF) showIndex = curIndex
                        // Only the pixel children add pages; the pixel group item itself adds
                        // none, though showIndex above already points at its main tab.
                        val pixelEffectList = productBean.classifyBean.menuList.filter { it.parentId == item.menuId.toInt() }
                        pixelEffectList.forEach {
                            val pixelFgm = getPixelFragment(it.orderNum)
                            val tabPixelView = EffectTabItemView(context)
                            tabPixelView.initData(it)
                            val pixelTab = tabLayoutPixel.newTab().setCustomView(tabPixelView)
                            // Each sub-tab's tag is the page index it is about to receive.
                            pixelTab.tag = mFgList.size
                            // Index 0 is treated as unset here too: the first pixel page is the default.
                            if (mCurrentPixelPagerIndex == 0) {
                                mCurrentPixelPagerIndex = mFgList.size
                            }
                            // 当前像素灯 标签选中
                            if (showMode == ControlModel.PixelEF && BaseApplication.getInstance().control?.pixelType == getPixelType(it.orderNum)) {
                                // In pixel mode, matching the device's pixel type moves the page
                                // to show, the group's remembered page and the sub-strip selection
                                // to this entry. tabCount read before addTab is this entry's
                                // position in the strip.
                                fragmentIndex = mFgList.size
                                mCurrentPixelPagerIndex = mFgList.size
                                efShowIndex = tabLayoutPixel.tabCount
                            }
                            mFgList.add(pixelFgm)

                            tabLayoutPixel.addTab(pixelTab)
                        }

                        // Marks this item's main tab as the pixel group tab, giving it tag -3.
                        isAdd2Pixel = true

                    }
                    MenuEnum.effects -> {
                        // 普通灯 Effect
                        if (showMode == ControlModel.EFFECT) {
                            // 设置显示 模式 标签
                            showIndex = curIndex
                        }
                        // Defaults the group's remembered page to the first effect page; a
                        // matching effect below overrides it.
                        mCurrentFxPagerIndex = mFgList.size
                        // 效果灯列表
                        val efList = productBean.classifyBean.menuList.filter { it.parentId == item.menuId.toInt() }
                        // Position of the current entry within the effect sub-strip, which becomes
                        // efShowIndex on a match.
                        var efIndexCount = 0
                        efList.forEach {
                            val efFgm = getEfFragment(it.orderNum)
                            val tabEfView = EffectTabItemView(context)
                            tabEfView.initData(it)
                            val efTab = tabLayoutEffect.newTab().setCustomView(tabEfView)
                            efTab.tag = mFgList.size
                            // 当前效果灯 标签选中
                            if (efType == getEfType(it.orderNum)) {
                                // 更新 效果灯界面 位置
                                if (showMode == ControlModel.EFFECT) {
                                    // The effect comparison runs in every mode, so
                                    // mCurrentFxPagerIndex follows the device's effect even when
                                    // another mode is shown; only in effect mode does it also
                                    // choose the page to show. For example, with effects starting
                                    // at page 3 and the device on the third listed effect, the
                                    // result is page 5 and sub-tab 2.
                                    fragmentIndex = mFgList.size
                                }
                                mCurrentFxPagerIndex = mFgList.size
                                // 设置当前 效果灯 标签
                                efShowIndex = efIndexCount
                            }

                            mFgList.add(efFgm)
                            tabLayoutEffect.addTab(efTab)
                            efIndexCount += 1
                        }

                        // If effect mode is active but no child matches, fragmentIndex keeps its
                        // earlier value: 0 unless an earlier branch set it.
                        isAdd2Fx = true
                    }
                    MenuEnum.colorPaper -> {
                        // 彩纸 模式
                        if (showMode == ControlModel.COLOEPAPER) {
                            // 设置显示 模式 标签
                            fragmentIndex = mFgList.size
                            showIndex = curIndex
                        }
                        mFgList.add(mColorPaperFgm)

                    }
                    MenuEnum.realTimeColor -> {
                        // 实时色彩 模式
                        if (showMode == ControlModel.REAL_TIME_COLOR) {
                            // 设置显示 模式 标签
                            fragmentIndex = mFgList.size
                            showIndex = curIndex
                        }
                        mFgList.add(mRealTimeColorFragment)

                    }
                    else -> {
                        // An unrecognised menu type still gets a fresh white-light page, so this
                        // item's main tab has a page to point at.
                        LogUtils.e("----匹配不到菜单栏数据--")
                        mFgList.add(CCTFragment())
                    }
                }
                // The main tab is added after its pages, so the tag mFgList.size - 1 is the page
                // just added; group tabs get -2 or -3 instead.
                val tab = tabLayout.newTab().setCustomView(HomeTabItemView(this.context).initData(item))
                tab.tag = when {
                    isAdd2Fx -> -2
                    isAdd2Pixel -> -3
                    else -> mFgList.size - 1
                }
                tabLayout.addTab(tab)

                // Incremented once per top-level item, keeping it aligned with the main tab
                // positions.
                curIndex++
            }

        // 当前显示模式
        if (mFgList.size > 0) {
            // Nothing is shown when the product yields no pages.
            mPagerAdapter.notifyDataSetChanged()
            viewPager.adapter = mPagerAdapter
            // This selection only moves the highlight, since the listeners ignore it while the
            // rebuild flag is set.
            tabLayout.selectTab(tabLayout.getTabAt(showIndex), true)
            // Makes visible the sub-strip for the current mode right away, before the delayed page
            // switch.
            when (showMode) {
                ControlModel.EFFECT -> {
                    tabLayoutEffect.visibility = View.VISIBLE
                    tabLayoutPixel.visibility = View.GONE
                    // 选中对应的效果灯 tab
                    Handler(Looper.getMainLooper()).postDelayed({
                        // This 50 ms selection runs before the 100 ms page switch posted below, so
                        // it also happens while listeners are suppressed and only moves the
                        // highlight.
                        tabLayoutEffect.selectTab(tabLayoutEffect.getTabAt(efShowIndex), true)
                    }, 50)
                }
                ControlModel.PixelEF -> {
                    tabLayoutEffect.visibility = View.GONE
                    tabLayoutPixel.visibility = View.VISIBLE
                    // 选中对应的像素灯 tab
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Same as the effect case, for the pixel sub-strip.
                        tabLayoutPixel.selectTab(tabLayoutPixel.getTabAt(efShowIndex), true)
                    }, 50)
                }
                else -> {
                    tabLayoutEffect.visibility = View.GONE
                    tabLayoutPixel.visibility = View.GONE
                }
            }
            // As in demoMenus: the chosen page is shown after 100 ms, the direct onTabChange(true)
            // covers a pager that already sits on fragmentIndex, and the flag is cleared last.
            Handler(Looper.getMainLooper()).postDelayed({
                changeFragment(fragmentIndex)
                val shownFg = mFgList[fragmentIndex]
                if (shownFg is BaseMeshFragment<*,*>) {
                    shownFg.onTabChange(true)
                }
                mIsUpdateMenus = false
            }, 100)
        }
    }

    // Maps an effect menu orderNum to its page, using the same numbering as getEfType. Known
    // orderNums return the cached lazy page; any other value builds a new Pulsing page on every
    // call, so that page is not reused across rebuilds.
    private fun getEfFragment(orderNum: Int) : BaseFXFragment<*,*>{
        return when (orderNum) {
            1 -> mFxPulsing
            2 -> mFxFire
            3 -> mFxTV
            4 -> mFxLightning
            5 -> mFxFaultLight
            6 -> mFxPaparazzi
            7 -> mFxSOSLight
            8 -> mFxFireworks
            9 -> mFxExplosion
            10 -> mFxBreathing
            11 -> mFxTwinkle
            12 -> mFxClubLight
            13 -> mFxCopCar
            14 -> mFxCandle
            15 -> mFxParty
            16 -> mFxFluorescent
            17 -> mFxWelding
            18 -> mFxColorChase
            19 -> mFxCCTSweep
            else -> FXPulsingFragment.newInstance(EffectType.Pulsing)
        }
    }

    // Effect type for a menu orderNum. It is used to compare the device's current effect with each
    // menu entry and to pick demo icons; unknown values map to Pulsing.
    private fun getEfType(orderNum: Int) : EffectType {
        return when (orderNum) {
            1 -> EffectType.Pulsing
            2 -> EffectType.FxFire
            3 -> EffectType.TV
            4 -> EffectType.Lightning
            5 -> EffectType.FaultLight
            6 -> EffectType.Paparazzi
            7 -> EffectType.SOS
            8 -> EffectType.Fireworks
            9 -> EffectType.Explosion
            10 -> EffectType.Breathing
            11 -> EffectType.Twinkle
            12 -> EffectType.ClubLight
            13 -> EffectType.CopCar
            14 -> EffectType.Candle
            15 -> EffectType.Party
            16 -> EffectType.Fluorescent
            17 -> EffectType.Welding
            18 -> EffectType.ColorChase
            19 -> EffectType.CCTSweep
            else -> EffectType.Pulsing
        }
    }

    // 像素控制界面
    private fun getPixelFragment(orderNum: Int) : BasePixelFragment<*,*>{
        // Maps a pixel menu orderNum to its page, using the same numbering as getPixelType.
        // orderNums 1 to 27 return cached lazy pages; any other value builds a new
        // PixelMarqueeFragment on each call.
        return when (orderNum) {
            1 -> mPixelRainbow
            2 -> mPixelSpectrum
            3 -> mPixelFire
            4 -> mPixelMeteor
            5 -> mPixelMarquee
            6 -> mPixelSingleMove
            7 -> mPixelTwoMove
            8 -> mPixelThreeMove
            9 -> mPixelChangeColor
            10 -> mPixelTransition
            11 -> mPixelPinballPro
            12 -> mPixelFuse
            13 -> mPixelBonfire
            14 -> mPixelTrain
            15 -> mPixelTime
            16 -> mPixelAurora
            17 -> mPixelShade
            18 -> mPixelFestival
            19 -> mPixelRacing
            20 -> mPixelParty
            21 -> mPixelForest
            22 -> mPixelSnake
            23 -> mPixelBrook
            24 -> mPixelStarrySky
            25 -> mPixelFireworks
            26 -> mPixelGame
            27 -> mPixelPendulum
            else -> PixelMarqueeFragment.newInstance(PixelType.Marquee)
        }
    }

    // Pixel type for a menu orderNum. It is compared with the device's current pixel type in
    // updateMenus and supplies demo icons; unknown values map to Marquee.
    private fun getPixelType(orderNum: Int) : PixelType {
        return when (orderNum) {
            1 -> PixelType.Rainbow
            2 -> PixelType.Spectrum
            3 -> PixelType.FxFire
            4 -> PixelType.Meteor
            5 -> PixelType.Marquee
            6 -> PixelType.SingleMove
            7 -> PixelType.TwoMove
            8 -> PixelType.ThreeMove
            9 -> PixelType.ChangeColor
            10 -> PixelType.Transition
            11 -> PixelType.PinballPro
            12 -> PixelType.Fuse
            13 -> PixelType.Bonfire
            14 -> PixelType.Train
            15 -> PixelType.Time
            16 -> PixelType.Aurora
            17 -> PixelType.Shade
            18 -> PixelType.Feast
            19 -> PixelType.Racing
            20 -> PixelType.Party
            21 -> PixelType.Forest
            22 -> PixelType.Snake
            23 -> PixelType.Brook
            24 -> PixelType.StarrySky
            25 -> PixelType.Fireworks
            26 -> PixelType.Game
            27 -> PixelType.Pendulum
            28 -> PixelType.Party
            29 -> PixelType.Party
            30 -> PixelType.Party
            else -> PixelType.Marquee
        }
    }

    /**
     * 选择模式
     */
    fun changeFragment(position: Int) : Fragment{
        // Shows the sub-strip for the page's group, or hides both for a plain mode page, and
        // remembers the page as the group's last one so the -2/-3 main tabs return to it. Indexing
        // fails for a position outside mFgList; the tab listeners check the size first.
        val controlFg = mFgList[position]
        when (controlFg) {
            // 效果灯
            is BaseFXFragment<*,*> -> {
                tabLayoutEffect.visibility = View.VISIBLE
                tabLayoutPixel.visibility = View.GONE
                mCurrentFxPagerIndex = position
            }
            // 像素
            is BasePixelFragment<*,*> -> {
                tabLayoutEffect.visibility = View.GONE
                tabLayoutPixel.visibility = View.VISIBLE
                mCurrentPixelPagerIndex = position
            }
            else -> {
                tabLayoutEffect.visibility = View.GONE
                tabLayoutPixel.visibility = View.GONE
            }
        }
        mShowFragment = controlFg
        // When the position changes, the animated move triggers onPageSelected, which calls
        // onTabChange on the old and new pages.
        viewPager.setCurrentItem(position, true)
        return controlFg
    }

    // Null until the first changeFragment call.
    val showFragment: Fragment? get() {
        return mShowFragment
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    // Each time this fragment is shown again, the menus are rebuilt with the same three-way choice
    // as at creation, so they follow the current product and control.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (BaseApplication.getInstance().mControlProduct != null) {
                if (BaseApplication.getInstance().control is NodeInfo) {
                    startGetStatus()
                } else {
                    updateMenus(BaseApplication.getInstance().mControlProduct!!)
                }
            } else {
                demoMenus()
            }
        }
    }

    // Handler for the status-wait timer. onDestroyView clears it so a pending rebuild cannot run
    // after the views are gone.
    private var mGetStatusHandler: Handler = Handler(Looper.getMainLooper())
    // Returns for a group control before anything is shown or requested.
    private fun startGetStatus() {
        // 当前是群组
        if (BaseApplication.getInstance().control != null
            && BaseApplication.getInstance().control is GroupInfo) return
        showProgress("Loading...")
        // The timer is armed before the request, so menus are still built one second later if no
        // status event arrives.
        resetStatusTimer()
        mPresenter.getModeStatus(BaseApplication.getInstance().control as NodeInfo)
    }

    private fun resetStatusTimer() {
        // Drops any pending rebuild, so only the latest one-second countdown survives.
        mGetStatusHandler.removeCallbacksAndMessages(null)
        mGetStatusHandler.postDelayed({
            hintProgress()
            // Once no matching status event has arrived for one second, it hides the progress and
            // rebuilds from the product. mControlProduct must be non-null here.
            updateMenus(BaseApplication.getInstance().mControlProduct!!)
        }, 1000)
    }

    @Subscribe
    fun onDevStatusEvent(event: DeviceStatusEvent) {
        // Only events for the control on screen restart the countdown, so a stream of status
        // events keeps pushing the rebuild back until it stops.
        if (event.getDeviceBean() == BaseApplication.getInstance().control)
            resetStatusTimer()
    }

    @Subscribe
    fun onChangeProduct(event: UpdateControlEvent) {
    }

    override fun onDestroyView() {
        // Cancels pending status-timer callbacks before the views are torn down.
        mGetStatusHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

}
