/*
 * Copies a collection's elements into an array without relying on the reported size being right.
 * That size is only a starting capacity: the array grows by about 1.5x if the iterator yields more
 * elements, and it is trimmed if the iterator yields fewer. One form always builds a new array.
 * The other reuses the caller's array when it is large enough, and otherwise creates one with the
 * same component type.
 */
package app.util.collections

/**
 * The one zero-length array returned for every empty result.
 */
private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

fun toArrayPlatform(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY
    val it = collection.iterator()
    // The size can be non-zero while the iterator is already exhausted, for example when the
    // collection changes concurrently.
    if (!it.hasNext()) return EMPTY_ARRAY
    var resultArray = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        resultArray[i++] = it.next()
        if (i >= resultArray.size) {
            if (!it.hasNext()) return resultArray
            // The array grows by about half: i = 10 gives (31) ushr 1 = 15. If this does not
            // exceed i, as happens on overflow, the new size is capped at Int.MAX_VALUE - 2. If i
            // has already reached that cap, the call throws instead.
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            resultArray = resultArray.copyOf(newSize)
        } else {
            // When the iterator yields fewer elements than the size promised, the array is trimmed
            // to exactly i.
            if (!it.hasNext()) return resultArray.copyOf(i)
        }
    }
}

fun toArrayPlatform(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // For an empty collection, a null in the first slot marks the end of the contents, and the
        // caller's array is returned.
        if (array.isNotEmpty()) (array as Array<Any?>)[0] = null
        return array
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        if (array.isNotEmpty()) (array as Array<Any?>)[0] = null
        return array
    }
    // The caller's array is filled in place if it fits. Otherwise reflection creates one with the
    // same component type, so the result stays assignable to the caller's array type.
    var resultArray = if (size <= array.size) array as Array<Any?>
    else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        resultArray[i++] = it.next()
        if (i >= resultArray.size) {
            if (!it.hasNext()) return resultArray
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            resultArray = resultArray.copyOf(newSize)
        } else {
            if (!it.hasNext()) {
                // A new array is trimmed to i. When the caller's array was used, a null after the
                // last element marks the end instead. For example, an array of 5 with 3 elements
                // gets array[3] = null.
                return if (resultArray !== array) resultArray.copyOf(i) else
                    array.also { it[i] = null }
            }
        }
    }
}
