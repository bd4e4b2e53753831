package app.imageload

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/** Fragment transactions and the limit toast's throttle shared by the gallery's screens. */
object AppConfig {
    @JvmField var lastToastTime = 0L

    /** Runs [block] in one transaction, committed allowing state loss when [allowStateLoss]. */
    inline fun transact(fm: FragmentManager, allowStateLoss: Boolean, block: FragmentTransaction.() -> Unit) {
        val transaction = fm.beginTransaction()
        transaction.block()
        if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
    }

    inline fun forEachFragment(fm: FragmentManager, action: (Fragment) -> Unit) = fm.fragments.forEach(action)
}

inline fun FragmentManager.addFragment(allowStateLoss: Boolean, block: FragmentTransaction.() -> Unit) =
    AppConfig.transact(this, allowStateLoss, block)

inline fun FragmentManager.forEachFragment(action: (Fragment) -> Unit) = AppConfig.forEachFragment(this, action)
