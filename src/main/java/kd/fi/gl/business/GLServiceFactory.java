/*
 * Hands out the general-ledger implementation of a service interface.
 */
package kd.fi.gl.business;

import java.util.HashMap;
import java.util.Map;

import kd.fi.gl.business.service.voucher.VoucherSynStatusServiceImpl;
import kd.fi.gl.interfaces.service.voucher.IVoucherSynStatusService;

public class GLServiceFactory {

    /**
     * This is filled once at class load, and each registered interface maps to one shared
     * instance.
     */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(IVoucherSynStatusService.class, new VoucherSynStatusServiceImpl());
    }

    public static Object getService(Class<?> serviceClass) {
        // The result is typed as Object, so callers must cast it themselves. An interface that was
        // never registered gives null.
        return SERVICES.get(serviceClass);
    }
}
