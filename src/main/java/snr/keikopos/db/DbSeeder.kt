package snr.keikopos.db

import snr.keikopos.data.HakAksesKeys
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.feature.produksi.ProductionJournalHelper
import snr.keikopos.models.LokasiModel
import snr.keikopos.shared.repository.RepositorySwitcher

/** Local defaults of a newly registered tenant; safe to run again, nothing present is replaced. */
object DbSeeder {
    fun seedNewTenant(db: AppDatabase, switcher: RepositorySwitcher) {
        val hakAksesDao = db.hakAksesDao()
        if (hakAksesDao.getByKode("ADMIN") == null) {
            hakAksesDao.upsert(HakAksesEntity("ADMIN", "Administrator", HakAksesKeys.getAllKeys().joinToString(",")))
        }
        // "TK" is the lokasi the SPK form falls back to.
        if (switcher.lokasiRepository.getLokasiList().none { it.kode == "TK" }) {
            switcher.lokasiRepository.save(LokasiModel("TK", "Toko", "TOKO"))
        }
        ProductionJournalHelper.seedAccounts(db.connectedAccountDao(), db.coaDao())
    }
}
