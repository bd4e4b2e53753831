package zb

import oc.ConfigRegistry

/** The registry the application fills with the poster, collage, splicing and sticker groups. */
class DefaultConfigRegistry : ConfigRegistry()
