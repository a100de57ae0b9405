/*
 * Maps posting keys to CoA accounts with MasterCrudScreen. Each load first runs
 * ProductionJournalHelper.seedAccounts, then refreshes the account choices from the CoA table, and
 * only then returns the posting keys, so row subtitles and the Akun dropdown use the account list
 * read in that same load.
 */
package snr.keikopos.feature.akuntansi.connected_account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.feature.master.MasterCrudScreen
import snr.keikopos.feature.master.MasterDropdownField
import snr.keikopos.feature.master.MasterKeyField
import snr.keikopos.feature.master.MasterTextField
import snr.keikopos.feature.produksi.ProductionJournalHelper

/** Which CoA account each posting key uses; the production keys are filled with their defaults first. */
@Composable
fun ConnectedAccountScreen(onBack: () -> Unit) {
    val db = DatabaseHelper.database
    val dao = db.connectedAccountDao()
    // Pairs of account kode and label, e.g. CoA row ("1101", "Kas") becomes ("1101", "1101 -
    // Kas"); the list stays empty until the first load.
    var akun by remember { mutableStateOf(emptyList<Pair<String, String>>()) }
    // A posting key whose kodeAkun is not in the CoA list shows the bare kodeAkun as its subtitle.
    // Save needs a kode and an account; nama may stay blank.
    MasterCrudScreen(
        "Connected Account", "Akun Default Transaksi", onBack,
        empty = ConnectedAccountEntity("", "", ""),
        load = {
            ProductionJournalHelper.seedAccounts(dao, db.coaDao())
            akun = db.coaDao().getAll().map { it.kode to "${it.kode} - ${it.nama}" }
            dao.getAll()
        },
        rowTitle = { "${it.kode} - ${it.nama}" },
        rowSubtitle = { a -> akun.find { it.first == a.kodeAkun }?.second ?: a.kodeAkun },
        save = {
            require(it.kode.isNotBlank() && it.kodeAkun.isNotBlank()) { "Kode dan akun harus diisi" }
            dao.upsert(it)
        },
        delete = { dao.delete(it.kode) }
    ) { e ->
        MasterKeyField("Kode Posting", e.value.kode) { e.value = e.value.copy(kode = it) }
        MasterTextField("Nama", e.value.nama) { e.value = e.value.copy(nama = it) }
        MasterDropdownField("Akun", e.value.kodeAkun, akun) { e.value = e.value.copy(kodeAkun = it) }
    }
}
