/*
 * A queued storage broadcast, holding its action and changed package list until
 * ExternalAppsReceiver replays it.
 */
package com.welrovan.john;

final class PendingExternalEvent {
    public String[] packages;
    public String action;
    final ExternalAppsReceiver receiver;

    PendingExternalEvent(ExternalAppsReceiver externalAppsReceiver) {
        this.receiver = externalAppsReceiver;
    }
}
