/*
 * Marks a Range over values of type V; it adds no members.
 */
package app.iterables;

public interface GenericRange<V> extends Range<V>{
}
