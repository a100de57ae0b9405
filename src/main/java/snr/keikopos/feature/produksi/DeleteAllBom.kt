/*
 * Soft-deletes every bill-of-materials entry held in state by saving a copy with isDeleted = 1. It
 * then empties the list and reports the result through the toast level and a snackbar.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.BillOfMaterialsRepository

suspend fun deleteAllBom(
    snackbarHostState: SnackbarHostState,
    bomItems: MutableState<List<BillOfMaterialsEntity>>,
    bomRepo: BillOfMaterialsRepository,
    toastLevel: MutableState<ToastLevel>
) {
    try {
        bomItems.value.forEach { item ->
            bomRepo.save(item.copy(isDeleted = 1))
        }
        // Reached only if every save succeeded; if one save throws, the list keeps all items, even
        // ones already saved as deleted.
        bomItems.value = emptyList()
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("BOM dihapus")
    } catch (e: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
