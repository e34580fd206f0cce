package app.ui.items

import androidx.recyclerview.widget.LinearSnapHelper

/**
 * Snaps a carousel so the card nearest the middle settles in the centre.
 */
class CenterCardDecoration : LinearSnapHelper()
