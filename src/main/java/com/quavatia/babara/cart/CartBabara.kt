package com.quavatia.babara.cart

import ads.AppOpenAdManager
import android.app.Application
import app.ui.ThemeManager

class CartBabara : Application() {
    // Set by the splash screen, which shows its app open ad.
    var appOpenAdManager: AppOpenAdManager? = null

    override fun onCreate() {
        super.onCreate()
        ThemeManager.instance.applySavedTheme(this)
    }
}
