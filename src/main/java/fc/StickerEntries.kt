package fc

import hc.StickerGroup

class StickerGroupImpl : StickerGroup()

/** The sticker entry, registered under the key 400. */
class StickerEntry
