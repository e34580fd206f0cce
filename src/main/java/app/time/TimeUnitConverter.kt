package app.time

/**
 * Both methods delegate to the target unit's timeUnit and give identical results. Long.toDuration
 * uses convertUnit inside the nanosecond range and convertDuration for the millisecond fallback.
 */
object TimeUnitConverter {
    /**
     * Converts a duration of a [TimeUnit2] to the equivalent in a destination [TimeUnit2].
     *
     * @param inputNum The number to convert
     * @param sourceUnit The current time unit of the input number
     * @param targetUnit The target time unit to convert the input number to
     */
    @JvmStatic
    fun convertDuration(inputNum: Long, sourceUnit: TimeUnit2, targetUnit: TimeUnit2): Long {
        return targetUnit.timeUnit.convert(inputNum, sourceUnit.timeUnit)
    }

    /**
     * Converts a duration of a [TimeUnit2] to the equivalent in a destination [TimeUnit2].
     *
     * @param inputNum The number to convert
     * @param sourceUnit The current time unit of the input number
     * @param targetUnit The target time unit to convert the input number to
     */
    @JvmStatic
    fun convertUnit(inputNum: Long, sourceUnit: TimeUnit2, targetUnit: TimeUnit2): Long {
        return targetUnit.timeUnit.convert(inputNum, sourceUnit.timeUnit)
    }
}
