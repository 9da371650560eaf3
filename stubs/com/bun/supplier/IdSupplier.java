// Stand-in for the MSA "mdid" OAID library (closed, not served by any registry): the ids it hands out.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
