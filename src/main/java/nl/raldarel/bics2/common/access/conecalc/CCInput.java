/*
 * Carries the hulls and cargos that computeSignalling reads. Set both lists before the call,
 * because it streams and iterates them directly.
 */
package nl.raldarel.bics2.common.access.conecalc;

import java.util.List;

import nl.raldarel.bics2.common.conecalc.api.ICCCargo;
import nl.raldarel.bics2.common.conecalc.api.ICCHull;

/**
 * The hulls and cargo of a cone calculation.
 */
public final class CCInput {

    /**
     * Hull numbers here must be unique, because the calculation keys hulls by number.
     */
    private List<ICCHull> hulls;
    private List<ICCCargo> cargos;

    public List<ICCHull> getHulls() {
        return hulls;
    }

    public void setHulls(List<ICCHull> hulls) {
        this.hulls = hulls;
    }

    public List<ICCCargo> getCargos() {
        return cargos;
    }

    public void setCargos(List<ICCCargo> cargos) {
        this.cargos = cargos;
    }
}
