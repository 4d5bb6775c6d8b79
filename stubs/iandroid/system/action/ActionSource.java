// Stand-in for the maker's support library: a view that reports actions on its items.
package iandroid.system.action;

/**
 * What an ActionListener hears from.
 */
public interface ActionSource {
}
