package snr.keikopos.feature.produksi

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.global.CommonDialog
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Production order (SPK) screen. The caller owns the form and list state and passes it in as
 * MutableState, so a change made here is visible to the caller and survives this composable
 * leaving composition. Only the dialog flags, the selected items and the focus requesters are
 * local.
 */
@Composable
fun SPKScreen(
    scope: CoroutineScope,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    filteredList: MutableState<List<ProductionOrderEntity>>,
    komposisiItems: MutableState<List<SpkKomposisiItem>>,
    overheadItems: MutableState<List<SpkOverheadItem>>,
    editItem: MutableState<ProductionOrderEntity?>,
    isWideScreen: State<Boolean>,
    status: String,
    keterangan: MutableState<String>,
    onKetChange: (String) -> Unit,
    showForm: MutableState<Boolean>,
    qty: String,
    kodeProduk: MutableState<String>,
    qtySelesai: MutableState<String>,
    qtyGagal: MutableState<String>,
    selectedLokasi: MutableState<String>,
    noSpk: MutableState<String>,
    catReceh: MutableState<String>,
    qtyRencana: MutableState<String>,
    selectedStatus: MutableState<String>,
    searchText: MutableState<String>,
    repositorySwitcher: RepositorySwitcher,
    sessionManager: SessionManager,
    tanggalSpk: String,
    tanggalMulai: String?,
    tanggalSelesai: String?,
) {

    // Each popup below opens only when its show flag is true and its item holder is non-null.
    // Closing a popup clears only the flag, so the last selected item stays here until it is
    // replaced.
    val focusKodeProduk = remember { FocusRequester() }
    val focusQty = remember { FocusRequester() }
    val snackbarHostState = remember { SnackbarHostState() }
    val startItem    = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showStartDialog = remember { mutableStateOf(false) }
    val cancelItem      = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showCancelDialog = remember { mutableStateOf(false) }
    val showOverheadDialog = remember { mutableStateOf(false) }
    val overheadDao = database.productionOverheadCostDao()
    val completeItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showCompleteDialog = remember { mutableStateOf(false) }
    val toastLevel = remember { mutableStateOf(1) }
    val editOverheadItem = remember { mutableStateOf<SPKBiayaOverhead?>(null) }
    val lastAddedOverhead = remember { mutableStateOf<ProductionOverheadCostEntity?>(null) }
    val showCariProduk = remember { mutableStateOf(false) }

    // Simpan SPK lalu kosongkan form bila SPK baru
    val saveSpk: (ProductionOrderEntity) -> Unit = { item ->
        scope.launch {
            // The whole product list is fetched on every save only to look up the receh flag. Any
            // missing session value is sent as an empty string.
            val produkList = repositorySwitcher.produk.getAllProduk(
                sessionManager.getAccessToken() ?: "",
                sessionManager.getOutletUuid() ?: "",
                sessionManager.getDeviceId() ?: ""
            )
            // isReceh comes from the product whose sku matches the order's kodeProduk. If the
            // fetch returns no data or no product matches, the order is saved as not receh.
            val produk = produkList.data
                ?.find { it.sku == item.kodeProduk }

            repositorySwitcher.spk.saveSpkData(
                item = item,
                accessToken = sessionManager.getAccessToken().orEmpty(),
                userDescription = sessionManager.getUserDescription().orEmpty(),
                outletName = sessionManager.getOutletName().orEmpty(),
                outletUuid = sessionManager.getOutletUuid().orEmpty(),
                komposisiItems = komposisiItems.value,
                isReceh = produk?.is_receh ?: false,
                whatsappNumber = sessionManager.getWhatsAppNumber().orEmpty()
            )

            // Only a new order, marked by the "SPK-AUTO" number, clears the form so the next one
            // can be entered. After saving an existing order, its fields stay as they were. This
            // clears keterangan and catReceh in neither case.
            if (item.noSpk == "SPK-AUTO") {
                kodeProduk.value = ""
                qtyRencana.value = ""
                selectedLokasi.value = ""
                overheadItems.value = emptyList()
                komposisiItems.value = emptyList()
            }

            // The edit selection is cleared after every save, new or existing. The list is then
            // reloaded so it shows the saved order.
            editItem.value = null
            loadData()
        }
    }

    // The title color follows the selected status filter. MONITOR, SELESAI and DIBATALKAN each
    // have their own color, and every other status uses primary.
    CommonLayout(
        title = spkString(en = "Production Order", id = "Daftar SPK"),
        titleColor = when (selectedStatus.value) {        // warna judul berubah per status
            "MONITOR"  -> MaterialTheme.colorScheme.tertiary
            "SELESAI"  -> MaterialTheme.colorScheme.secondary
            "DIBATALKAN" -> MaterialTheme.colorScheme.error
            else       -> MaterialTheme.colorScheme.primary
        },
        scope = scope,
        isLoading = false,
        snackbarHostState = snackbarHostState,

        titleSection = {
            Button(
                onClick = { scope.launch { loadData() } },
                enabled = true,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(vertical = 2.dp, horizontal = 12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                Text(
                    text = "REFRESH DATA",
                    style = MaterialTheme.typography.bodySmall.copy(color = MaterialTheme.colorScheme.onPrimary),
                )
            }
            AnimatedVisibility(
                visible = !isWideScreen.value || !showForm.value,  // layar lebar + form terbuka: tombol tambah disembunyikan
                enter = fadeIn(animationSpec = tween(300)) + slideInHorizontally { it },
                exit = fadeOut(animationSpec = tween(300)) + slideOutHorizontally { it }
            ) {
                // Starts a blank new order. Quantities, location, number, overhead and composition
                // are reset, and catReceh defaults to "KING". kodeProduk and keterangan are not
                // reset here.
                Button(
                    onClick = {
                        showForm.value = true
                        editItem.value = null
                        qtyRencana.value = ""
                        qtySelesai.value = ""
                        qtyGagal.value = ""
                        selectedLokasi.value = ""
                        noSpk.value = ""
                        overheadItems.value = emptyList()
                        komposisiItems.value = emptyList()
                        catReceh.value = "KING"
                        scope.launch {
                            // The form, and the field that carries focusKodeProduk, is composed
                            // only after showForm turns true. requestFocus fails if the requester
                            // is not yet attached to a composed field, so the focus request waits
                            // a short delay and then runs on the main dispatcher.
                            kotlinx.coroutines.delay(200)
                            kotlinx.coroutines.CoroutineScope(Dispatchers.Main).launch {
                                focusKodeProduk.requestFocus()
                            }
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                    contentPadding = PaddingValues(vertical = 2.dp, horizontal = 12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                ) {
                    Text(
                        text = spkString(en = "CreQTY", id = "BUAT SPK"),
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }

    ) {

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Three layouts. Wide screen with the form open gives form and list side by side.
            // Narrow screen with the form open gives the form alone. Otherwise the list is shown
            // alone. Both sections receive the same state holders, so switching layouts keeps
            // their contents.
            if (isWideScreen.value && showForm.value) {
                // TABLET LANDSCAPE - 2 kolom (form kiri, daftar kanan)
                Row(modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)) {
                    // FORM 40% (kiri)
                    SPKFormSection(
                        focusKodeProduk = focusKodeProduk,
                        focusQty = focusQty,
                        repositorySwitcher = repositorySwitcher,
                        sessionManager = sessionManager,
                        editItem = editItem,
                        kodeProduk = kodeProduk,
                        showCariProduk = showCariProduk,
                        qtyRencana = qtyRencana,
                        selectedLokasi = selectedLokasi,
                        overheadItems = overheadItems,
                        lastAddedOverhead = lastAddedOverhead,
                        keterangan = keterangan,
                        scope = scope,
                        saveSpk = saveSpk,
                        showForm = showForm,
                        modifier = Modifier.weight(0.4f)
                    )

                    // Weights 0.4 and 0.6 split the width left after the 32 dp spacer and padding.
                    // For example, on an 832 dp row with 16 dp padding on each side, 768 dp
                    // remains, giving a form of about 307 dp and a list of about 461 dp.
                    Spacer(modifier = Modifier.width(32.dp))

                    // DAFTAR 60% (kanan)
                    SPKListSection(
                        scope = scope,
                        overheadDao = overheadDao,
                        selectedStatus = selectedStatus,
                        searchText = searchText,
                        isWideScreen = isWideScreen,
                        filteredList = filteredList,
                        startItem = startItem,
                        showStartDialog = showStartDialog,
                        cancelItem         = cancelItem,
                        showCancelDialog   = showCancelDialog,
                        overheadItems      = overheadItems,
                        editOverheadItem   = editOverheadItem,
                        showOverheadDialog = showOverheadDialog,
                        completeItem       = completeItem,
                        showCompleteDialog = showCompleteDialog,
                        modifier = Modifier
                            .weight(0.6f)
                            .fillMaxHeight()
                    )
                }

            } else if (showForm.value) {
                // FORM ONLY
                SPKFormSection(
                    focusKodeProduk = focusKodeProduk,
                    focusQty = focusQty,
                    repositorySwitcher = repositorySwitcher,
                    sessionManager = sessionManager,
                    editItem = editItem,
                    kodeProduk = kodeProduk,
                    showCariProduk = showCariProduk,
                    qtyRencana = qtyRencana,
                    selectedLokasi = selectedLokasi,
                    overheadItems = overheadItems,
                    lastAddedOverhead = lastAddedOverhead,
                    keterangan = keterangan,
                    scope = scope,
                    saveSpk = saveSpk,
                    showForm = showForm,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                )

            } else {
                // LIST ONLY
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp)
                ) {
                    SPKListSection(
                        scope = scope,
                        overheadDao = overheadDao,
                        selectedStatus = selectedStatus,
                        searchText = searchText,
                        isWideScreen = isWideScreen,
                        filteredList = filteredList,
                        startItem = startItem,
                        showStartDialog = showStartDialog,
                        cancelItem         = cancelItem,
                        showCancelDialog   = showCancelDialog,
                        overheadItems      = overheadItems,
                        editOverheadItem   = editOverheadItem,
                        showOverheadDialog = showOverheadDialog,
                        completeItem = completeItem,
                        showCompleteDialog = showCompleteDialog,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
            // POPUP MULAI PRODUKSI
            if (showStartDialog.value && startItem.value != null) {
                // The sheet state is created inside the open condition, so each opening starts
                // from a fresh, fully expanded sheet with no half-open step.
                val startSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

                // Dismissing only lowers the flag. startItem keeps its value until another order
                // is chosen.
                val dismissStart = { showStartDialog.value = false }

                CommonResponsiveSheet(
                    show                = true,
                    onDismissRequest    = dismissStart,
                    sheetState          = startSheetState,
                    isWideScreen        = isWideScreen.value,
                    widthFraction       = if (isWideScreen.value) 0.5f else 1.0f
                ) {
                    // Starting production, reloading and reporting through the snackbar are
                    // handled inside the sheet content. It gets the shared toastLevel so it can
                    // set the snackbar color.
                    startSheetContent(
                        startItem            = startItem,
                        scope                = scope,
                        sessionManager       = sessionManager,
                        spkRepo              = spkRepo,
                        loadData             = loadData,
                        showStartDialog      = showStartDialog,
                        snackbarHostState    = snackbarHostState,
                        toastLevel           = toastLevel
                    )
                }
            }// POPUP KONFIRMASI SELESAI PRODUKSI
            if (showCompleteDialog.value && completeItem.value != null) {

                // Same pattern as the start sheet: a fresh, fully expanded state each time it
                // opens. On a wide screen it takes half the width.
                val sheetStateComplete = rememberModalBottomSheetState(
                    skipPartiallyExpanded = true
                )

                val onDismissComplete = {
                    showCompleteDialog.value = false
                }

                CommonResponsiveSheet(
                    show = true,
                    onDismissRequest = onDismissComplete,
                    isWideScreen = isWideScreen.value,
                    widthFraction = if (isWideScreen.value) 0.5f else 1f,
                    sheetState = sheetStateComplete,
                ) {
                    // qtySelesai and qtyGagal are the caller's state, so values typed here remain
                    // after the sheet closes. They are cleared only by the create button.
                    completeSheetContent(
                        completeItem         = completeItem,
                        qtySelesai           = qtySelesai,
                        qtyGagal             = qtyGagal,
                        scope                = scope,
                        spkRepo              = spkRepo,
                        loadData             = loadData,
                        sessionManager       = sessionManager,
                        showCompleteDialog   = showCompleteDialog,
                        snackbarHostState    = snackbarHostState,
                        toastLevel           = toastLevel
                    )
                }
            }// POPUP EDIT BIAYA OVERHEAD
            if (showOverheadDialog.value && editOverheadItem.value != null) {

                val overheadSheetState = rememberModalBottomSheetState(
                    skipPartiallyExpanded = true
                )

                val onDismissOverhead = {
                    showOverheadDialog.value = false
                }

                CommonResponsiveSheet(
                    show          = true,
                    onDismissRequest = onDismissOverhead,
                    isWideScreen  = isWideScreen.value,
                    widthFraction = if (isWideScreen.value) 0.5f else 1f,
                    sheetState    = overheadSheetState,
                ) {
                    // Edits made in the overhead sheet write into overheadItems, the same list the
                    // form shows. lastAddedOverhead is shared with the form as well.
                    overheadSheetContent(
                        editOverheadItem     = editOverheadItem,
                        overheadItems        = overheadItems,
                        lastAddedOverhead    = lastAddedOverhead,
                        scope                = scope,
                        overheadDao          = overheadDao,
                        spkRepo              = spkRepo,
                        loadData             = loadData,
                        snackbarHostState    = snackbarHostState,
                        showOverheadDialog   = showOverheadDialog,
                        toastLevel           = toastLevel
                    )
                }
            }

            if (showCancelDialog.value && cancelItem.value != null) {
                // cancelItem is non-null throughout this block by the enclosing check. The message
                // shows its number, product code and current status.
                CommonDialog(
                    title            = "Batalkan SPK",
                    message          = "Batalkan SPK ${cancelItem.value!!.noSpk} (${cancelItem.value!!.kodeProduk})?\n" +
                            "Status saat ini: ${cancelItem.value!!.status}",
                    confirmText      = "BATALKAN",
                    onDismiss        = { showCancelDialog.value = false },
                    onDismissRequest = { showCancelDialog.value = false },
                    onConfirm        = {
                        scope.launch {
                            // The cancel action runs in a coroutine because it suspends. Closing
                            // the dialog and reporting the result are done there, not here.
                            cancelSpkAction(
                                spkRepo              = spkRepo,
                                loadData             = loadData,
                                snackbarHostState    = snackbarHostState,
                                cancelItem           = cancelItem,
                                showCancelDialog     = showCancelDialog,
                                toastLevel           = toastLevel
                            )
                        }
                    }
                )
            }// SNACKBAR (diletakkan di luar dialog)
            // The snackbar host is placed last in the Box, so it draws above the list, the form
            // and the sheets' base content, aligned to the bottom.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp),
                snackbar = { data ->
                    Snackbar(
                        snackbarData = data,
                        containerColor = when (toastLevel.value) {
                            // The color is read from toastLevel each time the snackbar recomposes.
                            // Set toastLevel before showing a message, since changing it while a
                            // snackbar is visible recolors that snackbar. Levels are 1 success, 2
                            // error and 3 warning. Any other value uses the surface color.
                            1 -> MaterialTheme.colorScheme.tertiary      // Sukses
                            2 -> MaterialTheme.colorScheme.error         // Error
                            3 -> MaterialTheme.colorScheme.secondary     // Warning
                            else -> MaterialTheme.colorScheme.surface
                        },
                        contentColor = when (toastLevel.value) {
                            1 -> MaterialTheme.colorScheme.onTertiary
                            2 -> MaterialTheme.colorScheme.onError
                            3 -> MaterialTheme.colorScheme.onSecondary
                            else -> MaterialTheme.colorScheme.onSurface
                        },
                        actionColor = MaterialTheme.colorScheme.inversePrimary,
                        actionContentColor = MaterialTheme.colorScheme.inverseOnSurface,
                        dismissActionContentColor = MaterialTheme.colorScheme.inverseOnSurface,
                        modifier = Modifier.padding(16.dp),
                        shape = RoundedCornerShape(30.dp)
                    )
                }
            )
        }
    }
}
