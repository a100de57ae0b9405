package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.models.BarangModel
import snr.keikopos.models.JenisModel

suspend fun applyNewJenis(
    loadMasters: suspend () -> Unit,
    newJenis: JenisModel,
    closeAddJenis: () -> Unit,
    barang: MutableState<BarangModel>
) {
    // Reload masters before pointing the barang at the new kode, and close the dialog last.
    loadMasters()
    // Select the newly added jenis on the barang being edited
    barang.value = barang.value.copy(jenis = newJenis.kode)
    closeAddJenis()
}
