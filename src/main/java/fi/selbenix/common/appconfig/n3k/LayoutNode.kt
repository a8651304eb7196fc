/*
 * Gathers every layout node kind under one sealed class, so a `when` over LayoutNode can cover all
 * cases with no else branch; each case except Spacer wraps its own typed node.
 */
package fi.selbenix.common.appconfig.n3k

sealed class LayoutNode {
	data class Video(val node: VideoNode) : LayoutNode()

	data class Text(val node: TextNode) : LayoutNode()

	data class Image(val node: ImageNode) : LayoutNode()

	data class Fragment(val node: FragmentNode) : LayoutNode()

	data class HStack(val node: HStackNode) : LayoutNode()

	/**
	 * Spacer holds no data, so it is a single shared object rather than a data class.
	 */
	object Spacer : LayoutNode()

	data class Html(val node: HtmlNode) : LayoutNode()

	data class Rectangle(val node: RectangleNode) : LayoutNode()

	data class ForEach(val node: ForEachNode) : LayoutNode()

	data class Alternatives(val node: AlternativesNode) : LayoutNode()

	data class ContainerContent(val node: ContainerContentNode) : LayoutNode()

	data class StylingContent(val node: StylingContentNode) : LayoutNode()
}
