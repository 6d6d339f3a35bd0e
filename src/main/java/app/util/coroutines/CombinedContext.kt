/*
 * An immutable coroutine context stored as a left-leaning chain: each node holds its newest
 * element and everything before it on the left. get walks leftward from the newest element. fold
 * visits the oldest element first. minusKey rebuilds only the nodes on the path to the removed
 * element. equals compares the elements held, without regard to their order in the chain.
 */
package app.util.coroutines

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class CombinedContext(
    private val left: CoroutineContext,
    private val element: CoroutineContext.Element) : Serializable, CoroutineContext {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A differing element count rejects the comparison early. After that, every element of
        // this context must be found in the other.
        if (other !is CombinedContext || other.size() != size()) return false
        // every element of this context must be contained in the other one
        var cur = this
        while (true) {
            if (other[cur.element.key] != cur.element) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                // The left end of the chain is treated as a single Element, and the cast throws if
                // it is anything else.
                val last = next as CoroutineContext.Element
                return other[last.key] == last
            }
        }
    }

    private fun size(): Int {
        var cur = this
        // Counting starts at 2 because a node holds its own element plus at least one more on its
        // left. For ((A, B), C), the outer node's left is combined, giving 3. Its left is then A,
        // so the result is 3.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    /**
     * The left side is folded first, so operation sees the elements oldest to newest.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            // Nodes are checked from the newest element leftward, and the first match is returned.
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    /**
     * The hash is a sum, so two contexts that hold the same elements hash alike regardless of
     * their nesting.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // The key belongs to this node's element, so dropping this node leaves just the left side.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Getting the same object back means nothing was removed, so this node is reused
            // unchanged.
            newLeft === left -> this
            // Once the left side has been emptied, the chain collapses to the lone remaining
            // element.
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }
    /**
     * Builds output such as "[A, B]", with the elements in fold order.
     */
    override fun toString() =
        "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"
}
