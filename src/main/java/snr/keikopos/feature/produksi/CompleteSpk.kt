package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils

/**
 * Finalize an SPK: save the final actual produced/failed quantities, then clear dialog state
 * and launch the follow-up work for the saved item in the background.
 */
internal suspend fun completeSpk(
    spkRepo: ProductionOrderRepository,
    jadi: Double,
    gagal: Double,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    scope: CoroutineScope,
    completeItem: MutableState<ProductionOrderEntity?>,
    showCompleteDialog: MutableState<Boolean>,
    qtySelesai: MutableState<String>,
    qtyGagal: MutableState<String>,
    toastLevel: MutableState<ToastLevel>,
    sessionManager: SessionManager
) {
    try {
        // With no item selected this throws; the catch below reports it, and nothing is saved.
        val item = completeItem.value!!
        spkRepo.save(
            item.copy(
                actualQtyJadi = jadi,
                actualQtyGagal = gagal,
                status = "COMPLETED",
                tanggalSelesai = DateTimeUtils.getCurrentDateTimeString().take(10)
            )
        )

        showCompleteDialog.value = false
        completeItem.value = null
        qtySelesai.value = ""
        qtyGagal.value = ""
        loadData()
        toastLevel.value = ToastLevel.Success
        // Reporting runs in the background on scope, before the message; a failure replaces the
        // message with the error.
        scope.launch {
            try {
                CompleteProductionAction(item, sessionManager, jadi, gagal)()
            } catch (e: Exception) {
                toastLevel.value = ToastLevel.Danger
                snackbarHostState.currentSnackbarData?.dismiss()
                snackbarHostState.showSnackbar("Error: ${e.message}")
            }
        }
        snackbarHostState.showSnackbar("Produksi selesai")
    } catch (e: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
