package base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Fragment whose subclasses supply their own view (usually through [ViewBindingDelegate]) and set it
 * up in the one-argument [onViewCreated].
 */
abstract class ViewBindingFragment : Fragment() {

    open fun onViewCreated(view: View) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }
}
