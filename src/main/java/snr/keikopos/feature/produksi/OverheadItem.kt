package snr.keikopos.feature.produksi

import java.util.UUID

// Data class untuk item biaya overhead
data class OverheadItem(
    val id: String = UUID.randomUUID().toString(),
    var nama: String = "",
    var biaya: String = ""
)
