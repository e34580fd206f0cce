package rx

import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.io.Closeable

/**
 * A [CompositeDisposable] that a ViewModel closes, disposing everything added to it, when the
 * ViewModel is cleared.
 */
class CloseableCompositeDisposable : Closeable {
    val compositeDisposable = CompositeDisposable()

    override fun close() {
        // Disposal is final. Anything added to the composite after close is disposed at once.
        compositeDisposable.dispose()
    }
}
