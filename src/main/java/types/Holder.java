/*
 * Declares a generic class whose body holds no fields or methods.
 */
package types;

public class Holder<T> {
}
