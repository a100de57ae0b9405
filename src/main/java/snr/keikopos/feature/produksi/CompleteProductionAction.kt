package snr.keikopos.feature.produksi

import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity

/**
 * Posts HPP and the completion journal for savedItem, using jadi and gagal in both steps.
 */
internal class CompleteProductionAction(
    private val savedItem: ProductionOrderEntity?,
    private val sessionManager: SessionManager,
    private val jadi: Double,
    private val gagal: Double,
) {
    suspend operator fun invoke() {
        try {
            val db = DatabaseHelper.database
            // With a null savedItem, the empty string stands in for product code and order number,
            // and the session supplies the location.
            val totalHpp = ProductionJournalHelper.calculateAndUpdateHpp(
                db.stockDao(), db.billOfMaterialsDao(),
                savedItem?.kodeProduk ?: "", savedItem?.lokasi ?: sessionManager.getLokasi(),
                savedItem, db.productionMaterialUseDao(),
                jadi,
                gagal
            )
            val accDao = db.connectedAccountDao()
            ProductionJournalHelper.seedAccounts(accDao, db.coaDao())
            ProductionJournalHelper.createCompleteJournal(
                db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
                savedItem?.noSpk ?: "", Clock.System.now().toEpochMilliseconds(), totalHpp,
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
