/*
 * Ties Rx disposables to a ViewModel by adding them to one composite kept among its closeables;
 * both bind functions return their input.
 */
package androidx.lifecycle

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import rx.CloseableCompositeDisposable

/**
 * Created and registered under the fixed key on first access; later reads reuse that same
 * instance.
 */
internal val ViewModel.compositeDisposable: CompositeDisposable
    get() = (getCloseable("com.alphero.core4.mvvm.rx3.DISPOSABLE_KEY")
        ?: CloseableCompositeDisposable().also { addCloseable("com.alphero.core4.mvvm.rx3.DISPOSABLE_KEY", it) }).compositeDisposable
fun Disposable.bindToLifecycle(viewModel: ViewModel): Disposable = viewModel.bindToLifecycle(this)
fun ViewModel.bindToLifecycle(disposable: Disposable): Disposable = disposable.also { compositeDisposable.add(it) }
