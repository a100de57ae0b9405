/*
 * Replaces the overhead cost rows of the order being edited with the dialog's named rows that have
 * numeric costs, and stores their total on the order. It then closes the dialog, clears the
 * selection, reloads the data and shows a snackbar. Any exception skips the remaining steps and
 * shows the error message instead.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository

suspend fun saveOverheadCosts(
    overheadDao: ProductionOverheadCostDao,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    overheadItems: MutableState<List<OverheadItem>>,
    editOverheadItem: MutableState<ProductionOrderEntity?>,
    showOverheadDialog: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
) {
    try {
        // Costs that do not parse as numbers count as 0; e.g. costs "100", "50" and "abc" give
        // 150.0. Rows without a name are not saved below, so their costs do not count either.
        val totalOverhead = overheadItems.value.filter { it.nama.isNotBlank() }.sumOf { it.biaya.toDoubleOrNull() ?: 0.0 }
        // Old rows for this SPK are deleted first, so the upserts below replace the set rather
        // than add to it, since each new row gets a fresh random id.
        overheadDao.deleteByNoSpk(editOverheadItem.value!!.noSpk)
        overheadItems.value
            .filter { it.nama.isNotBlank() && it.biaya.toDoubleOrNull() != null }
            .forEach { item ->
                overheadDao.upsert(
                    ProductionOverheadCostEntity(
                        UUID.randomUUID().toString(),
                        editOverheadItem.value!!.noSpk,
                        item.nama,
                        item.biaya.toDouble(),
                        System.currentTimeMillis(),
                        0,
                        0
                    )
                )
            }
        // The total matches the sum of the rows just saved, because rows with unparseable costs
        // added 0 to it and were not saved.
        spkRepo.save(editOverheadItem.value!!.copy(totalOverhead = totalOverhead))
        showOverheadDialog.value = false
        editOverheadItem.value = null
        loadData()
        toastLevel.value = ToastLevel.Success; snackbarHostState.showSnackbar("Biaya overhead disimpan")
    } catch (e: Exception) { toastLevel.value = ToastLevel.Danger; snackbarHostState.showSnackbar("Error: ${e.message}") }
}
