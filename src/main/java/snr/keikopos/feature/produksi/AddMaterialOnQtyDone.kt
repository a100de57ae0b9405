/*
 * Calls the supplied suspending action once; any exception it throws reaches the caller.
 */
package snr.keikopos.feature.produksi

suspend fun addMaterialOnQtyDone(
    tambahBahan: suspend () -> Unit
) {
    tambahBahan()
}
