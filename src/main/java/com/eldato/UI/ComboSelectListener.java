package com.eldato.UI;

/**
 * Listens to combobox item selection event.
 */
public interface ComboSelectListener {
    /**
     * Processes combobox item selection.
     *
     * @param comboEditbox
     *            parent combobox of that selected item
     * @param selectedIndex
     *            index of that selected item
     */
    boolean onItemSelected(ComboBox comboEditbox, int selectedIndex);
}
