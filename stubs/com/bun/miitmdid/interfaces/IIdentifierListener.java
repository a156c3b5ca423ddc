// Stand-in for the MSA OAID SDK (com.bun.miitmdid): the listener the device service answers through.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
