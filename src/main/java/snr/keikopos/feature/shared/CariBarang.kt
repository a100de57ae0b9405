/*
 * A product picker: it loads the whole item list from the barang repository once, filters it in
 * memory as the search text changes, and hands the tapped item to onSelect. It never closes
 * itself; the caller removes it in onSelect or onDismiss.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.models.v_BarangModel

/** Daftar barang (BarangRepository.getAllList) dengan kotak pencarian; showStok menampilkan stok tiap barang. */
@Composable
fun CariBarang(showStok: Boolean, onDismiss: () -> Unit, onSelect: (v_BarangModel) -> Unit) {
    val barangRepo = LocalRepositorySwitcher.current.barangRepository
    var list by remember { mutableStateOf(listOf<v_BarangModel>()) }
    var cari by remember { mutableStateOf("") }
    // Until getAllList returns, the list is empty, so the not-found line shows briefly while
    // loading.
    LaunchedEffect(Unit) { list = barangRepo.getAllList() }
    // Matches a case-insensitive substring of kode or nama, and a blank search shows everything.
    // For example, "sus" keeps an item whose kode is SUSU-01.
    val shown = list.filter { cari.isBlank() || it.kode.contains(cari, true) || it.nama.contains(cari, true) }
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text("Cari Barang", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(cari, { cari = it }, label = { Text("Kode / nama barang") }, modifier = Modifier.fillMaxWidth())
        // Capped at 400dp so a long list scrolls inside the picker instead of growing the column.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 400.dp)) {
            items(shown) { b ->
                Row(Modifier.fillMaxWidth().clickable { onSelect(b) }.padding(vertical = 8.dp)) {
                    Text("${b.kode} - ${b.nama}", Modifier.weight(1f))
                    if (showStok) Text("Stok: ${b.stok}")
                }
            }
            // Added as an extra lazy item when the filter leaves nothing.
            if (shown.isEmpty()) item { Text("Barang tidak ditemukan.", Modifier.padding(vertical = 8.dp)) }
        }
        TextButton(onClick = onDismiss) { Text("Tutup") }
    }
}
