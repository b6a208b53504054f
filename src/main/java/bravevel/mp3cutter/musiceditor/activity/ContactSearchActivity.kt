/*
 * Lists contacts from ContactListViewModel and narrows them as the user types. Tapping a contact
 * returns its id and name as the result and closes the screen. The view model's state drives the
 * list: an empty state shows a single IntValue row drawn by EmptyBinder, and any other state shows
 * its items.
 */
package bravevel.mp3cutter.musiceditor.activity

import adapter.register
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ringtone.ContactListViewModel
import app.ringtone.RingtoneViewModel
import app.ringtone.loadContacts
import app.ui2.ContactAudioBinder
import app.ui2.EmptyBinder
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.model.ContactAudioData
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.coroutines.launch
import models.IntValue

/** Search in the contacts (the ringtone page's search); a picked contact goes back to the page. */
class ContactSearchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_search)
        val viewModel = ViewModelProvider(this, ContactListViewModel.ContactListViewModelFactory())[ContactListViewModel::class.java]
        val adapter = MultiTypeAdapter().apply {
            register(ContactAudioData::class.java, ContactAudioBinder().apply { onClick = { returnContact(it) } })
            register(IntValue::class.java, EmptyBinder())
        }
        findViewById<RecyclerView>(R.id.rv_contacts).apply {
            layoutManager = LinearLayoutManager(this@ContactSearchActivity)
            this.adapter = adapter
        }
        // Each state replaces the whole list and redraws every row; no diffing is done.
        viewModel.state.observe(this) { state ->
            adapter.items = if (state.isEmpty) listOf(IntValue()) else state.items
            adapter.notifyDataSetChanged()
        }
        // Each edit stores the text as the view model's query and searches with it. A cleared
        // field searches with an empty string.
        findViewById<EditText>(R.id.et_search).doAfterTextChanged {
            viewModel.query = it?.toString().orEmpty()
            viewModel.search(viewModel.query)
        }
        // Loads the contacts in the activity's lifecycle scope, so loading is cancelled if the
        // screen is destroyed.
        lifecycleScope.launch { viewModel.loadContacts(this@ContactSearchActivity) }
    }

    private fun returnContact(contact: ContactAudioData) {
        // The result keys are RingtoneViewModel's constants, so the ringtone page reads them with
        // the same names.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(RingtoneViewModel.EXTRA_CONTACT_ID, contact.contactId)
            putExtra(RingtoneViewModel.EXTRA_CONTACT_NAME, contact.name)
        })
        finish()
    }
}
