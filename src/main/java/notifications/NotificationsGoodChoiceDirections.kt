/*
 * Supplies the single navigation action that pops the good-choice screen back to the navigation
 * graph's root.
 */
package notifications

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import nz.co.obretor.news.R

class NotificationsGoodChoiceDirections {

    companion object {
        fun actionPopToRoot(): NavDirections = ActionOnlyNavDirections(R.id.action_notificationsGoodChoiceFragment_popToRoot)
    }

}
