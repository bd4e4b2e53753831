package hc

import android.util.SparseArray
import nc.PosterEntry

/** A group of the config registry: its entries by key. */
abstract class ConfigGroup<E> {
    @JvmField val entries = SparseArray<E>()
}

abstract class PosterGroup : ConfigGroup<PosterEntry>()

abstract class CollageGroup : ConfigGroup<Any>()

abstract class SplicingGroup : ConfigGroup<Any>()

abstract class StickerGroup : ConfigGroup<Any>()
