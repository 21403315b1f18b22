/*
 * Starts SplashActivity under Robolectric, advances the main looper four seconds and checks that
 * the next started activity is MainActivity, then prints the visible texts of that screen. Shadows
 * replace the consent, ad and random-draw classes so the splash is also checked when consent
 * refuses ads or its update fails, and when a shown ad reports failure.
 */
package com.quavatia.babara.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import adcallback.AdCallback;
import ads.AppOpenAdManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.ui.AppUtils;
import consent.ConsentError;
import consent.ConsentInfo;
import consent.ConsentRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;

/**
 * The app's start as a person sees it; README's start command runs this test and reads what it
 * prints.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashMovesOnToTheCartList() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs every main-looper task posted with a delay of up to four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StringBuilder texts = new StringBuilder();
        collectTexts(main.getWindow().getDecorView(), texts);
        // Printed for readers of the output; nothing about these texts is asserted.
        System.out.println("Screen: " + main.getClass().getSimpleName() + texts);
    }

    /** Ads may not be requested; the update fails when updateFails is set. */
    @Implements(ConsentInfo.class)
    public static class RefusingConsent {
        /**
         * Static so the test can switch it between splash runs; each shadowed call reads it.
         */
        static boolean updateFails;

        @Implementation
        protected void requestUpdate(Activity activity, ConsentRequest request,
                ConsentInfo.OnUpdateSuccessListener onSuccess, ConsentInfo.OnUpdateFailureListener onFailure) {
            if (updateFails) onFailure.onUpdateFailure(new ConsentError(2, "offline"));
            else onSuccess.onUpdateSuccess();
        }

        @Implementation
        protected boolean canRequestAds() {
            return false;
        }
    }

    @Implements(AppOpenAdManager.class)
    public static class AdFailsAfterShow {
        @Implementation
        protected boolean show(Activity activity, AdCallback callback) {
            // Returns true to the caller yet reports failure to the callback at once, so the
            // splash has to move on through the failure callback.
            callback.onAdFailed();
            return true;
        }
    }

    /** A draw that takes the ad path. */
    @Implements(AppUtils.class)
    public static class EvenDraw {
        @Implementation
        protected int randomBetween(int from, int to) {
            // Every range yields 2.
            return 2;
        }
    }

    private static void assertSplashOpensTheCartList() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * instrumentedPackages lets Robolectric apply shadows to these non-Android packages.
     */
    @Test
    @Config(shadows = RefusingConsent.class, instrumentedPackages = "consent")
    public void splashMovesOnWhenConsentRefusesAdsOrFails() {
        RefusingConsent.updateFails = false;
        assertSplashOpensTheCartList();
        // The same flow again with the consent update failing.
        RefusingConsent.updateFails = true;
        assertSplashOpensTheCartList();
    }

    @Test
    @Config(shadows = {AdFailsAfterShow.class, EvenDraw.class}, instrumentedPackages = {"ads", "app.ui"})
    public void splashMovesOnWhenTheAdFailsToShow() {
        assertSplashOpensTheCartList();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; each kept one goes on its own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
