/*
 * Five screens (Jenis, Customer, Supplier, EDC, Biaya) differ only in titles and DAO, and all
 * share KodeNamaScreen. LokasiScreen follows the same pattern through a repository and adds a tipe
 * field. In every one of them, save requires a non-blank kode and nama and delete goes by kode, so
 * kode acts as the record's identity and no id is generated.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.KodeNamaDao
import snr.keikopos.db.entities.KodeNamaEntity
import snr.keikopos.models.LokasiModel

@Composable
fun JenisScreen(onBack: () -> Unit) = KodeNamaScreen("Jenis", "Kategori kelompok barang", DatabaseHelper.database.jenisDao(), onBack)

@Composable
fun CustomerScreen(onBack: () -> Unit) = KodeNamaScreen("Customer", "Data pelanggan", DatabaseHelper.database.customerDao(), onBack)

@Composable
fun SupplierScreen(onBack: () -> Unit) = KodeNamaScreen("Supplier", "Data pemasok", DatabaseHelper.database.supplierDao(), onBack)

@Composable
fun EDCScreen(onBack: () -> Unit) = KodeNamaScreen("EDC", "Mesin EDC", DatabaseHelper.database.edcDao(), onBack)

@Composable
fun BiayaScreen(onBack: () -> Unit) = KodeNamaScreen("Biaya", "Biaya tambahan", DatabaseHelper.database.biayaDao(), onBack)

/**
 * The DAO passed in decides which table is edited; rows are titled by kode and subtitled by nama.
 */
@Composable
private fun KodeNamaScreen(title: String, subtitle: String, dao: KodeNamaDao, onBack: () -> Unit) {
    // require throws before upsert when either kode or nama is blank, so nothing is written for
    // such a record.
    MasterCrudScreen(
        title, subtitle, onBack,
        empty = KodeNamaEntity("", ""),
        load = dao::getAll,
        rowTitle = { it.kode },
        rowSubtitle = { it.nama },
        save = {
            require(it.kode.isNotBlank() && it.nama.isNotBlank()) { "Kode dan nama harus diisi" }
            dao.upsert(it)
        },
        delete = { dao.delete(it.kode) }
    ) { e ->
        MasterKeyField("Kode", e.value.kode) { e.value = e.value.copy(kode = it) }
        MasterTextField("Nama", e.value.nama) { e.value = e.value.copy(nama = it) }
    }
}

@Composable
fun LokasiScreen(onBack: () -> Unit) {
    // Unlike the DAO screens above, locations come from the repository held by
    // LocalRepositorySwitcher.
    val repo = LocalRepositorySwitcher.current.lokasiRepository
    // tipe is not validated, so a blank tipe still saves and the subtitle then reads like "Gudang
    // Utama · ".
    MasterCrudScreen(
        "Lokasi", "Cabang / outlet / gudang", onBack,
        empty = LokasiModel("", "", ""),
        load = repo::getLokasiList,
        rowTitle = { it.kode },
        rowSubtitle = { "${it.nama} · ${it.tipe}" },
        save = {
            require(it.kode.isNotBlank() && it.nama.isNotBlank()) { "Kode dan nama harus diisi" }
            repo.save(it)
        },
        delete = { repo.delete(it.kode) }
    ) { e ->
        MasterKeyField("Kode", e.value.kode) { e.value = e.value.copy(kode = it) }
        MasterTextField("Nama", e.value.nama) { e.value = e.value.copy(nama = it) }
        MasterTextField("Tipe", e.value.tipe) { e.value = e.value.copy(tipe = it) }
    }
}
