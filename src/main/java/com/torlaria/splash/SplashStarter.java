/*
 * Delegates to SplashStarter2; main removes language arguments first.
 */
package com.torlaria.splash;

import com.torlaria.util.LangArgs;

public
class SplashStarter
{
    static public void showSplash()
    {
        SplashStarter2.closeSplash();
    }

    static public void main(String[] av)
    {
        SplashStarter2.main(LangArgs.withoutLangArgs(av));
    }
}
