/*
 * Starts a production order and posts its start journal. The order held in startItemState is saved
 * as IN_PROGRESS with a start date, after which the start dialog is closed, the held order is
 * cleared, the data is reloaded and a success message is shown. The journal entry is written in a
 * separate coroutine on scope. There the start cost from ProductionJournalHelper plus the order's
 * biayaProduksi is journaled after the accounts are seeded.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils

internal class StartProductionAction(
    private val sessionManager: SessionManager,
    private val spkRepo: ProductionOrderRepository,
    private val loadData: suspend () -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val scope: CoroutineScope,
    private val startItemState: MutableState<ProductionOrderEntity?>,
    private val showStartDialogState: MutableState<Boolean>,
    private val toastLevelState: MutableState<ToastLevel>,
) {
    suspend operator fun invoke() {
        try {
            // The caller must set startItemState before invoking; a null throws here and the outer
            // catch shows it as an error.
            val item = startItemState.value!!
            val updated = item.copy(
                status = "IN_PROGRESS",
                tanggalMulai = DateTimeUtils.getCurrentDateTimeString().take(10)
            )
            // The order's own location wins, and the session location is used only when it is
            // null.
            val lokasi = updated.lokasi ?: sessionManager.getLokasi()

            spkRepo.save(updated)
            showStartDialogState.value = false
            // Reached only after save succeeds, so a failed save leaves the dialog open with the
            // order still held.
            startItemState.value = null
            loadData()
            // Set before the journal job runs, which may switch it to Danger.
            toastLevelState.value = ToastLevel.Success
            // Journal the production start in the background, without waiting on the message below
            scope.launch {
                // A journal failure is printed and replaces the success message with the error;
                // the order stays saved as IN_PROGRESS.
                try {
                    val db = DatabaseHelper.database
                    val totalBiaya = ProductionJournalHelper.calculateStartHpp(
                        db.stockDao(), db.billOfMaterialsDao(), db.productionMaterialUseDao(),
                        updated.kodeProduk, lokasi,
                        updated.qtyRencana, updated.noSpk, sessionManager.getUserId() ?: ""
                    )
                    // Tambahkan overhead
                    val totalBiayaWithOverhead = totalBiaya + updated.biayaProduksi

                    ProductionJournalHelper.seedAccounts(db.connectedAccountDao(), db.coaDao())

                    ProductionJournalHelper.createStartJournal(
                        db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
                        updated.noSpk, Clock.System.now().toEpochMilliseconds(), totalBiayaWithOverhead,
                        sessionManager.getUserId() ?: ""
                    )
                } catch (e: Exception) {
                    println("[SPK] Mulai error: ${e.message}")
                    toastLevelState.value = ToastLevel.Danger
                    // Dismissing the current snackbar lets the error replace the start message at
                    // once instead of queuing behind it.
                    snackbarHostState.currentSnackbarData?.dismiss()
                    snackbarHostState.showSnackbar("Error: ${e.message}")
                }
            }
            snackbarHostState.showSnackbar("Produksi dimulai")
        } catch (e: Exception) {
            toastLevelState.value = ToastLevel.Danger
            snackbarHostState.showSnackbar("Error: ${e.message}")
        }
    }
}
