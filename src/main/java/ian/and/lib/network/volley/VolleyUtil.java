/*
 * Empty class with no fields or methods.
 */
package ian.and.lib.network.volley;

public class VolleyUtil {
}
