package onboarding

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import app.feed.decor.BaseViewHolder
import app.onboarding.OnboardingTopicItem
import nz.co.obretor.news.R
import ui.view.setDefaultDebounceClickListener

/**
 * A topic tile of the onboarding topics grid: a check box with the topic's title; a tap hands the
 * item to its click listener.
 */
class NotificationSettingsViewHolder(parent: ViewGroup) :
    BaseViewHolder<ViewGroup, OnboardingTopicItem>(parent, R.layout.component_onboarding_topic) {

    override fun bind(vm: OnboardingTopicItem) {
        super.bind(vm)

        view?.run {
            contentDescription = vm.title
            // The listener gets a copy with the check state flipped. The bound item is not changed
            // here, so the new state reaches the list only through onTopicClick.
            setDefaultDebounceClickListener { vm.onTopicClick?.invoke(vm.copy(isChecked = !vm.isChecked)) }

            findViewById<AppCompatCheckBox>(R.id.onboarding_topic_checkbox)?.apply {
                text = vm.title
                isChecked = vm.isChecked
            }
        }
    }
}
