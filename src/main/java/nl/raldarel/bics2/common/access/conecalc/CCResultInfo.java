/*
 * The immutable value that computeSignalling returns. It stores the caller's own hull and cargo
 * lists as given, the signalling, and the reason formatted from the language's template.
 */
package nl.raldarel.bics2.common.access.conecalc;

import java.util.List;

import nl.raldarel.bics2.common.conecalc.api.ICCCargo;
import nl.raldarel.bics2.common.conecalc.api.ICCHull;

/**
 * The result of a cone calculation with its input and the reason, in the language asked.
 */
public final class CCResultInfo {

    private final List<ICCHull> hulls;
    private final List<ICCCargo> cargos;
    private final CCResult result;
    /**
     * This is either the no-cones sentence or the sentence naming the deciding cargo. When counts
     * tie, the first cargo with that count stays, because only a strictly higher count replaces
     * the reason.
     */
    private final String reason;

    public CCResultInfo(List<ICCHull> hulls, List<ICCCargo> cargos, CCResult result, String reason) {
        this.hulls = hulls;
        this.cargos = cargos;
        this.result = result;
        this.reason = reason;
    }

    public List<ICCHull> getHulls() {
        return hulls;
    }

    public List<ICCCargo> getCargos() {
        return cargos;
    }

    public CCResult getResult() {
        return result;
    }

    public String getReason() {
        return reason;
    }
}
