package app.aieffect

/** One AI tool of the shop panel's AI tab. */
class AiEffectItem(val icon: Int, val title: String, val desc: String)
