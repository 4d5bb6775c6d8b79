/*
 * Plain holder pairing an item id with a screen number.
 */
package com.welrovan.john;

public class ItemSlot
{
	public int screen;
	public long itemId;
}
