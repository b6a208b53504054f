package app.dialogs

import androidx.fragment.app.DialogFragment

/** The options dialog of an OptionsFragment; its button runs DialogClickListener kind 3. */
class OptionDialog : DialogFragment()
