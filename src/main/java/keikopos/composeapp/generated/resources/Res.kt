// Written by hand: the Compose Gradle plugin generates this file, and the Maven build has no such step.
package keikopos.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ResourceItem

/**
 * Res and its empty drawable object exist only as receivers for the extension properties below, so
 * call sites can write Res.drawable.ic_user.
 */
object Res {
    object drawable
}

/**
 * Builds a resource whose id is "drawable:" plus name, with one item that has no qualifiers and a
 * PNG path under composeResources/.../drawable; offset and size are -1, which the resource reader
 * takes as the whole file.
 */
private fun drawableOf(name: String) = DrawableResource(
    "drawable:$name",
    setOf(ResourceItem(emptySet(), "composeResources/keikopos.composeapp.generated.resources/drawable/$name.png", -1, -1))
)

/**
 * Each icon is built once, on first access, by lazy; ic_user, for example, becomes
 * drawable:ic_user with path .../drawable/ic_user.png.
 */
val Res.drawable.ic_branch: DrawableResource by lazy { drawableOf("ic_branch") }
val Res.drawable.ic_credit_card: DrawableResource by lazy { drawableOf("ic_credit_card") }
val Res.drawable.ic_customer: DrawableResource by lazy { drawableOf("ic_customer") }
val Res.drawable.ic_folder: DrawableResource by lazy { drawableOf("ic_folder") }
val Res.drawable.ic_guard: DrawableResource by lazy { drawableOf("ic_guard") }
val Res.drawable.ic_jenis: DrawableResource by lazy { drawableOf("ic_jenis") }
val Res.drawable.ic_money: DrawableResource by lazy { drawableOf("ic_money") }
val Res.drawable.ic_product: DrawableResource by lazy { drawableOf("ic_product") }
val Res.drawable.ic_shop: DrawableResource by lazy { drawableOf("ic_shop") }
val Res.drawable.ic_supplier: DrawableResource by lazy { drawableOf("ic_supplier") }
val Res.drawable.ic_user: DrawableResource by lazy { drawableOf("ic_user") }
