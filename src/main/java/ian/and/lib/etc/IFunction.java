/*
 * Declares a single callback that takes any number of arguments and returns an Object.
 */
package ian.and.lib.etc;

@SuppressWarnings("unused")
public interface IFunction {
    Object onFire(Object... parameters);
}
