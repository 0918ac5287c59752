/*
 * The general ledger application: names the resource module of its open-API texts.
 */
package kd.fi.gl.util;

public class GLApp {

    public static final GLApp instance = new GLApp();

    public String webapiModule() {
        return "fi-gl-webapi";
    }
}
