package n5

/**
 * Edge settings that go with a saved cutout (CutoutParameter.edgeSettings).
 */
class CutoutSaveParam
