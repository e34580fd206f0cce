/*
 * Creates a Handler on a looper, preferring an asynchronous one, and wraps the main looper's
 * handler in HandlerContext to expose one shared main dispatcher. The dispatcher is built once,
 * when the object is first used, and any failure during creation leaves it null.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting
import java.lang.reflect.Constructor

object MainHandler {

    // Null when the handler for the main looper cannot be created.
    @JvmField
    val mainDispatcher: MainDispatcher? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    @Volatile
    private var choreographer:Choreographer? = null

    @VisibleForTesting
    @JvmStatic
    fun createHandler(looper: Looper, useAsync: Boolean): Handler {
        if (useAsync) {
            // Asynchronous handler through the API 28 factory, or through the hidden constructor before it.
            if (Build.VERSION.SDK_INT >= 28) {
                // The static factory is called by reflection with a null receiver, since it has no
                // instance.
                val invoke = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper)
                return invoke as Handler
            }
            val constructor:Constructor<Handler> =
                try {
                    // Looks up the (Looper, Callback, boolean) constructor so the async flag can
                    // be set before API 28.
                    Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                } catch (e: NoSuchMethodException) {
                    // Without that constructor, a plain synchronous handler is returned instead.
                    return Handler(looper)
                }
            // Passes a null callback and true for the async flag.
            return constructor.newInstance(looper, null, true)
        } else {
            return Handler(looper)
        }
    }
}
