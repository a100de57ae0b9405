/*
 * Uploads every unsynced bill-of-materials row through the repository, then reports the outcome in
 * a snackbar. The toast level is set before each snackbar is shown because showSnackbar suspends
 * until the snackbar is dismissed.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.BillOfMaterialsRepository

/** Uploads unsynced BOM rows and reports the outcome in the snackbar. */
internal class BomSyncAction(
    private val bomRepo: BillOfMaterialsRepository,
    private val snackbarHostState: SnackbarHostState,
    private val toastLevelState: MutableState<ToastLevel>,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope argument is never used, so the upload runs in the caller's coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            bomRepo.uploadUnsynced()
            toastLevelState.value = ToastLevel.Success
            snackbarHostState.showSnackbar("Data disinkronkan")
        } catch (e: Exception) {
            toastLevelState.value = ToastLevel.Danger
            snackbarHostState.showSnackbar("Sync gagal: ${e.message}")
        }
    }
}
