package viewmodel

/**
 * Icons a menu entry can show beside its text.
 */
enum class MenuIcon {
    /**
     * At present the only icon a menu entry can show.
     */
    SETTINGS
}
