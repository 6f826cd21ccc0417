/*
 * Receives the page index a pager settles on after each release.
 */
package ian.and.lib.CustomUI;

public interface ScrollPageable {

    public void OnPageChanged(Integer Page);
}
