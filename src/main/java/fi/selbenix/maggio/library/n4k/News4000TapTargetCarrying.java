/*
 * Contract for objects that hold a replaceable list of tap targets.
 */
package fi.selbenix.maggio.library.n4k;

import java.util.List;

public interface News4000TapTargetCarrying {
    List<News4000TapTarget> getTapTargets();

    void setTapTargets(List<? extends News4000TapTarget> tapTargets);
}
