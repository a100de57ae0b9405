package snr.keikopos.feature.produksi

/** Maps a list index to the content type of the item at that index. */
internal class BomItemsContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {

    /**
     * idx must be a valid index into items. The returned content type may be null.
     */
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
