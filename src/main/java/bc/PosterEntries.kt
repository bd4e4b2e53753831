package bc

import hc.PosterGroup
import nc.PosterEntry

class PosterGroupImpl : PosterGroup()

// The poster entries, registered under the keys 200 to 204.
class PosterEntryA : PosterEntry()
class PosterEntryB : PosterEntry()
class PosterEntryC : PosterEntry()
class PosterEntryD : PosterEntry()
class PosterEntryE : PosterEntry()
