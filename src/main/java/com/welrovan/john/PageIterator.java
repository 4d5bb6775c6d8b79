/*
 * Hands out the manager's pages from index 0, reading the count again on every hasNext, so a count
 * that changes during a walk is followed.
 */
package com.welrovan.john;

import java.util.Iterator;

/**
 * Walks the open folder's page views of a PageManager in order.
 */
class PageIterator implements Iterator
{
	final PageManager manager;
	private int index;

	PageIterator(PageManager manager)
	{
		this.manager = manager;
	}

	@Override
	public boolean hasNext()
	{
		return index < manager.getPageCount();
	}

	@Override
	public Object next()
	{
		return manager.getPage(index++);
	}
}
