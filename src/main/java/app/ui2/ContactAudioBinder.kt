/*
 * Creates and binds contact rows for a BaseListAdapter list. create inflates item_contact_audio,
 * and the holder looks up its two text views once. bind fills those views from a ContactAudioData
 * and sends row clicks to onClick.
 */
package app.ui2

import adapter.BaseListAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bravevel.mp3cutter.musiceditor.R
import bravevel.mp3cutter.musiceditor.model.ContactAudioData

/** A contact row: the contact's name and the title of its ringtone; a click hands the contact on. */
class ContactAudioBinder : BaseListAdapter() {

    /**
     * The property is read at click time, so a callback set after binding still takes effect.
     */
    var onClick: (ContactAudioData) -> Unit = {}
    var onDismiss: (ContactAudioData) -> Unit = {}

    class ContactAudioViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_contact_name)
        val tvAudio: TextView = view.findViewById(R.id.tv_contact_audio)
    }

    override fun create(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
        ContactAudioViewHolder(inflater.inflate(R.layout.item_contact_audio, parent, false))

    override fun bind(holder: RecyclerView.ViewHolder, item: Any) {
        // Assumes create made the holder and that the item is a ContactAudioData; any other type
        // throws ClassCastException.
        val holder = holder as ContactAudioViewHolder
        val contact = item as ContactAudioData
        holder.tvName.text = contact.name
        holder.tvAudio.text = contact.audioInfo
        // Each bind replaces the previous click listener, so a recycled row hands on the contact
        // it now shows.
        holder.itemView.setOnClickListener { onClick(contact) }
    }
}
