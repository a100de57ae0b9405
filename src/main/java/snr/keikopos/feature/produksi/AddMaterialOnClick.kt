/*
 * Runs the supplied suspending add-material action once and returns when it finishes.
 */
package snr.keikopos.feature.produksi

suspend fun addMaterialOnClick(
    tambahBahan: suspend () -> Unit
) {
    tambahBahan()
}
