/*
 * Base-data helpers: the text of an operation's error messages, one per line, each optionally
 * preceded by the id of its object.
 */
package kd.fi.bd.util;

import java.util.stream.Collectors;

import kd.bos.entity.operate.result.OperationResult;

public class BDUtil {

    public static String buildOperationResultFailedMsg(OperationResult result, boolean withPkValue) {
        return result.getAllErrorOrValidateInfo().stream()
                .map(info -> withPkValue ? info.getPkValue() + ": " + info.getMessage() : info.getMessage())
                .collect(Collectors.joining("\n"));
    }
}
