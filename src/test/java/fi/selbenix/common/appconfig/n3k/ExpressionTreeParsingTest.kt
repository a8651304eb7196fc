/*
 * Parses JSON into expression trees through a Gson that carries custom deserializers for
 * operators, atoms, nodes and reference specifiers, and compares each result with a tree built by
 * hand. The expected trees show the JSON shape: an operation holds an operator token and a list of
 * operands, an atom is keyed by its kind, and a reference is a chain of name and call specifiers.
 * Malformed operations are expected to throw Gson's parse exceptions.
 */
package fi.selbenix.common.appconfig.n3k

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ExpressionTreeParsingTest {
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(ExpressionOperator::class.java, ExpressionOperatorDeserializer())
        .registerTypeAdapter(ExpressionTreeAtom::class.java, ExpressionTreeAtomDeserializer())
        .registerTypeAdapter(ExpressionTreeNode::class.java, ExpressionTreeNodeDeserializer())
        .registerTypeAdapter(ExpressionTreeReferenceSpecifier::class.java, ExpressionTreeReferenceSpecifierDeserializer())
        .create()

    /**
     * Every test parses from ExpressionTreeNode, so the node deserializer is where each read
     * begins.
     */
    private fun parse(json: String): ExpressionTreeNode = gson.fromJson(json, ExpressionTreeNode::class.java)

    private fun atom(atom: ExpressionTreeAtom) = ExpressionTreeNode.Atom(atom)

    @Test
    fun operationWithNumberUnitAndChainedOptionalReference() {
        // A name specifier is written as [name, flag, next] but built as Name(name, next, flag),
        // and the inner ["width", true] has no third entry, so its next is null. The integer 12
        // becomes 12.0 and "px" becomes SizeUnit.PX.
        val node = parse(
            """{"operation":{"operator":"??","operands":[
                {"atom":{"ref":{"name":["self",false,{"name":["width",true]}]}}},
                {"atom":{"n_u":{"v":12,"u":"px"}}},
                {"atom":{"number":99}}]}}"""
        )
        // Only the first two operands count.
        assertEquals(
            ExpressionTreeNode.Operation(
                ExpressionOperator.NIL_COALESCE,
                atom(ExpressionTreeAtom.Reference(ExpressionTreeReferenceSpecifier.Name(
                    "self", ExpressionTreeReferenceSpecifier.Name("width", null, true), false))),
                atom(ExpressionTreeAtom.NumberAndUnit(12.0, SizeUnit.PX)),
            ),
            node,
        )
    }

    @Test
    fun callArgumentsAndAtomKeyPrecedence() {
        val node = parse(
            """{"atom":{"ref":{"name":["round",false,{"call":[[{"atom":{"number":1.5,"string":"x"}}],false]}]}}}"""
        )
        // If the top node is not a reference atom, a cast throws ClassCastException and the test
        // fails; next is the call that follows the name "round".
        val call = ((node as ExpressionTreeNode.Atom).atom as ExpressionTreeAtom.Reference).ref.next
        // "number" is checked before "string".
        assertEquals(
            ExpressionTreeReferenceSpecifier.Call(listOf(atom(ExpressionTreeAtom.Number(1.5))), null, false),
            call,
        )
    }

    @Test
    fun malformedOperationsAreRejected() {
        // Operator tokens must match exactly.
        assertThrows(JsonParseException::class.java) {
            parse("""{"operation":{"operator":" +","operands":[{"atom":{"number":1}},{"atom":{"number":2}}]}}""")
        }
        assertThrows(JsonParseException::class.java) {
            // Two operands are required: the first test accepts three, but one is too few.
            parse("""{"operation":{"operator":"+","operands":[{"atom":{"number":1}}]}}""")
        }
        assertThrows(JsonParseException::class.java) {
            parse("""{"operation":{"operands":[]}}""")
        }
        // A node with neither atom nor operation is reported; Gson wraps the IllegalStateException.
        assertThrows(JsonSyntaxException::class.java) { parse("""{"value":1}""") }
    }
}
