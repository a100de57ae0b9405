/*
 * Edits a product's bill of materials: the user picks a finished product and a material through
 * the CariBarang picker, types a quantity, and TAMBAH saves one BillOfMaterialsEntity row, then
 * reloads that product's list. All state lives in remembered MutableStates shared by BomForm,
 * BomList and the coroutine handlers, and cariUntuk routes each picker result to either the
 * product or the material. A picked product is first fetched in full as a BarangModel before its
 * BOM is loaded. Every message goes through one snackbar host whose colour comes from toastLevel,
 * which each handler sets just before calling showSnackbar.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.v_BarangModel

/** Bill of materials of a finished product: pick the product, add or delete its materials, upload. */
@Composable
fun BOMScreen(onBack: () -> Unit) {
    // Coroutines launched here, such as add, sync and delete-all, are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    val isWideScreen by AppState.isWideScreenState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Read by the snackbar content when it draws, so it has to be set before each showSnackbar
    // call or the message takes the previous colour.
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val repositorySwitcher = LocalRepositorySwitcher.current
    val bomRepo = repositorySwitcher.billOfMaterialsRepository
    val barangRepo = repositorySwitcher.barangRepository

    // The product is kept as a full BarangModel, while the material stays the v_BarangModel row
    // from the picker.
    val selectedProduk = remember { mutableStateOf<BarangModel?>(null) }
    val bomItems = remember { mutableStateOf<List<BillOfMaterialsEntity>>(emptyList()) }
    val selectedBahan = remember { mutableStateOf<v_BarangModel?>(null) }
    val listMultiPrice = remember { mutableStateOf<List<BarangMultiPriceModel>>(emptyList()) }
    // Kept as raw text; it is parsed only when a material is added.
    val qtyBahan = remember { mutableStateOf("") }
    // Which field the product search fills: "produk", "bahan", or null while it is closed.
    var cariUntuk by remember { mutableStateOf<String?>(null) }

    // Remembered per repository so the same lambda survives recomposition; it replaces bomItems
    // with whatever getByProduk returns.
    val loadBom: suspend (String) -> Unit = remember(bomRepo) {
        { kodeProduk -> bomItems.value = bomRepo.getByProduk(kodeProduk) }
    }

    // Not remembered, so a new lambda is built on each recomposition, but it reads the states at
    // call time and so sees the current input.
    val tambahBahan: suspend () -> Unit = {
        val produk = selectedProduk.value
        val bahan = selectedBahan.value
        val qty = qtyBahan.value.replace(",", ".").toDoubleOrNull() ?: 0.0
        val error = when {
            // Checks run in order, so only the first missing input is reported.
            produk == null -> "Produk belum dipilih"
            bahan == null -> "Bahan belum dipilih"
            qty <= 0 -> "Qty bahan harus lebih dari 0"
            else -> null
        }
        if (error != null) {
            toastLevel.value = ToastLevel.Error
            snackbarHostState.showSnackbar(error)
        } else try {
            // Each add gets a fresh random id, and no existing row for the same kodeBahan is
            // looked up here, so adding a material twice sends two rows.
            bomRepo.save(
                BillOfMaterialsEntity(
                    id = UUID.randomUUID().toString(),
                    kodeProduk = produk!!.kode,
                    kodeBahan = bahan!!.kode,
                    qty = qty,
                )
            )
            // The list is reloaded for the still-selected product before the material inputs are
            // cleared, leaving the product chosen for the next material.
            loadBom(produk.kode)
            selectedBahan.value = null
            listMultiPrice.value = emptyList()
            qtyBahan.value = ""
            toastLevel.value = ToastLevel.Success
            snackbarHostState.showSnackbar("Bahan ditambahkan")
        } catch (e: Exception) {
            toastLevel.value = ToastLevel.Danger
            snackbarHostState.showSnackbar("Error: ${e.message}")
        }
    }

    // A finished product is looked up in full (BarangModel) and its BOM loaded; a material shows its prices.
    suspend fun onBarangPicked(untuk: String?, barang: v_BarangModel) {
        // untuk was copied before cariUntuk was cleared; any value other than "produk", null
        // included, goes to the material branch.
        if (untuk == "produk") {
            val found = barangRepo.getBarangByKode(barang.kode)
            // When the code is not found, the previous product and its BOM list stay on screen.
            if (found == null) {
                toastLevel.value = ToastLevel.Error
                snackbarHostState.showSnackbar("Produk tidak ditemukan")
                return
            }
            selectedProduk.value = found
            loadBomForFound(loadBom, found)
        } else {
            selectedBahan.value = barang
            loadMultiPrices(barangRepo, barang, listMultiPrice)
        }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(
                "Bill of Materials",
                "Produksi / Manufaktur",
                onBack = onBack,
                actions = {
                    TextButton(onClick = {
                        scope.launch { BomSyncAction(bomRepo, snackbarHostState, toastLevel)(this) }
                    }) { Text("Sync") }
                }
            )
            // form and list take a Modifier so the same content can be placed with weights in
            // either layout below.
            val form: @Composable (Modifier) -> Unit = { modifier ->
                CommonSurfaceCard(modifier) {
                    // The picker takes the form's place until a barang is chosen or it is closed.
                    if (cariUntuk != null) {
                        // cariUntuk is copied to a local and cleared at once, which closes the
                        // picker; the launched coroutine runs later, when the state already reads
                        // null.
                        CariBarang(false, onDismiss = { cariUntuk = null }, onSelect = { barang: v_BarangModel ->
                            val untuk = cariUntuk
                            cariUntuk = null
                            scope.launch { onBarangPicked(untuk, barang) }
                        })
                    } else {
                        // BomForm receives the MutableState holders themselves, so it reads the
                        // selections and writes the qty text directly; TAMBAH and the keyboard
                        // Done action both run tambahBahan.
                        BomForm(selectedProduk, selectedBahan, listMultiPrice, qtyBahan,
                            onCari = { cariUntuk = it },
                            onTambah = { scope.launch { addMaterialOnClick(tambahBahan) } },
                            onQtyDone = { scope.launch { addMaterialOnQtyDone(tambahBahan) } })
                    }
                }
            }
            val list: @Composable (Modifier) -> Unit = { modifier ->
                CommonSurfaceCard(modifier) {
                    // onDeleteItem is called for each row and returns that row's click handler.
                    BomList(bomItems.value, selectedProduk.value,
                        onDeleteItem = { item ->
                            DeleteBomItemClick(scope, bomRepo, item, loadBom, snackbarHostState, selectedProduk, toastLevel)
                        },
                        onDeleteAll = { scope.launch { deleteAllBom(snackbarHostState, bomItems, bomRepo, toastLevel) } })
                }
            }
            // Wide screens put form and list side by side at 40/60; narrow ones stack them, with
            // the list taking the height left under the form through weight(1f).
            if (isWideScreen) {
                Row(Modifier.fillMaxSize().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    form(Modifier.weight(0.4f))
                    list(Modifier.weight(0.6f).fillMaxSize())
                }
            } else {
                Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    form(Modifier.fillMaxWidth())
                    list(Modifier.weight(1f).fillMaxWidth())
                }
            }
        }
        // Sits over the layout at the bottom of the Box; the content lambda reads toastLevel.value
        // as each snackbar draws.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp)) { data ->
            CustomToastSnackbar(data, toastLevel.value)
        }
    }
}

