/*
 * Holds one sprite's id, name, level, image, hp and attack, copied from the Faction sprite tables
 * at the row matching the type. A type of 0 or less, or one missing from Faction.spriteIds, leaves
 * every field at its default, id included.
 */
package com.eldato.XianMo_OL;

public class ItemConfig
{
    final Faction faction;
    public int id;
    public String name;
    public int level;
    public String image;
    public int hp;
    public int atk;

    public ItemConfig(Faction me, int type)
    {
        faction = me;

        if (type > 0)
        {
            final int index = CommonUtils.indexOfInt(Faction.spriteIds, type);
            if (index >= 0)
            {
                id = type;
                name = Faction.spriteNames[index];
                level = Faction.spriteLevels[index];
                image = Faction.spriteImages[index];
                hp = Faction.spriteHp[index];
                atk = Faction.spriteAtk[index];
            }
        }
    }
}
