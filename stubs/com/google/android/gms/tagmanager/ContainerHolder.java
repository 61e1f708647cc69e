// Stand-in for Google Tag Manager's ContainerHolder: holds the loaded container; without a Tag Manager service, refresh keeps it as it is.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result, Releasable {
    private Container container;

    ContainerHolder(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    public void refresh() {
    }

    @Override
    public void release() {
        container = null;
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }
}
