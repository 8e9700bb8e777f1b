package listener

/** Told of the touches on a TouchFrameLayout. */
interface TouchEventListener
