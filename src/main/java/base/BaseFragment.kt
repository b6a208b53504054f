package base

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Fragment that inflates its [binding] in onCreateView and then runs the hooks in order:
 * [initViewModel], [setupViews], [observeViewModel], [checkPermissions].
 */
abstract class BaseFragment<VB : ViewBinding> : Fragment() {

    lateinit var binding: VB

    /** The state bundle the view was created with. */
    var savedState: Bundle? = null

    val hostActivity: Activity?
        get() = activity

    abstract fun createBinding(inflater: LayoutInflater): VB

    open fun initViewModel(savedInstanceState: Bundle?) {}

    open fun setupViews() {}

    open fun observeViewModel() {}

    open fun checkPermissions() {}

    open fun reloadData() {}

    open fun getTitle(): String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        savedState = savedInstanceState
        binding = createBinding(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel(savedInstanceState)
        setupViews()
        observeViewModel()
        checkPermissions()
    }
}
