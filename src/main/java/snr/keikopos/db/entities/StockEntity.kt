package snr.keikopos.db.entities

/** Stock of one item at one lokasi; hpp is the average unit cost. */
data class StockEntity(
    val kodeBarang: String,
    val kodeLokasi: String,
    val qty: Double,
    val hpp: Double,
)
