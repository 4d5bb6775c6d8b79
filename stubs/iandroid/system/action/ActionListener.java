// Stand-in for the maker's support library: the listener of an ActionSource.
package iandroid.system.action;

public interface ActionListener {

    /**
     * pos is the position of the item acted on.
     */
    void onItemAction(ActionSource source, int pos);
}
