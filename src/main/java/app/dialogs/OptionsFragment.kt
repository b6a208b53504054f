package app.dialogs

import androidx.fragment.app.Fragment

/** A screen whose options dialog (OptionDialog, a child dialog) applies the option chosen in it. */
open class OptionsFragment : Fragment() {
    open fun applyOption(option: Any?, apply: Boolean) {}
}
