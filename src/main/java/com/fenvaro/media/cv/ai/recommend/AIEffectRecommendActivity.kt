/*
 * Hides the system bars, inflates the AI-effect recommendation layout and confirms that eight
 * child views exist. It then builds the binding, shows the layout and attaches the exit and
 * continue click listeners. A missing view ends onCreate with an exception naming that view's
 * resource. Separately, initialRecommender is computed once while the activity is constructed: it
 * reflectively creates a builder, builds an Intent from it and caches the result in recommender,
 * giving null when creation fails.
 */
package com.fenvaro.media.cv.ai.recommend

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout

import collage.collagemaker.photoeditor.R

import androidx.viewbinding.ViewBindings

import builder.AIEffectRecommendBuilder
import builder.AIEffectRecommendBuilderImpl

import databinding.LayoutAiEffectAppRecommendBinding

import listener.BackButtonClickListener
import listener.ContinueButtonClickListener

import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class AIEffectRecommendActivity : AppCompatActivity() {
    private lateinit var binding: LayoutAiEffectAppRecommendBinding
    /**
     * Cache for the built Intent, written only by the initialRecommender initializer.
     */
    private var recommender: Intent? = null
    /**
     * Runs in declaration order, after recommender has already been initialized to null, so the
     * reflection branch is taken here; on success the built Intent is both returned and stored in
     * recommender.
     */
    val initialRecommender: Intent? = run {
        var current = this.recommender
        if (current == null) {
            val recommendBuilder: AIEffectRecommendBuilder? = try {
                // Class.newInstance needs an accessible no-argument constructor; the three
                // reflection exceptions below are logged under the AIEffectRecommendBuilder tag
                // and turned into null, while any other exception, including a failed cast,
                // propagates out of activity construction.
                AIEffectRecommendBuilderImpl::class.java.newInstance() as AIEffectRecommendBuilder
            } catch (e: ClassNotFoundException) {
                val builder = StringBuilder()
                builder.append("ClassNotFoundException  ")
                builder.append(e.message)
                Log.e("AIEffectRecommendBuilder", builder.toString())
                null
            } catch (e: InstantiationException) {
                val builder = StringBuilder()
                builder.append("InstantiationException  ")
                builder.append(e.message)
                Log.e("AIEffectRecommendBuilder", builder.toString())
                null
            } catch (e: IllegalAccessException) {
                val builder = StringBuilder()
                builder.append("IllegalAccessException  ")
                builder.append(e.message)
                Log.e("AIEffectRecommendBuilder", builder.toString())
                null
            }
            // With a null builder the safe call skips build(), so initialRecommender and
            // recommender both stay null.
            current = recommendBuilder?.build()
            this.recommender = current
        }
        current
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The system bars are hidden before the content view is set.
        window.apply {
            val window: Window = this
            val decorView = window.decorView
            // WindowInsetsControllerCompat picks the controller variant by SDK level.
            val insetsController = WindowInsetsControllerCompat(window, decorView)
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
        }
        val inflate = layoutInflater.inflate(R.layout.layout_ai_effect_app_recommend, null, false)
        // Each step assigns the next ID before its lookup, so when a lookup returns null this
        // still names that view; for example, if btnExit is absent, missingId holds R.id.btnExit
        // when the chain falls through to the throw.
        var missingId = R.id.bg_key_tips
        inflate?.let { view ->
            val bg_key_tips = ViewBindings.findChildViewById(view, R.id.bg_key_tips) as View?
            bg_key_tips?.let { view2 ->
                missingId = R.id.btn_continue
                val btn_continue = ViewBindings.findChildViewById(view, R.id.btn_continue) as AppCompatButton?
                btn_continue?.let { continueButton ->
                    missingId = R.id.btnExit
                    val btnExit = ViewBindings.findChildViewById(view, R.id.btnExit) as AppCompatImageButton?
                    btnExit?.let { exitButton ->
                        missingId = R.id.key_tips_message
                        val key_tips_message = ViewBindings.findChildViewById(view, R.id.key_tips_message) as AppCompatTextView?
                        key_tips_message?.let {
                            missingId = R.id.key_tips_title
                            val key_tips_title = ViewBindings.findChildViewById(view, R.id.key_tips_title) as AppCompatTextView?
                            key_tips_title?.let {
                                missingId = R.id.messageTextView
                                val messageTextView = ViewBindings.findChildViewById(view, R.id.messageTextView) as AppCompatTextView?
                                messageTextView?.let {
                                    missingId = R.id.proIcon
                                    val proIcon = ViewBindings.findChildViewById(view, R.id.proIcon) as AppCompatImageView?
                                    proIcon?.let {
                                        missingId = R.id.topCoverImage
                                        val topCoverImage = ViewBindings.findChildViewById(view, R.id.topCoverImage) as AppCompatImageView?
                                        topCoverImage?.let {
                                            // The root must be a ConstraintLayout or this cast
                                            // throws ClassCastException; the last five views are
                                            // only checked for presence and are not passed to the
                                            // binding.
                                            val constraintLayout = view as ConstraintLayout
                                            binding = LayoutAiEffectAppRecommendBinding(constraintLayout, view2, continueButton, exitButton)
                                            setContentView(constraintLayout)
                                            binding.btnExit.setOnClickListener(BackButtonClickListener(this, 0))
                                            binding.btnContinue.setOnClickListener(ContinueButtonClickListener(this, 0))
                                            // Returns from onCreate so the throwing branch is
                                            // skipped; any lambda whose lookup yields null ends
                                            // the let chain with null, and that null is what
                                            // reaches the elvis.
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } ?: run {
            // Reached when any required view is missing; missingId names the first one not found
            throw NullPointerException("Missing required view with ID: ".plus(inflate.getResources().getResourceName(missingId)))
        }
    }

    companion object {
        const val INITIAL_STATE: Int = 0
    }
}
