package snr.keikopos.feature.produksi

/** Maps a list index to the key of the item at that index. */
internal class BomItemsKeyMapper(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {

    /**
     * idx must be a valid index into items; otherwise an IndexOutOfBoundsException is thrown.
     */
    override fun invoke(idx: Int): Any = key(items[idx])
}
