// Stand-in for the MSA device-id SDK's IIdentifierListener: receives the id supplier once the ids are ready.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
