/*
 * When run, replaces the jiggling page's state with a plain PageState.
 */
package com.welrovan.john.paging;

class ReturnToNormalTask implements Runnable {
    final JiggleState owner;

    ReturnToNormalTask(JiggleState owner){
        this.owner=owner;
    }
    @Override
    public void run() {
        owner.owner.setState(new PageState(owner.owner));
    }
}
