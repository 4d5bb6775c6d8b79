// Stand-in for the maker's support library: a function of six arguments.
package iandroid.func;

public interface Function6 {
    Object invoke(Object a, Object b, Object c, Object d, Object e, Object f);
}
