package ec

import hc.SplicingGroup

class SplicingGroupImpl : SplicingGroup()

// The splicing entries, registered under the keys 300 to 306 and 308.
class SplicingEntryA
class SplicingEntryB
class SplicingEntryC
class SplicingEntryD
class SplicingEntryE
class SplicingEntryF
class SplicingEntryG
class SplicingEntryH
