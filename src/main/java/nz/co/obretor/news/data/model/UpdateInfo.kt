package nz.co.obretor.news.data.model

/**
 * Pairs a minimum and a recommended version number, each with its own message.
 */
data class UpdateInfo(
    val minVersion: Long,
    val recommendedVersion: Long,
    val minMessage: String,
    val recommendedMessage: String
)
