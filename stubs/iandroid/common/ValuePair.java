// Stand-in for the maker's support library: a holder of two values, filled in by a callee.
package iandroid.common;

public class ValuePair {
    public Object first;
    public Object second;
}
