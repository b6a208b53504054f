/*
 * Shows every tag in LocaleHelper.languages as a single-choice row, starting from the saved
 * language or else the device's. Tapping a row only moves the check. The apply button saves the
 * choice through LocaleHelper and closes the screen. When the screen was opened with
 * EXTRA_FIRST_OPEN true, it first starts the main screen by class name.
 */
package bravevel.mp3cutter.musiceditor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.R
import locale.LocaleHelper
import java.util.Locale

/** The language list; applying a choice sets the app's locale. On first open it goes on to the main screen. */
class LanguageActivity : AppCompatActivity() {

    /** A screen that can host a banner ad. */
    interface AdHost

    /**
     * This is the language tag currently checked; only applyLanguage saves it.
     */
    var selected: String = "en"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        // A device language that matches none of the list's tags, such as "pt" against a list
        // holding only "pt-BR", leaves no row checked.
        selected = LocaleHelper.savedLanguage(this) ?: Locale.getDefault().language
        val list = findViewById<RecyclerView>(R.id.rv_language)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = LanguageAdapter()
        findViewById<View>(R.id.btn_apply)!!.setOnClickListener { applyLanguage() }
    }

    fun applyLanguage() {
        LocaleHelper.apply(this, selected)
        if (intent.getBooleanExtra(EXTRA_FIRST_OPEN, false)) {
            // The main screen is started before finish, so the first-open flow continues there.
            startActivity(Intent().setClassName(this, "bravevel.mp3cutter.musiceditor.activity.MainActivity"))
        }
        finish()
    }

    inner class LanguageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = LocaleHelper.languages.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val tag = LocaleHelper.languages[position]
            val locale = Locale.forLanguageTag(tag)
            val row = holder.itemView as CheckedTextView
            // Each language is named in its own language; for example, "de" shows as "Deutsch".
            row.text = locale.getDisplayName(locale)
            row.isChecked = tag == selected
            row.setOnClickListener {
                selected = tag
                // Redraws every row, so the old check clears and the new one shows.
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        const val EXTRA_FIRST_OPEN = "is_first_open"
        const val EXTRA_DEFAULT_BACK = "use_default_back_press"

        fun newIntent(activity: Context, isFirstOpen: Boolean, useDefaultBackPress: Boolean): Intent =
            Intent(activity, LanguageActivity::class.java)
                .putExtra(EXTRA_FIRST_OPEN, isFirstOpen)
                .putExtra(EXTRA_DEFAULT_BACK, useDefaultBackPress)
    }
}
