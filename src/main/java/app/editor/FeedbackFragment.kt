/*
 * Shows a feedback form with a text input, reason chips, a photo list and a submit button, all
 * styled from a FeedbackConfig that the host activity supplies or that falls back to built-in
 * defaults. onAttach must run first: config is lateinit and is read by the lazy photo adapter and
 * by every step of view setup. onCreate reads saved photos, text and selected reasons into holding
 * fields. onViewCreated builds the views, then pushes those values back into the adapter, the
 * input and the reason list. onSaveInstanceState writes the same three values under the keys
 * onCreate reads, and the binding exists only between onCreateView and onDestroyView.
 */
package app.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.adapter.PhotoAdapter
import app.adapter.ReasonAdapter
import app.config.FeedbackConfig
import app.databinding.EditorState
import app.decoration.ReasonDecoration
import app.listener.FeedbackListener
import app.ui.ClickActions
import app.util.FileUtils
import bravevel.mp3cutter.musiceditor.R
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import dev.android.player.app.business.feedback.ReasonType
import java.io.File

class FeedbackFragment : Fragment() {

    companion object {

        /**
         * Serves as the length used when the editable is null and as the threshold the photo limit
         * must exceed for the photo list to show.
         */
        const val DEFAULT_VALUE = 0

        /**
         * 根据输入内容更新提交按钮的显示与可用状态
         * @param fragment [FeedbackFragment]
         * @param s 输入内容
         */
        fun updateSubmitButton(fragment: FeedbackFragment, s: Editable?) {
            // Leading and trailing whitespace does not count, so "  abc de  " trims to "abc de",
            // which has 6 characters and passes.
            val content = s?.trim()
            // A null editable counts as length 0 and so is invalid.
            val isValid = (content?.length
                ?: DEFAULT_VALUE) >= 6
            // With requireValidSubmit the button stays hidden until the text is valid; otherwise
            // it is always shown. Either way, its enabled state follows validity.
            fragment.binding.feedbackSubmit.isVisible = if (fragment.config.requireValidSubmit) {
                isValid
            } else {
                true
            }
            fragment.binding.feedbackSubmit.isEnabled = isValid
        }
    }

    /**
     * 获取外部监听
     */
    var listener: FeedbackListener? = null

    /**
     * 获取 [config]
     */
    lateinit var config: FeedbackConfig

    /**
     * View Binding
     */
    private var _binding: EditorState? = null

    /**
     * Throws if read before onCreateView or after onDestroyView; updateSubmitButton also goes
     * through this getter.
     */
    val binding get() = _binding!!

    /**
     * 保存上次进入时候图片列表
     * */
    private val photoList = mutableListOf<String>()

    /**
     * 恢复的反馈原因
     */
    private val reasonList = mutableListOf<ReasonType>()

    /**
     * 反馈内容
     */
    var content = ""

    /**
     * Lazy so that config, set in onAttach, exists before first use. The one adapter instance
     * outlives view recreation, while its data observer is registered again for each view.
     */
    val adapter by lazy {
        PhotoAdapter(config, PhotoCallback(this))
    }

    /**
     * 当前视图注册的数据监听
     */
    private var dataObserver: EditorDataObserver? = null

    /**
     * Acts only on an OK result for request 1002. The picked file's path is wrapped in a
     * FileProvider uri under config.authority and resolved back to a path. A null path or null
     * authority skips the photo, and any exception is printed and swallowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 1002) {
            try {
                val path = FileUtils.getPath(activity, data?.data)
                if (path != null) {
                    val authority = config.authority
                    if (authority != null) {
                        val uri = FileProvider.getUriForFile(requireActivity(), authority, File(path))
                        val photoPath = Uri.parse(FileUtils.getPath(context, uri)).path
                        if (photoPath != null) {
                            adapter.addPhoto(photoPath)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * @param context [Context]
     */
    override fun onAttach(context: Context) {

        super.onAttach(context)

        // A context that is not a FeedbackListener leaves listener null, which sends config to the
        // built-in defaults.
        listener = context as? FeedbackListener

        // The listener's config wins; the default builder is used only when the listener is null
        // or returns null.
        config = listener?.buildSheetConfig() ?: FeedbackConfig(FeedbackConfig.Builder()
            .apply {
                this.iconRes = R.drawable.feedback_vector_ic_feedback
                this.iconTint = Color.parseColor("#242424")
                this.decoration = ReasonDecoration()
                this.textColor = Color.parseColor("#242424")
                this.hintColor = Color.parseColor("#80000000")
                this.backgroundColor = Color.parseColor("#F0F2F6")
                this.submitEnabledColor = Color.WHITE
                this.submitDisabledColor = Color.parseColor("#80FFFFFF")
                this.submitBackground = ContextCompat.getDrawable(context, R.drawable.feedback_shape_bg_button)
            })
    }

