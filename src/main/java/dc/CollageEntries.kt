package dc

import hc.CollageGroup

class CollageGroupImpl : CollageGroup()

// The collage entries, registered under the keys 100, 102 and 103.
class CollageEntryA
class CollageEntryB
class CollageEntryC
