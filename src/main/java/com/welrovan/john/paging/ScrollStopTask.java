/*
 * Marks the scroll view as no longer scrolling, sets the running thread's priority to the default
 * level, then runs the completion if one was given.
 */
package com.welrovan.john.paging;

class ScrollStopTask implements Runnable{

    final PageScrollView scrollView;
    private final Runnable completion;

    ScrollStopTask(PageScrollView scrollView,Runnable completion){
        this.scrollView=scrollView;
        this.completion=completion;
    }

    @Override
    public void run() {

        scrollView.setScrolling(false);

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        if (completion!=null)
            completion.run();
    }
}
