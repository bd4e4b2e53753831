/*
 * Turns the loaded images and videos into one flat timeline, where each TimeLineGroupItem header
 * is followed by its media. Items are bucketed in an ArrayListValuedHashMap by their year, month
 * or day key. The first item under a key creates the header, which binary search places so the
 * headers stay sorted by ItemComparator(1). Later items are inserted in ITEM_COMPARATOR order, and
 * the headers are then walked to emit the result.
 */
package com.fenvaro.photos.gallery.simple.data

import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import common.ItemComparator
import app.gallery.model.MediaBaseItem
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap
import org.apache.commons.lang3.time.DateUtils
import common.TimeFormatUtils
import java.util.Calendar
import kotlin.math.abs

/**
 * 构建时间线分组数据
 * @param mediaType 1:混合；2：图片；4：视频
 * @param timeLineType 0:年；1：月；2：日
 */
fun buildTimeLineItems(
    repository: GalleryRepository,
    timeLineType: Int,
    mediaType: Int
): List<MediaBaseItem> {
    val dataSource = repository.dataSourceSync
    val mediaItems = mutableListOf<MediaItem?>()
    when (mediaType) {
        1 -> {
            mediaItems.addAll(dataSource.imageList)
            mediaItems.addAll(dataSource.videoList)
        }

        2 -> {
            mediaItems.addAll(dataSource.imageList)
        }

        4 -> {
            mediaItems.addAll(dataSource.videoList)
        }
    }
    val groupItems = mutableListOf<TimeLineGroupItem>()
    val imageMap = ArrayListValuedHashMap<String, MediaItem>()
    val items = mutableListOf<MediaBaseItem>()
    // Null items and items with no key at the chosen level are skipped. A mediaType other than 1,
    // 2 or 4 leaves nothing to group.
    mediaItems.forEach { item ->
        if (item == null) return@forEach
        val group = when (timeLineType) {
            0 -> item.timeLineYear
            1 -> item.timeLineMonth
            else -> item.timeLineDay
        }
        if (group != null) {
            // The map's get returns a list backed by the map, so inserting into groupValues below
            // adds to the stored group.
            val groupValues = imageMap[group]
            if (groupValues.isEmpty()) {
                imageMap.put(group, item)
                val groupItem = TimeLineGroupItem(item)
                val currentDate = TimeFormatUtils.currentDate
                val targetDate = TimeFormatUtils.targetDate
                // currentDate and targetDate are shared objects in TimeFormatUtils, so they are
                // set and read under its lock. Both flags use the header's timestamp, which comes
                // from the first item seen under the key.
                groupItem.isToday = synchronized(TimeFormatUtils) {
                    currentDate.time = System.currentTimeMillis()
                    targetDate.time = groupItem.timestamp
                    DateUtils.isSameDay(currentDate, targetDate)
                }
                // Yesterday check is done under the shared lock because the dates are shared
                groupItem.isYesterday = synchronized(TimeFormatUtils) {
                    currentDate.time = System.currentTimeMillis()
                    targetDate.time = groupItem.timestamp
                    val currentCalendar = Calendar.getInstance()
                    val targetCalendar = Calendar.getInstance()
                    currentCalendar.time = currentDate
                    targetCalendar.time = targetDate
                    // Yesterday means the target plus one day lands on today's day of year and
                    // year. On a year's last day the added day rolls into the next year, which the
                    // YEAR check then accepts.
                    targetCalendar.add(Calendar.DAY_OF_YEAR, 1)
                    val currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR)
                    val targetDay = targetCalendar.get(Calendar.DAY_OF_YEAR)
                    currentCalendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR) && currentDay == targetDay
                }
                val groupIndex = groupItems.binarySearch(groupItem, ItemComparator(1))
                if (groupIndex < 0) {
                    // A negative result encodes the insertion point as -(point) - 1, so -3 inserts
                    // at 2. A header equal to an existing one is not added.
                    groupItems.add(abs(groupIndex) - 1, groupItem)
                }
            } else {
                // An item equal under ITEM_COMPARATOR to one already in the group is dropped.
                val index = groupValues.binarySearch(item, MediaItem.ITEM_COMPARATOR)
                if (index < 0) {
                    groupValues.add(abs(index) - 1, item)
                }
            }
        }

    }
    groupItems.forEach { item ->
        item.timeLineType = timeLineType
        val group = when (timeLineType) {
            0 -> item.timeLineYear
            1 -> item.timeLineMonth
            else -> item.timeLineDay
        }
        val groupValues = imageMap[group]!!
        items.add(item)
        val imageItems = groupValues
        items.addAll(imageItems)
        // count is the group's size after equal items were dropped.
        item.count = imageItems.size
    }
    return items
}
