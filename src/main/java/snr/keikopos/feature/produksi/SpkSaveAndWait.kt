/*
 * Calls the given suspending save and returns only once it finishes.
 */
package snr.keikopos.feature.produksi

internal suspend fun spkSaveAndWait(saveSpk: suspend () -> Unit) {
    saveSpk()
}
