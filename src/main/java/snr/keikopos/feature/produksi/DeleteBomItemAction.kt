/*
 * Deletes one BOM row by saving a copy of it marked deleted, then reloads the BOM of the currently
 * selected product. The success or error snackbar is shown at the end, and it follows the same
 * order as the sync action: the toast level first, then the snackbar.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.BillOfMaterialsRepository

/** Soft-deletes a BOM item, reloads the BOM of the selected product and reports the outcome. */
internal class DeleteBomItemAction(
    private val bomRepo: BillOfMaterialsRepository,
    private val item: BillOfMaterialsEntity,
    private val loadBom: suspend (String) -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val selectedProduk: MutableState<BarangModel?>,
    private val toastLevelState: MutableState<ToastLevel>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The row is kept and saved with isDeleted = 1, so the delete is a soft delete.
            bomRepo.save(item.copy(isDeleted = 1))
            // Runs only after the save returns, so the reload sees the deleted flag. If no product
            // is selected, `!!` throws; this happens after the save has already gone through, and
            // the catch below reports it as an error.
            loadBom(selectedProduk.value!!.kode)
            toastLevelState.value = ToastLevel.Success
            snackbarHostState.showSnackbar("Bahan dihapus")
        } catch (e: Exception) {
            toastLevelState.value = ToastLevel.Danger
            snackbarHostState.showSnackbar("Error: ${e.message}")
        }
    }
}
