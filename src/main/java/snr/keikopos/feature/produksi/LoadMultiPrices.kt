/*
 * Looks up the item by kode and publishes only its multi-prices whose isDeleted is 0.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.BarangRepository

suspend fun loadMultiPrices(
    barangRepo: BarangRepository, barang: v_BarangModel,
    listMultiPrice: MutableState<List<BarangMultiPriceModel>>,
) {
    try {
        val model = barangRepo.getBarangByKode(barang.kode)
        // A missing item or a null price list gives an empty list; flags 0, 1, 0 keep two entries.
        val prices = model?.multiPrices?.filter { it.isDeleted == 0 } ?: emptyList()
        listMultiPrice.value = prices
    } catch (e: Exception) {
        // Any failure replaces the previous prices with an empty list.
        listMultiPrice.value = emptyList()
    }
}
