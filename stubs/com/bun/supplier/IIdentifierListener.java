// Stand-in for the MSA "mdid" OAID library (closed, not served by any registry): its listener interface.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
