package snr.keikopos.data

/** The permission keys a role (HakAksesEntity.akses) can hold; the master menu checks them. */
object HakAksesKeys {
    fun getAllKeys(): List<String> = listOf(
        "Barang", "Jenis", "Customer", "Supplier", "Users", "Akses", "EDC", "Biaya",
        "Perusahaan", "Lokasi", "CoA", "ConnectedAccount", "BOM"
    )
}
