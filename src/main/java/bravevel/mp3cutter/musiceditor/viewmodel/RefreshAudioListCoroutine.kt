/*
 * Asks AudioSyncUtil to refresh its audio list using AppContextHolder's context.
 */
package bravevel.mp3cutter.musiceditor.viewmodel

import bravevel.mp3cutter.musiceditor.storage.AudioSyncUtil
import appcontext.AppContextHolder

private fun BaseRingtoneViewModel.refreshAudioList() {
    AudioSyncUtil.refresh(AppContextHolder.context)
}
