package snr.keikopos.db.entities

/** One overhead cost row of a production order, keyed by its noSpk. */
data class ProductionOverheadCostEntity(
    val id: String,
    val noSpk: String,
    val nama: String,
    val biaya: Double,
    val createdAt: Long,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
