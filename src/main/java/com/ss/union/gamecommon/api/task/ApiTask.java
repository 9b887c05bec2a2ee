/*
 * Marks an API call as cancellable; adds nothing beyond Cancelable.
 */
package com.ss.union.gamecommon.api.task;

public interface ApiTask extends Cancelable {
}
