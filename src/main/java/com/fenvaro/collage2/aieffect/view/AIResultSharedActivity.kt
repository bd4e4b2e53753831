/*
 * Shows an AIResultFragment full screen with black system bars and passes it the image Uri from
 * the launching Intent on the first resume. On a fresh start the fragment is added; after
 * recreation the existing one is looked up in the container instead. Back opens MainActivity with
 * clearing flags.
 */
package com.fenvaro.collage2.aieffect.view

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity

import collage.collagemaker.photoeditor.R

import com.fenvaro.collage2.activity.MainActivity

import android.view.WindowManager

import com.fenvaro.collage2.aieffect.view.AIResultFragment

class AIResultSharedActivity : AppCompatActivity() {
    private var resultFragment: AIResultFragment? = null
    /**
     * Not saved in instance state, so after recreation it is true again and the Uri is passed once
     * more to the restored fragment.
     */
    private var isFirstResume = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_airesult_shared)
        window.navigationBarColor = Color.BLACK
        window.statusBarColor = Color.BLACK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 this lets the window extend into a display cutout on the short edges.
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        if (savedInstanceState == null) {
            resultFragment = AIResultFragment()
            supportFragmentManager.beginTransaction().add(R.id.container, resultFragment!!, null).commit()
        } else {
            // Yields null if the container holds another fragment type, and then onResume skips
            // setImageUri.
            resultFragment = supportFragmentManager.findFragmentById(R.id.container) as? AIResultFragment
        }
        // Back returns to the main screen.
        onBackPressedDispatcher.addCallback(this) {
            val intent = Intent(this@AIResultSharedActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isFirstResume) {
            isFirstResume = false
            // API 33 adds the typed overload, and older versions fall back to the deprecated form.
            val savedUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("key_image_uri", Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Uri>("key_image_uri")
            }
            // With no "key_image_uri" extra, the fragment gets no image from this activity.
            if (savedUri != null) {
                resultFragment?.setImageUri(savedUri)
            }
        }
    }
}
