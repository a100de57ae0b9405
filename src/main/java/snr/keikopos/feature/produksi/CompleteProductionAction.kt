package snr.keikopos.feature.produksi

import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity

/**
 * Posts HPP and the completion journal for item, using jadi and gagal in both steps.
 */
internal class CompleteProductionAction(
    private val item: ProductionOrderEntity?,
    private val sessionManager: SessionManager,
    private val jadi: Double,
    private val gagal: Double,
) {
    suspend operator fun invoke() {
        try {
            val db = DatabaseHelper.database
            // With a null item, the empty string stands in for product code and order number,
            // and the session supplies the location.
            val totalHpp = ProductionJournalHelper.calculateAndUpdateHpp(
                db.stockDao(), db.billOfMaterialsDao(),
                item?.kodeProduk ?: "", item?.lokasi ?: sessionManager.getLokasi(),
                item, db.productionMaterialUseDao(),
                jadi,
                gagal
            )
            ProductionJournalHelper.seedAccounts(db.connectedAccountDao(), db.coaDao())
            ProductionJournalHelper.createCompleteJournal(
                db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
                item?.noSpk ?: "", Clock.System.now().toEpochMilliseconds(), totalHpp,
                jadi, gagal,
                sessionManager.getUserId() ?: ""
            )
        } catch (e: Exception) {
            // Errors are printed and passed on to the caller, which reports them.
            println("[SPK] Complete error: ${e.message}")
            throw e
        }
    }
}
