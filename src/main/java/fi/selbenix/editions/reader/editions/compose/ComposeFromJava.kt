/*
 * The Compose members that the decompiled Java of the reader's article list (EditionsReaderArticleListKt and its
 * items piece) calls, under names javac can write: the library's own take value-class parameters (Color, Dp,
 * TextUnit, TextAlign, Role), so their JVM names are mangled. Each only delegates to the library.
 */
@file:JvmName("ComposeFromJava")

package fi.selbenix.editions.reader.editions.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Updater.set of an emitted layout node. */
fun <T> set(composer: Composer, block: (T, Any?) -> Unit, value: Any?) = Updater<T>(composer).set(value, block)

/** Updater.reconcile of an emitted layout node (with ComposeUiNode's deactivated-node check). */
fun <T> reconcile(composer: Composer, block: (T) -> Unit) = Updater<T>(composer).reconcile(block)

fun clickable(modifier: Modifier, onClick: () -> Unit) = modifier.clickable(onClick = onClick)

fun padding(modifier: Modifier, all: Float) = modifier.padding(all.dp)

fun padding(modifier: Modifier, horizontal: Float, vertical: Float) = modifier.padding(horizontal.dp, vertical.dp)

fun noPadding() = PaddingValues(0.dp)

fun height(modifier: Modifier, height: Float) = modifier.height(height.dp)

fun width(modifier: Modifier, width: Float) = modifier.width(width.dp)

fun background(modifier: Modifier, color: Long, shape: Shape) = modifier.background(Color(color.toULong()), shape)

fun withAlpha(color: Long, alpha: Float): Long = Color(color.toULong()).copy(alpha = alpha).value.toLong()

@Composable
fun text(text: String, modifier: Modifier, color: Long, fontSizeSp: Int, fontWeight: FontWeight?, centered: Boolean) =
    Text(text, modifier, Color(color.toULong()), fontSize = fontSizeSp.sp, fontWeight = fontWeight, textAlign = if (centered) TextAlign.Center else null)

@Composable
fun icon(imageVector: ImageVector, tint: Long) = Icon(imageVector, null, tint = Color(tint.toULong()))

@Composable
fun divider(modifier: Modifier, color: Long) = HorizontalDivider(modifier, color = Color(color.toULong()))
