/*
 * Gives the implementation of a base-data service interface used by the general ledger.
 */
package kd.fi.bd.business;

import java.util.HashMap;
import java.util.Map;

import kd.fi.bd.business.service.account.AccountQueryFacadeServiceImpl;
import kd.fi.bd.business.service.comassist.CommonAssistServiceImpl;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;
import kd.fi.bd.interfaces.service.comassist.ICommonAssistService;

public class BDGLServiceFactory {

    /**
     * The map is filled once in the static block and only read after that, so each registered
     * interface always maps to the same single implementation instance.
     */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(IAccountQueryFacadeService.class, new AccountQueryFacadeServiceImpl());
        SERVICES.put(ICommonAssistService.class, new CommonAssistServiceImpl());
    }

    public static <T> T getService(Class<T> serviceClass) {
        // An interface that was never registered gives null, because cast passes null through
        // without throwing; for example, getService(ICommonAssistService.class) returns the
        // CommonAssistServiceImpl made at class load.
        return serviceClass.cast(SERVICES.get(serviceClass));
    }
}
