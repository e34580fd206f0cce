package nz.co.obretor.news.ui.update

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.util.openStore
import nz.co.obretor.news.R
import ui.view.setDefaultDebounceClickListener

/**
 * Shown when the installed version is below the remote minimum: the "message" argument explains
 * why, the button opens the store page, and Back leaves the app instead of returning to content.
 */
class ForceUpdateFragment : Fragment(R.layout.fragment_force_update) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing "message" argument shows empty text instead of failing.
        view.findViewById<TextView>(R.id.force_update_message)?.text = arguments?.getString("message").orEmpty()
        view.findViewById<View>(R.id.force_update_button)?.setDefaultDebounceClickListener {
            requireContext().openStore("nz.co.obretor.news")
        }
        // The callback is tied to the view lifecycle, so it goes away with the view. Back finishes
        // the activity rather than popping to the screen underneath.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().finish()
            }
        })
    }
}
