package com.quavatia.babara.cart

import adcallback.AdCallback
import ads.AppOpenAdManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import app.ui.AppUtils
import app.ui.ConsentManager
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // 뒤로 버튼을 누르면 스플래시 화면 종료
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        requestConsent()
    }

    private fun requestConsent() {
        val consentManager = ConsentManager()
        consentManager.requestConsent(this, object : ConsentManager.ConsentListener {
            override fun onResult(canRequestAds: Boolean, wasFormShown: Boolean) {
                if (canRequestAds) {
                    MobileAds.initialize(this@SplashActivity) {
                        initAdsAndProceed(this@SplashActivity)
                    }
                } else if (wasFormShown) {
                    // A refusal reported after the consent form is final: go on without ads.
                    navigateToMain(this@SplashActivity)
                }
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                // 오류가 나면 광고 없이 메인으로 이동
                navigateToMain(this@SplashActivity)
            }
        })
    }

    private fun initAdsAndProceed(activity: Activity) {
        (application as? CartBabara)?.appOpenAdManager = AppOpenAdManager.Builder(application).build()

        val draw = AppUtils.instance.randomBetween(1, 10)

        // The draw's parity chooses the path: even draws try an ad after 3 seconds, odd ones go on
        // after 1.5 seconds.
        if (draw % 2 == 0) {
            // 광고 표시 시도
            val manager = getAppOpenAdManager()

            // 광고 로드 요청
            manager?.load()

            // 3초 후 광고 노출 시도
            CoroutineScope(Dispatchers.Main).launch {
                // The wait gives the ad time to load before the show attempt.
                delay(3000)

                // 광고를 노출하지 못하면 즉시 메인으로 이동
                if (!showAppOpenAd(activity)) {
                    navigateToMain(activity)
                }
            }
        } else {
            // 광고 미표시 - 1.5초 후 이동
            CoroutineScope(Dispatchers.Main).launch {
                delay(1500)
                navigateToMain(activity)
            }
        }
    }

    private fun showAppOpenAd(activity: Activity): Boolean {
        // A null or false result counts as not shown and the caller navigates at once; when shown,
        // navigation waits for onAdDismissed.
        return getAppOpenAdManager()?.show(activity, object : AdCallback {
            override fun onAdDismissed() {
                navigateToMain(activity)
            }

            override fun onAdFailed() {
                navigateToMain(activity)
            }
        }) == true
    }

    // 광고 종료 후 이동 함수
    private fun navigateToMain(activity: Activity) {
        if (activity.isFinishing) return

        activity.startActivity(Intent(activity, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task instead of
            // stacking a new one.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        })
        activity.finish()
    }

    private fun getAppOpenAdManager() = (application as? CartBabara)?.appOpenAdManager

    companion object
}