    /**
     * @param savedInstanceState [Bundle]
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        }

        // Each key is read separately and is optional; a missing key leaves its field at its
        // initial value.
        if (savedInstanceState != null) {
            val list = savedInstanceState.getStringArrayList("photo_list")
            list?.let { photoList.addAll(it) }
        }

        if (savedInstanceState != null) {
            val content = savedInstanceState.getString("content")
            content?.let {
                this@FeedbackFragment.content = it
            }
        }

        if (savedInstanceState != null) {
            // The unchecked cast expects the array to hold only ReasonType items, which is what
            // onSaveInstanceState writes under this key.
            val list = savedInstanceState.getParcelableArray("reason_list")
            list?.let {
                @Suppress("UNCHECKED_CAST")
                reasonList.addAll(it.toList() as List<ReasonType>)
            }
        }

        // Logs where the screen was opened from, or an empty string when the argument is absent.
        val fromEntry = arguments?.getString("key_open_from").orEmpty()
        Log.i("FeedbackFragment", "from: $fromEntry")
        super.onCreate(savedInstanceState)
    }

    /**
     * Looks up each required child in turn. Because id is updated before each lookup, the
     * exception names the first view that is missing. The root must be a ConstraintLayout for the
     * cast to succeed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.feedback_fragment_feedback, container, false)

        var id = R.id.feedback_input
        val feedbackInput = ViewBindings.findChildViewById<EditText>(view, id)
        if (feedbackInput != null) {
            id = R.id.feedback_photos
            val feedbackPhotos = ViewBindings.findChildViewById<RecyclerView>(view, id)
            if (feedbackPhotos != null) {
                id = R.id.feedback_reasons
                val feedbackReasons = ViewBindings.findChildViewById<RecyclerView>(view, id)
                if (feedbackReasons != null) {
                    id = R.id.feedback_submit
                    val feedbackSubmit = ViewBindings.findChildViewById<TextView>(view, id)
                    if (feedbackSubmit != null) {
                        id = R.id.feedback_toolbar
                        val feedbackToolbar = ViewBindings.findChildViewById<Toolbar>(view, id)
                        if (feedbackToolbar != null) {
                            id = R.id.feedback_top_icon
                            val feedbackTopIcon = ViewBindings.findChildViewById<ImageView>(view, id)
                            if (feedbackTopIcon != null) {
                                id = R.id.feedback_top_title
                                val feedbackTopTitle = ViewBindings.findChildViewById<TextView>(view, id)
                                if (feedbackTopTitle != null) {
                                    id = R.id.view_input
                                    val viewInput = ViewBindings.findChildViewById<View>(view, id)
                                    if (viewInput != null) {
                                        val root = view as ConstraintLayout
                                        _binding = EditorState(root, feedbackInput, feedbackPhotos, feedbackReasons, feedbackSubmit, feedbackToolbar, feedbackTopIcon, feedbackTopTitle, viewInput)
                                        return root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 重置 [binding]
     */
    override fun onDestroyView() {
        // The adapter outlives the view, so its observer is unregistered here to stop it being
        // notified for a destroyed view.
        dataObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        dataObserver = null
        super.onDestroyView()
        // Cleared after super, so any later binding access throws through the getter.
        _binding = null
    }

