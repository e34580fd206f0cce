package app.fragment

/**
 * A screen that can tell whether one of its child fragments is showing content of its own.
 */
interface ChildVisibilityAware {
  fun hasVisibleChildAware(): Boolean
}
