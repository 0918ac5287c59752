/*
 * The three aging-analysis API requests in one shape, as AgingValidateUtil checks them. Setting a
 * range list marks it segmented and setting the currency list (even to null) marks it
 * multi-currency, which is how the validator tells the request shapes apart.
 */
package kd.fi.gl.reciprocal.agingservice;

import java.util.List;

import kd.fi.gl.api.MultiCurrencyAgingApiParam;

public class AgingApiValidateParam extends MultiCurrencyAgingApiParam {

    private boolean seg;

    private boolean multiCurrency;

    @Override
    public void setUnDueRange(List<Integer> unDueRange) {
        super.setUnDueRange(unDueRange);
        seg = true;
    }

    @Override
    public void setOverDueRange(List<Integer> overDueRange) {
        super.setOverDueRange(overDueRange);
        seg = true;
    }

    @Override
    public void setCurrencyNumbers(List<String> currencyNumbers) {
        super.setCurrencyNumbers(currencyNumbers);
        multiCurrency = true;
    }

    public boolean isSeg() {
        return seg;
    }

    public boolean isMultiCurrency() {
        return multiCurrency;
    }
}
