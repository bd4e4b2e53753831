package com.fenvaro.collage2.aieffect

import android.content.Context
import android.content.SharedPreferences

import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager

import com.fenvaro.promotion.ads.helper.AdsHelper

import com.fenvaro.promotion.ads.helper.AdListener

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import n8.ModuleCallback

class AISetModuleCallback : ModuleCallback {
    // Runs the action right away when no ad could be shown.
    override fun showInterAd(activity: FragmentActivity, onNoAd: () -> Unit): Boolean {
        // Without an application no ad is attempted and the action does not run; false is returned
        // only in this case.
        val app = activity.application ?: return false
        if (!AdsHelper.getInstance(app).showAd(activity, "", true, object: AdListener {
            override fun onAdDismissed() {
                // After a shown ad is closed, the action runs here instead.
                onNoAd()
            }

            override fun onAdShowFailed() {
                onNoAd()
            }

        })) {
            onNoAd()
        }
        // True whether the action ran now or will run once the ad is dismissed or fails to show.
        return true
    }
    override fun onFinishAIEffectProcess(context: Context) {
        // A missing count is read as 0, so the first finish stores 1; a count of 2 becomes 3.
        CoroutineScope(Dispatchers.Default).launch {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            val currentUseCount = sharedPref.getInt("key_ai_effect_free_use_count", 0)
            val editor: SharedPreferences.Editor = sharedPref.edit()
            editor.putInt("key_ai_effect_free_use_count", currentUseCount + 1)
            editor.apply()
        }
    }
}
