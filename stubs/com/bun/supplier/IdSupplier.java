package com.bun.supplier;

/**
 * Stand-in for the MSA SDK's id holder.
 */
public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