    /**
     * 保存动态资源
     * @param outState [Bundle]
     */
    override fun onSaveInstanceState(outState: Bundle) {

        // The cast requires adapter.photos to be an ArrayList at runtime.
        super.onSaveInstanceState(outState)

        (adapter.photos as ArrayList<String>).also { outState.putStringArrayList("photo_list", it) }

        // Only selected reasons are saved; on restore, reasons that match them by equality are
        // marked selected again.
        config.reasons.filter { it.selected }
            .also {
                outState.putParcelableArray("reason_list", it.toTypedArray())
            }

        // Saves the content field as it stands, not a fresh read of the input.
        outState.putString("content", content)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        val compatActivity = activity as? AppCompatActivity

        // Skipped entirely when the host is not an AppCompatActivity.
        compatActivity?.setSupportActionBar(binding.feedbackToolbar)
        compatActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        compatActivity?.supportActionBar?.show()

        binding.feedbackTopIcon.setImageResource(config.iconRes)
        binding.feedbackTopTitle.setTextColor(config.titleColor)
        binding.feedbackReasons.layoutManager = FlexboxLayoutManager(view.context).apply {
            flexDirection = 0
            this.justifyContent = JustifyContent.FLEX_START
        }
        binding.feedbackReasons.adapter = ReasonAdapter(
            config.reasons,
            config.decoration,
        )
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            binding.feedbackInput.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
        )
        // The hint is given the same minimum of 6 that updateSubmitButton checks.
        binding.feedbackInput.hint =
            getString(R.string.feedback_editor_hint, "6")
        binding.feedbackInput.addTextChangedListener(EditorTextWatcher(this));
        binding.feedbackInput.setTextColor(config.textColor)
        binding.feedbackInput.setHintTextColor(config.hintColor)
        binding.viewInput.setBackgroundColor(config.backgroundColor)
        binding.feedbackInput.background = GradientDrawable().apply {
            this.setColor(config.backgroundColor)
            // 16dp 转换为像素
            val radius = (view.context.resources.displayMetrics.density * 16f + 0.5).toInt().toFloat()
            // cornerRadii holds x,y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners, so only the top corners are rounded. At density 2.0 the radius
            // is (32 + 0.5) truncated, giving 32px.
            this.cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }
        // The photo list is hidden when photoMaxCount is 0 or less.
        binding.feedbackPhotos.isVisible = config.photoMaxCount > DEFAULT_VALUE
        binding.feedbackPhotos.adapter = adapter

        /**
         * 添加数据监听
         */
        dataObserver = EditorDataObserver(this).also { adapter.registerAdapterDataObserver(it) }

        /**
         * 提交反馈
         */
        binding.feedbackSubmit.setOnClickListener(ClickActions(this, 3))

        // The enabled and disabled colours follow the isEnabled flag set by updateSubmitButton.
        binding.feedbackSubmit.setTextColor(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled)
                ), intArrayOf(
                    config.submitEnabledColor, config.submitDisabledColor
                )
            )
        )

        binding.feedbackSubmit.background = config.submitBackground

        ViewCompat.setOnApplyWindowInsetsListener(binding.feedbackToolbar, app.ui.WindowInsetsPaddingListener)

        /**
         * 恢复照片列表
         */
        photoList.forEachIndexed { index, photo ->
            if (index < config.photoMaxCount) {
                // Saved photos beyond photoMaxCount are dropped: 5 saved with a max of 3 restores
                // the first 3.
                adapter.addPhoto(photo)
            }
        }
        // Cleared so a later view recreation does not add the same photos again, since the adapter
        // already holds them.
        photoList.clear()

        /**
         * 恢复反馈内容
         */
        if (content.isNotEmpty()) {
            // The watcher is already attached, so setting the text fires it just as typing would.
            binding.feedbackInput.setText(content)
        }

        /**
         * 恢复反馈原因
         */
        if (reasonList.isNotEmpty()) {
            // Matching relies on ReasonType equality against the restored items.
            config.reasons.forEachIndexed { index, reasonType ->
                if (reasonList.contains(reasonType)) {
                    reasonType.selected = true
                }
            }
            // Does a full refresh, because the selected flags were changed in place without any
            // item-level notification.
            binding.feedbackReasons.adapter?.notifyDataSetChanged()
        }
    }

}
