/*
 * Builds raw Long duration values. The amount is shifted left one bit, and the low bit marks the
 * unit: 0 for nanoseconds, 1 for milliseconds. The result is then handed to Duration.fromRawValue.
 */
package app.time

fun makeRawDuration(rawLongValue: Long, unitDiscriminator: Int): Long {
    // For example, 5 ms gives (5 shl 1) + 1 = 11.
    val durationValueByThing = (rawLongValue shl 1) + unitDiscriminator
    return Duration.fromRawValue(durationValueByThing)
}

fun millisToNanos(millis: Long): Long {
    return millis * 1000000
}

fun rawMillisDuration(rawLongValue: Long): Long {
    return makeRawDuration(rawLongValue, unitDiscriminator = 1)
}

fun nanosToDuration(rawLongValue: Long): Long {
    return Duration.fromRawValue(rawLongValue shl 1)
}

fun toDuration(inputNum: Int, unit: TimeUnit2): Long {
    // Units ordered at or below SECONDS convert straight to nanoseconds; larger units go through
    // the range check in toDuration.
    val isLessThanOrEqualSeconds = unit <= TimeUnit2.SECONDS
    return (if (isLessThanOrEqualSeconds) nanosToDuration(TimeUnitConverter.convertUnit(inputNum.toLong(), sourceUnit = unit, targetUnit = TimeUnit2.NANOSECONDS)) else inputNum.toLong().toDuration(unit))
}

fun Long.toDuration(unit: TimeUnit2): Long {
    // Values that fit the nanosecond range are stored as nanoseconds, the rest as clamped milliseconds
    val maxNanos = TimeUnitConverter.convertUnit(4611686018426999999L, sourceUnit = TimeUnit2.NANOSECONDS, targetUnit = unit)
    val maxValueRange = LongRange(-maxNanos, maxNanos)
    if (maxValueRange.contains(this)) {
        val unitToNanos = TimeUnitConverter.convertUnit(this, sourceUnit = unit, targetUnit = TimeUnit2.NANOSECONDS)
        return nanosToDuration(unitToNanos)
    } else {
        val unitToMillis = TimeUnitConverter.convertDuration(this, sourceUnit = unit, targetUnit = TimeUnit2.MILLISECONDS)
        // Clamping to ±4611686018427387903 (2^62 − 1) keeps the value within a Long after the left
        // shift, since 2^62 − 1 shifted is 2^63 − 2.
        return rawMillisDuration(unitToMillis.coerceIn(-4611686018427387903L, 4611686018427387903L))
    }
}
