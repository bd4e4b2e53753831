package nc

/** An entry of the poster group. */
abstract class PosterEntry
