package menu

import android.app.Activity
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import collage.collagemaker.photoeditor.R
import gift.GiftUtils

/** An album screen's toolbar menu: the gift item opens the gift page. */
class ToolbarMenuListener(private val activity: Activity) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_gift_view) return false
        GiftUtils.showGiftPage(activity)
        return true
    }
}
