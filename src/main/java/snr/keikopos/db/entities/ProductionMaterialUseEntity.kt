package snr.keikopos.db.entities

/** One raw material taken from stock when a production order starts. */
data class ProductionMaterialUseEntity(
    val id: String,
    val noSpk: String,
    val kodeBahan: String,
    val kodeLokasi: String,
    val qty: Double,
    val hpp: Double,
    val userId: String,
    val createdAt: Long,
)
