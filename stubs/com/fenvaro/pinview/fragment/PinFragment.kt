package com.fenvaro.pinview.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.pinview.GridSpacingDecoration
import app.pinview.NoScrollGridLayoutManager
import app.pinview.PinListener
import app.prefs.PrefsManager
import collage.collagemaker.photoeditor.R
import pin.DetailCallbacks
import pin.PrivateCallback
import pin.PrivateLockListener

/**
 * Stand-in for the screen of the in-house PIN lock library, which is not in the tree: a keypad
 * for a 4-digit PIN. Without a stored PIN (or with [isSettingPin]) the PIN is entered twice and
 * stored; otherwise it must match the stored one. Then the screen closes and tells [listener] and
 * [pinCallback]. The PIN is kept by a host that is a [DetailCallbacks], else in PrefsManager's
 * encrypted store.
 */
class PinFragment : androidx.fragment.app.Fragment(), PinListener {
    var isSettingPin = false
    var listener: PrivateLockListener? = null
    var isEmbedded = false
    var pinCallback: PrivateCallback? = null
    private val entered = StringBuilder()
    private var firstPin: String? = null
    private lateinit var titleView: TextView
    private lateinit var dotsView: TextView

    private fun storedPin(): String? = (activity as? DetailCallbacks)?.getPrivatePassword()
        ?: PrefsManager.getInstance(requireContext()).encryptedPrefs.getString(KEY_PIN, null)

    private fun savePin(pin: String) {
        val host = activity
        if (host is DetailCallbacks) host.savePrivatePassword(pin)
        else PrefsManager.getInstance(requireContext()).encryptedPrefs.edit().putString(KEY_PIN, pin).apply()
    }

    private fun setting() = isSettingPin || storedPin() == null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        titleView = TextView(context).apply { gravity = Gravity.CENTER }
        dotsView = TextView(context).apply { gravity = Gravity.CENTER }
        val keypad = RecyclerView(context).apply {
            id = R.id.pin_keypad
            layoutManager = NoScrollGridLayoutManager()
            addItemDecoration(GridSpacingDecoration(16, 16))
            adapter = KeyAdapter(this@PinFragment)
        }
        updateTitle()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            isClickable = true
            setBackgroundColor(Color.WHITE)
            addView(titleView)
            addView(dotsView)
            addView(keypad)
        }
    }

    private fun updateTitle() {
        titleView.setText(if (!setting()) R.string.pin_enter else if (firstPin == null) R.string.pin_set else R.string.pin_confirm)
        dotsView.text = "●".repeat(entered.length)
    }

    override fun onDigitEntered(num: Int) {
        if (entered.length >= PIN_LENGTH) return
        entered.append(num)
        updateTitle()
        if (entered.length == PIN_LENGTH) onPinComplete(entered.toString())
    }

    override fun onClear() {
        entered.clear()
        updateTitle()
    }

    override fun onPinComplete(pin: String) {
        entered.clear()
        if (setting()) {
            when (firstPin) {
                null -> firstPin = pin
                pin -> {
                    savePin(pin)
                    return done()
                }
                else -> firstPin = null
            }
        } else if (pin == storedPin()) {
            return done()
        }
        updateTitle()
    }

    private fun done() {
        parentFragmentManager.popBackStack()
        listener?.onPrivateEncryptRequested()
        pinCallback?.onPasswordVerified()
    }

    /** The keypad: 1 to 9, clear, 0. */
    private class KeyAdapter(private val pin: PinListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val keys = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            TextView(parent.context).apply { gravity = Gravity.CENTER; setPadding(0, 24, 0, 24) }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val key = keys[position]
            (holder.itemView as TextView).text = if (key < 0) "C" else key.toString()
            holder.itemView.setOnClickListener { if (key < 0) pin.onClear() else pin.onDigitEntered(key) }
        }

        override fun getItemCount() = keys.size
    }

    companion object {
        const val KEY_PIN = "key_prefs_private_password"
        private const val PIN_LENGTH = 4
    }
}
