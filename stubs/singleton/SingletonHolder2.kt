package singleton

/** The ad SDK's holder of a singleton made from an argument on first use (stand-in). */
open class SingletonHolder2<out T, in A>(private val creator: (A) -> T) {
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator(arg).also { instance = it }
    }
}
