/*
 * Feeds JSON to ReflowPlan.parse as bytes and checks what it keeps: the article, background
 * colour, atlas places, and blocks with their kinds, treatments, assets and ornaments. A
 * whole-plan failure gives null. A bad mosaic piece or colour drops only that value.
 */
package fi.selbenix.editions.reader.reflow

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReflowPlanTest {
    /**
     * parse is expected to return null on rejected input rather than throw.
     */
    private fun parse(json: String) = ReflowPlan.parse(json.toByteArray())

    @Test
    fun parsesBlocksAtlasAndBackground() {
        val plan = parse(
            """{"format":"reflow-plan/1","article":"a1","page":{"background":" #1A2b3C\t"},
               "atlas":{"file":"atlas.png","places":{"g":[1,2,3,4]}},
               "blocks":[{"id":"b1"},"skipped",
                 {"id":"b2","kind":"gallery","treatment":{"gallery":{"scrim":"white"}},
                  "asset":{"file":"img.mdf","mdf":{"size":[10,20],"pieces":[
                    {"page":"p1","tile":0,"tile_xy":[1,2],"crop":[10,20,50,80],"dest":[5,6]}]}},
                  "ornament":{"file":"orn.png"}}]}"""
        )!!
        assertEquals("a1", plan.article)
        // The background is trimmed of its space and tab, its # dropped and its mixed-case hex
        // read as 0x1A2B3C.
        assertEquals(0x1A2B3C, plan.background)
        assertEquals("atlas.png", plan.atlasFile)
        assertEquals(ReflowRect(1.0, 2.0, 3.0, 4.0), plan.atlasPlaces["g"])
        // The string "skipped" in blocks is not an object, so only b1 and b2 remain.
        assertEquals(listOf("b1", "b2"), plan.blocks.map { it.id })
        // A block without a kind is a text block.
        assertEquals("text", plan.blocks[0].kind)
        val gallery = plan.blocks[1]
        assertEquals("white", gallery.treatment.galleryScrim)
        assertEquals("orn.png", gallery.ornament!!.file)
        val piece = gallery.asset!!.mdf!!.pieces.single()
        // crop's 50 and 80 become 40 and 60, their differences from 10 and 20, while the atlas
        // place above passes through unchanged.
        assertEquals(ReflowRect(10.0, 20.0, 40.0, 60.0), piece.crop)
        assertEquals(10f, gallery.asset!!.mdf!!.size.width)
    }

    @Test
    fun rejectsWrongFormatMissingPlacesAndBadPlaces() {
        // Each of these gives null: a format other than reflow-plan/1, a plan without atlas
        // places, a place with a negative third value, and a top-level array.
        assertNull(parse("""{"format":"reflow-plan/2","atlas":{"places":{}}}"""))
        assertNull(parse("""{"blocks":[]}"""))
        assertNull(parse("""{"atlas":{"places":{"g":[0,0,-1,4]}}}"""))
        assertNull(parse("[1]"))
    }

    @Test
    fun badMosaicPieceDropsOnlyTheMosaicAndBadColorGivesBlack() {
        val plan = parse(
            """{"page":{"background":"red"},"atlas":{"places":{}},
               "blocks":[{"id":"b","asset":{"file":"f","mdf":{"size":[1,1],"pieces":[{"page":"p","tile":-1}]}}}]}"""
        )!!
        // red is not a hex colour, so the background falls back to 0 instead of failing the plan.
        assertEquals(0, plan.background)
        assertEquals("f", plan.blocks[0].asset!!.file)
        // Tile -1 rejects the piece and with it the whole mdf, but the asset and its file stay.
        assertNull(plan.blocks[0].asset!!.mdf)
    }
}