/**
 * Both selection fields are read-only with an ignored onValueChange, so product and material
 * change only through the search icons, which call onCari with "produk" or "bahan".
 */
@Composable
private fun BomForm(
    selectedProduk: MutableState<BarangModel?>,
    selectedBahan: MutableState<v_BarangModel?>,
    listMultiPrice: MutableState<List<BarangMultiPriceModel>>,
    qtyBahan: MutableState<String>,
    onCari: (String) -> Unit,
    onTambah: () -> Unit,
    onQtyDone: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CommonCompactOutlinedInput(
            value = selectedProduk.value?.let { "${it.kode} - ${it.nama}" } ?: "",
            onValueChange = {},
            readOnly = true,
            label = "Produk Jadi",
            modifier = Modifier.fillMaxWidth(),
            trailingIcon = {
                IconButton(onClick = { onCari("produk") }) {
                    Icon(Icons.Default.Search, contentDescription = "Cari Produk")
                }
            },
        )
        CommonCompactOutlinedInput(
            value = selectedBahan.value?.let { "${it.kode} - ${it.nama}" } ?: "",
            onValueChange = {},
            readOnly = true,
            label = "Bahan",
            modifier = Modifier.fillMaxWidth(),
            trailingIcon = {
                IconButton(onClick = { onCari("bahan") }) {
                    Icon(Icons.Default.Search, contentDescription = "Cari Bahan")
                }
            },
        )
        // Price lines appear only once a material is chosen; listMultiPrice adds one line per
        // tier, for example "Min 10: 9000".
        selectedBahan.value?.let { bahan ->
            Text("Harga jual: ${bahan.hargaJual} / ${bahan.satuan}", style = MaterialTheme.typography.bodySmall)
        }
        listMultiPrice.value.forEach { price ->
            Text("Min ${price.qtyMin}: ${price.harga}", style = MaterialTheme.typography.bodySmall)
        }
        // The number keyboard does not filter input; any text is stored, and tambahBahan decides
        // what it means.
        CommonCompactOutlinedInput(
            value = qtyBahan.value,
            onValueChange = { qtyBahan.value = it },
            label = "Qty Bahan",
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onQtyDone() }),
        )
        CommonCompactButton(
            text = "TAMBAH",
            onClick = onTambah,
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Default.Add,
        )
    }
}

/**
 * Lists the loaded rows by kodeBahan and qty under a header that names the selected product, or
 * shows a prompt when no product is chosen.
 */
@Composable
private fun BomList(
    items: List<BillOfMaterialsEntity>,
    produk: BarangModel?,
    onDeleteItem: (BillOfMaterialsEntity) -> () -> Unit,
    onDeleteAll: () -> Unit,
) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = produk?.let { "BOM ${it.nama}" } ?: "Pilih produk jadi",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            // Disabled while the list is empty, so delete-all cannot be started with nothing
            // shown.
            TextButton(onClick = onDeleteAll, enabled = items.isNotEmpty()) { Text("Hapus Semua") }
        }
        Spacer(Modifier.height(8.dp))
        LazyColumn {
            // No key is given, so rows are tracked by position.
            items(items) { item ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(item.kodeBahan, modifier = Modifier.weight(1f))
                    Text("Qty ${item.qty}")
                    // onDeleteItem(item) runs during composition to build the handler; the
                    // function it returns is what runs on click.
                    IconButton(onClick = onDeleteItem(item)) {
                        Icon(Icons.Default.Delete, contentDescription = "Hapus ${item.kodeBahan}")
                    }
                }
            }
        }
    }
}
