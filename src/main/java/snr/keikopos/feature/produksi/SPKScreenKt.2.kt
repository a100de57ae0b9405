package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.models.ProductionOrderEntity
import snr.keikopos.models.v_BarangModel

// Top-bar action button and product-search sheet content of SPKScreen.
// The helpers below are declared elsewhere in this file and are used here:
//   private fun isFormShown(showForm: MutableState<Boolean>): Boolean
//   fun setShowForm(showForm: MutableState<Boolean>, value: Boolean)
//   fun setEditItem(editItem: MutableState<ProductionOrderEntity?>, entity: ProductionOrderEntity?)
//   fun setKodeProduk(kodeProduk: MutableState<String>, s: String)
//   fun setQtyRencana(qtyRencana: MutableState<String>, s: String)
//   fun setKeterangan(keterangan: MutableState<String>, s: String)
//   private fun setShowCariProduk(showCariProduk: MutableState<Boolean>, value: Boolean)
@Composable
private fun RowScope.SPKScreenTopBarAction(showForm: MutableState<Boolean>, editItem: MutableState<ProductionOrderEntity?>, kodeProduk: MutableState<String>, qtyRencana: MutableState<String>, keterangan: MutableState<String>) {
    // The button is hidden while the form is shown, so it cannot wipe fields during entry.
    if (!isFormShown(showForm)) {
        // Opening the form clears the edited item and every field, so values left from an earlier
        // edit or entry never carry into the new form.
        IconButton(onClick = { setShowForm(showForm, true); setEditItem(editItem, null); setKodeProduk(kodeProduk, ""); setQtyRencana(qtyRencana, ""); setKeterangan(keterangan, "") }) {
            SPKScreenIcon()
        }
    }
}

/**
 * Only the product code is kept from the picked item, and the sheet closes after it is set.
 */
private fun onBarangPicked(kodeProduk: MutableState<String>, showCariProduk: MutableState<Boolean>, barang: v_BarangModel) { setKodeProduk(kodeProduk, barang.kode); setShowCariProduk(showCariProduk, false) }

@Composable
private fun ColumnScope.SPKScreenCariProdukSheet(showCariProduk: MutableState<Boolean>, kodeProduk: MutableState<String>) {
    // Dismissing only closes the sheet and leaves kodeProduk unchanged.
    CariBarang(false, onDismiss = { setShowCariProduk(showCariProduk, false) }, onSelect = { barang -> onBarangPicked(kodeProduk, showCariProduk, barang) })
}
