/*
 * Holds a Partner2 array with an index and a count, all set once at construction and exposed
 * through getters. getItems returns the stored array itself, and no getter returns the owner
 * context.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Partner2;

class ItemGroup
{
    private Partner2[] items;
    private int index;
    private int count;
    final GameContext2 owner;
    
    public ItemGroup(final GameContext2 owner, final Partner2[] items, final int index, final int count) {
        this.owner = owner;
        this.items = items;
        this.index = index;
        this.count = count;
    }
    
    public int getCount() {
        return this.count;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public Partner2[] getItems() {
        return this.items;
    }
}
