/*
 * Shows FaqFragment under a toolbar whose up arrow closes the screen. The fragment gets the
 * intent's extras as its arguments, so it reads the scene, tab and focused question that start put
 * there.
 */
package bravevel.mp3cutter.musiceditor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.databinding.FaqActivityBinding
import app.ui.FaqFragment
import bravevel.mp3cutter.musiceditor.R
import strings.StringDecoder

/** Hosts the FAQ tabs; [start] names the scene, the tab to open and the question to unfold. */
class FAQActivity : AppCompatActivity() {

    lateinit var binding: FaqActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FaqActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { finish() }
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would show two.
        if (savedInstanceState == null) {
            val fragment = FaqFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
        }
    }

    companion object {
        fun start(context: Context, scene: String, tab: Int, focus: Int = -1) {
            val intent = Intent(context, FAQActivity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), scene)
            // focus defaults to -1 when the caller names no question.
            intent.putExtra(StringDecoder.decode("", ""), focus)
            intent.putExtra(StringDecoder.decode("", ""), tab)
            // From a context that is not an activity, startActivity needs the new-task flag to
            // accept the intent.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
