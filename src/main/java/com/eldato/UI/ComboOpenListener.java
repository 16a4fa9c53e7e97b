package com.eldato.UI;

/**
 * Listens for combobox activation.
 */
public interface ComboOpenListener {
    /**
     * Processes combobox activation.
     *
     * @param comboEditbox
     *            activated combobox
     */
    boolean onActivate(ComboBox comboEditbox);
}
