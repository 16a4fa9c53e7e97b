/*
 * Resets the login screen to its check-version phase; any exception is printed and not rethrown.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.LoginScreen;

public class UiUtil {
    private static final String tag = UiUtil.class.getSimpleName() + " ";

    public static void reset() {
        try {
            LoginScreen instance = LoginScreen.getInstance();
            instance.setCheckVersionPhase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
