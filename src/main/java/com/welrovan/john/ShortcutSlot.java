/*
 * Two values fixed at construction; a slot that has no place or no folder stores negative numbers
 * there rather than null.
 */
package com.welrovan.john;

/**
 * Where the cache remembers an app: a packed position (negative for none) and the folder it sits
 * in (negative for none). Inside a folder the position packs the folder page and the index on it.
 */
class ShortcutSlot {
    final int position;
    final long folderId;

    ShortcutSlot(int position, long folderId) {
        this.position = position;
        this.folderId = folderId;
    }
}
