package config

import dao.MediaDao

/** What the sync source needs besides the content resolver. */
class GalleryConfig(val mediaDao: MediaDao)
