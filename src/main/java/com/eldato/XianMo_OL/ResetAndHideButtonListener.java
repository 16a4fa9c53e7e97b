/*
 * Click listener that sets the owning scene's state to 0 and collapses the function menu
 * singleton, with no checks beforehand. It returns true, so every click counts as handled.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.Widget;

/**
 * 重置并隐藏按钮监听器
 * 该监听器在按钮被点击时被调用，重置场景状态并收起功能菜单
 */
class ResetAndHideButtonListener implements ClickListener {
    final CityScene owner;

    /**
     * 构造函数，保存CityScene实例引用
     * @param owner CityScene实例，用于访问场景状态
     */
    ResetAndHideButtonListener(CityScene owner) {
        this.owner = owner;
    }

    /**
     * 按钮点击事件处理方法
     * 重置场景状态并收起功能菜单
     * @param view 被点击的视图对象
     */
    @Override
    public boolean handle(Widget view) {
        // 重置场景状态
        owner.state = 0;

        // 收起功能菜单
        FunctionMenu.getInstance().setModeCollapsed();

        return true;
    }
}
