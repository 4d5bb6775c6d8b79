// Stand-in for the maker's support library: gives freed memory back.
package util.memory;

public final class MemoryTrimmer {

    private MemoryTrimmer() {
    }

    /**
     * Asks the runtime to collect what the caller has just let go of.
     */
    public static void trim() {
        System.gc();
    }
}
