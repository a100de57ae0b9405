/*
 * Passes the kode of the found item to the supplied BOM loader.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.models.BarangModel

suspend fun loadBomForFound(
    loadBOM: suspend (String) -> Unit,
    found: BarangModel
) {
    loadBOM(found.kode)
}
