package bravevel.mp3cutter.musiceditor.activity

import base.BaseActivity

/** The multi-manager screen; its back button runs MultiClickListener kind 0, which closes it. */
class MultiManagerActivity : BaseActivity()
