package com.bun.supplier;

/**
 * Stand-in for the MSA SDK's answer interface.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
