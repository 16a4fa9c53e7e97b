/*
 * Click handler that closes its owning SecretShop and always reports the click as handled.
 */
package com.eldato.UI;

class CloseListener4 implements ClickListener {
    final SecretShop owner;

    CloseListener4(SecretShop owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget sender) {
        owner.close();
        return true;
    }
}
