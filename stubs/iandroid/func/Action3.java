// Stand-in for the maker's support library: an action of three arguments.
package iandroid.func;

public interface Action3 {
    void invoke(Object a, Object b, Object c);
}
