package app.subscriber

/** A screen that receives the gallery's EventBus events while it is started. */
interface EventSubscriber
