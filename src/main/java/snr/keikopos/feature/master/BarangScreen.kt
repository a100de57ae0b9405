/*
 * Edits products through MasterCrudScreen and, on the same form, the product's stock row at one
 * lokasi. Loading reads the repository list, keeps each item's stok for the row subtitle, then
 * fetches every product again by kode for editing. Saving validates, writes the product through
 * the repository and then a StockEntity for the current kode, lokasi, qty and hpp. Qty and hpp are
 * screen state outside the product model, reloaded by loadStok when a row is loaded or the lokasi
 * changes; a small dialog adds a jenis and refreshes the lists.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.KodeNamaEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JenisModel
import snr.keikopos.util.BackHandler
import java.util.UUID

/**
 * Products with their jenis, satuan, prices and multi prices, plus the stock (qty and hpp) at a
 * chosen lokasi that production reads.
 */
@Composable
fun BarangScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val repo = switcher.barangRepository
    val db = DatabaseHelper.database
    val scope = rememberCoroutineScope()
    // Passed to MasterCrudScreen as its editing state, so loadStok reads the kode of whichever row
    // is open.
    val barang = remember { mutableStateOf(BarangModel("", "", "", "PCS", 0.0, multiPrices = emptyList())) }
    var listJenis by remember { mutableStateOf(emptyList<JenisModel>()) }
    var listLokasi by remember { mutableStateOf(emptyList<Pair<String, String>>()) }
    // Kode to stock quantity from the list load, used only by the row subtitle; a kode missing
    // here shows 0.
    var stok by remember { mutableStateOf(emptyMap<String, Double>()) }
    // Reloads the jenis list from the local DAO and the lokasi choices as (kode, "kode - nama")
    // pairs; it is also handed to applyNewJenis after a jenis is added.
    val loadMasters: suspend () -> Unit = {
        listJenis = db.jenisDao().getAll().map { JenisModel(it.kode, it.nama) }
        listLokasi = switcher.lokasiRepository.getLokasiList().map { it.kode to "${it.kode} - ${it.nama}" }
    }
    LaunchedEffect(Unit) { loadMasters() }

    // Stock of the barang being edited at the chosen lokasi (the SPK form's default lokasi too),
    // loaded with a row or a lokasi, not while a new Kode is typed.
    val session = LocalSessionManager.current
    // SessionManager.getLokasi returns null, so the stock section starts at lokasi "TK", the one
    // DbSeeder creates for a new tenant.
    var lokasi by remember { mutableStateOf(session.getLokasi() ?: "TK") }
    var qty by remember { mutableStateOf(0.0) }
    var hpp by remember { mutableStateOf(0.0) }
    // With no stock row for this kode and lokasi both fields fall back to 0.0, so saving then
    // writes a zero stock row.
    fun loadStok() {
        val s = db.stockDao().get(barang.value.kode, lokasi)
        qty = s?.qty ?: 0.0
        hpp = s?.hpp ?: 0.0
    }
    // Keyed on lokasi: picking another lokasi reloads qty and hpp and drops values typed but not
    // yet saved.
    LaunchedEffect(lokasi) { loadStok() }

    var showAddJenis by remember { mutableStateOf(false) }
    var newJenis by remember { mutableStateOf(JenisModel("", "")) }
    // Back, dismiss and Batal all close the dialog without writing anything.
    if (showAddJenis) {
        BackHandler { showAddJenis = false }
        AlertDialog(
            onDismissRequest = { showAddJenis = false },
            title = { Text("Tambah Jenis") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    MasterTextField("Kode Jenis", newJenis.kode) { newJenis = newJenis.copy(kode = it) }
                    MasterTextField("Nama Jenis", newJenis.nama) { newJenis = newJenis.copy(nama = it) }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val jenis = newJenis
                        scope.launch {
                            // jenis was copied from newJenis before the launch, so the coroutine
                            // writes the values shown at the click. The jenis row is written
                            // before applyNewJenis gets the reload, the close-and-reset action and
                            // the barang state.
                            db.jenisDao().upsert(KodeNamaEntity(jenis.kode, jenis.nama))
                            applyNewJenis(loadMasters, jenis, { showAddJenis = false; newJenis = JenisModel("", "") }, barang)
                        }
                    },
                    enabled = newJenis.kode.isNotBlank() && newJenis.nama.isNotBlank()
                ) { Text("Simpan Jenis") }
            },
            dismissButton = { TextButton(onClick = { showAddJenis = false }) { Text("Batal") } }
        )
    }

    // load drops any listed kode that getBarangByKode cannot find. save writes the stock row only
    // after the product, and at the lokasi selected at that moment, so the lokasi must be chosen
    // before saving.
    MasterCrudScreen(
        "Barang", "Data produk, harga dan stok", onBack,
        empty = BarangModel("", "", "", "PCS", 0.0, multiPrices = emptyList()),
        load = {
            val list = repo.getAllList()
            stok = list.associate { it.kode to it.stok }
            list.mapNotNull { repo.getBarangByKode(it.kode) }
        },
        rowTitle = { "${it.kode} - ${it.nama}" },
        rowSubtitle = { "${it.jenis} · ${formatCurrency(it.hargaJual)} / ${it.satuan} · Stok ${formatThousandSeparator(stok[it.kode] ?: 0.0)}" },
        save = { b ->
            require(b.kode.isNotBlank() && b.nama.isNotBlank()) { "Kode dan nama harus diisi" }
            require(b.jenis.isNotBlank()) { "Jenis harus dipilih" }
            saveBarang { repo.save(b) }
            saveStok { db.stockDao().upsert(StockEntity(b.kode, lokasi, qty, hpp)) }
        },
        delete = { b -> deleteBarang { repo.delete(b.kode) } },
        editing = barang,
        onLoad = { loadStok() }
    ) { e ->
        val b = e.value
        MasterKeyField("Kode", b.kode) { e.value = e.value.copy(kode = it) }
        MasterTextField("Nama", b.nama) { e.value = e.value.copy(nama = it) }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f)) {
                // Choices are (kode, nama) pairs, so b.jenis holds the jenis kode, not its name.
                MasterDropdownField("Jenis", b.jenis, listJenis.map { it.kode to it.nama }) { e.value = e.value.copy(jenis = it) }
            }
            CommonCompactOutlinedButton("+ Jenis", { showAddJenis = true })
        }
        MasterTextField("Satuan", b.satuan) { e.value = e.value.copy(satuan = it) }
        MasterNumberField("Harga Jual", b.hargaJual, { e.value = e.value.copy(hargaJual = it) })

        Text("Harga Bertingkat")
        // A null multiPrices counts as no tiers. key(p.id) ties each row's composition to its tier
        // id, so deleting one tier does not shift field state onto the next.
        b.multiPrices.orEmpty().forEach { p ->
            key(p.id) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Replaces only the tier whose id matches; the order and the other tiers are
                    // kept.
                    fun update(n: BarangMultiPriceModel) {
                        e.value = e.value.copy(multiPrices = e.value.multiPrices.orEmpty().map { if (it.id == p.id) n else it })
                    }
                    MasterNumberField("Qty Min", p.qtyMin, { update(p.copy(qtyMin = it)) }, Modifier.weight(1f))
                    MasterNumberField("Harga", p.harga, { update(p.copy(harga = it)) }, Modifier.weight(1f))
                    // Removes the tier by id from the edited copy only; nothing is written until
                    // the product is saved.
                    IconButton(onClick = { e.value = e.value.copy(multiPrices = e.value.multiPrices.orEmpty().filter { it.id != p.id }) }) {
                        Icon(Icons.Default.Delete, contentDescription = "Hapus harga")
                    }
                }
            }
        }
        CommonCompactOutlinedButton("+ Harga", {
            // A new tier gets a random UUID as id, the kode in the form at that moment, and 0.0
            // for both qty min and harga.
            e.value = e.value.copy(multiPrices = e.value.multiPrices.orEmpty() + BarangMultiPriceModel(UUID.randomUUID().toString(), e.value.kode, 0.0, 0.0))
        })

        Text("Stok")
        // Changing lokasi triggers the LaunchedEffect keyed on lokasi, which reloads qty and hpp.
        MasterDropdownField("Lokasi", lokasi, listLokasi) { lokasi = it }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Qty and hpp are edited here but stored only by the save step, as a StockEntity for
            // the selected lokasi.
            MasterNumberField("Qty", qty, { qty = it }, Modifier.weight(1f))
            MasterNumberField("HPP", hpp, { hpp = it }, Modifier.weight(1f))
        }
    }
}
