package timeline

import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem

/** A timeline header's check box: its state, and a tap on it (from the first item after the header). */
interface CheckDayListener {
    fun isDayChecked(item: TimeLineGroupItem): Boolean
    fun onDayCheckChanged(position: Int, checked: Boolean)
}

/** The timeline's "more" cell opens a child screen. */
interface PhotoListener {
    fun openChild()
}
