package app.tasks2

/**
 * Represents a wrapper around a nullable value
 *
 * Use [some] or [none] to create one
 */
sealed interface Option<out T> {

    /**
     * The wrapped value
     *
     * **This value may have a null value**
     */
    val value: T?

    /**
     * Whether the wrapped value is not null
     */
    fun isSome(): Boolean = value != null

    companion object {

        /**
         * A null argument yields the shared None, so Some never wraps null. isSome() is then true
         * exactly for Some.
         */
        fun <T> some(value: T?) : Option<T> = value?.let(::Some) ?: none()

        fun <T> none(): Option<T> = None
    }

    /**
     * Typed as Option<Nothing>, so the single instance fits any Option<T> through covariance.
     */
    private object None : Option<Nothing> {

        override val value: Nothing?
            get() = null
    }

    private data class Some<out T>(override val value: T) : Option<T>
}

/**
 * Wraps this nullable value in an [Option].
 */
fun <T> T?.toOption(): Option<T> = Option.some(this)
