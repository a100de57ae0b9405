/*
 * Edits the chart of accounts through the shared MasterCrudScreen: rows come from the CoA DAO, are
 * listed as kode - nama with the tipe below, and are saved through upsert or deleted by kode.
 */
package snr.keikopos.feature.akuntansi.coa

import androidx.compose.runtime.Composable
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.CoaEntity
import snr.keikopos.feature.master.MasterCrudScreen
import snr.keikopos.feature.master.MasterKeyField
import snr.keikopos.feature.master.MasterTextField

/** The chart of accounts. */
@Composable
fun CoAScreen(onBack: () -> Unit) {
    val dao = DatabaseHelper.database.coaDao()
    // Save rejects a blank kode or nama by throwing IllegalArgumentException with that message;
    // tipe is free text with no fixed list and may be empty.
    MasterCrudScreen(
        "CoA", "Daftar Akun", onBack,
        empty = CoaEntity("", "", ""),
        load = dao::getAll,
        rowTitle = { "${it.kode} - ${it.nama}" },
        rowSubtitle = { it.tipe },
        save = {
            require(it.kode.isNotBlank() && it.nama.isNotBlank()) { "Kode dan nama harus diisi" }
            dao.upsert(it)
        },
        delete = { dao.delete(it.kode) }
    ) { e ->
        MasterKeyField("Kode Akun", e.value.kode) { e.value = e.value.copy(kode = it) }
        MasterTextField("Nama Akun", e.value.nama) { e.value = e.value.copy(nama = it) }
        MasterTextField("Tipe", e.value.tipe) { e.value = e.value.copy(tipe = it) }
    }
}
