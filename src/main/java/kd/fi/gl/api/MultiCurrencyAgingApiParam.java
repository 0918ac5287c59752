/*
 * Request of the multi-currency aging-analysis open API: the segmented request with a list of
 * currency numbers instead of a single currency number.
 */
package kd.fi.gl.api;

import java.util.List;

public class MultiCurrencyAgingApiParam extends SegAgingApiQueryParam {

    private List<String> currencyNumbers;

    public List<String> getCurrencyNumbers() {
        return currencyNumbers;
    }

    public void setCurrencyNumbers(List<String> currencyNumbers) {
        this.currencyNumbers = currencyNumbers;
    }
}
