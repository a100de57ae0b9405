package snr.keikopos.models

data class BarangModel(
    val kode: String,
    val nama: String,
    val jenis: String,
    val satuan: String,
    val hargaJual: Double,
    val isDeleted: Int = 0,
    val multiPrices: List<BarangMultiPriceModel>? = null
)

/** A selling price that applies from qtyMin units up. */
data class BarangMultiPriceModel(val id: String, val kodeBarang: String, val qtyMin: Double, val harga: Double, val isDeleted: Int = 0)

/** A barang as lists show it, with its stock summed over all lokasi. */
data class v_BarangModel(val kode: String, val nama: String, val jenis: String, val satuan: String, val hargaJual: Double, val stok: Double)
