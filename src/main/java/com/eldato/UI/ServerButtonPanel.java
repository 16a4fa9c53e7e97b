/*
 * Builds the text rows for one VIP level. It looks the level up in VipPayView.vipLevels and splits
 * the matching vipNotes entry on "|", one row per piece. It then pads with empty rows up to the
 * owner's visibleCount. Size, spacing and the row background all come from the owning VipPayView.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.util.Tools;

/**
 * VIP等级说明的文本列表面板，不足可见行数时补空行
 */
class ServerButtonPanel extends ItemList {
    
    final VipPayView owner;
    int index;
    private String[] items;
    
    public ServerButtonPanel(VipPayView owner, Context context, int index) {
        super(context);
        this.owner = owner;
        this.index = index;
        setSize(owner.vipListLayout[2], owner.vipListLayout[3]);
        // A level not found in vipLevels gives no note rows, so the panel holds only blank padding
        // rows.
        int idx = CommonUtils.indexOfByte(VipPayView.vipLevels, index);
        if (idx >= 0) {
            this.items = Tools.split2(VipPayView.vipNotes[idx], "|");
            for (int i = 0; i < items.length; i = (byte) (i + 1)) {
                addChild(new ServerItemButton(this, context, items[i]));
            }
        }
        int count = getChildCount();
        if (count < owner.visibleCount) {
            // With visibleCount 6 and 4 note rows, 2 blank rows are added; 6 or more note rows add
            // none.
            for (int i = 0; i < owner.visibleCount - count; i = (byte) (i + 1)) {
                addChild(new ServerItemButton(this, context, null));
            }
        }
        setSpacing(owner.itemSpacing);
        setOrientation(0);
    }
    
    @Override
    public void close() {
    }
    
    @Override
    public void recycle() {
    }
    
}
