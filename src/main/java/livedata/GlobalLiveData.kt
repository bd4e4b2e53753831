package livedata

import androidx.lifecycle.MutableLiveData

/** Settings the gallery's screens share while the app runs. */
object GlobalLiveData {
    /** How the timeline groups its media: 0 by year, 1 by month, 2 by day. */
    @JvmField val timeLineType = MutableLiveData<Int>()
}
