/*
 * Saves a copy of the order in cancelItem with status CANCELLED, then closes the dialog, clears
 * the selection, reloads the data and shows a snackbar. toastLevel is set to match success or
 * failure before the snackbar appears.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository

suspend fun cancelSpk(
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    cancelItem: MutableState<ProductionOrderEntity?>,
    showCancelDialog: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
) {
    try {
        // A null cancelItem throws here, so the catch shows an error and the dialog stays open.
        spkRepo.save(cancelItem.value!!.copy(status = "CANCELLED"))
        showCancelDialog.value = false
        cancelItem.value = null
        loadData()
        toastLevel.value = ToastLevel.Success; snackbarHostState.showSnackbar("SPK dibatalkan")
    } catch (e: Exception) { toastLevel.value = ToastLevel.Danger; snackbarHostState.showSnackbar("Error: ${e.message}") }
}
