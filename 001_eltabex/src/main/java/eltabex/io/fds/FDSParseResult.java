/*
 * Collects one parse's output: a set of extracted domain objects and the report that gathers
 * warnings.
 */
package eltabex.io.fds;

import java.util.Set;

import eltabex.domain.IPyroObject;

import melvotra.util.IdentityHashSet;

public class FDSParseResult
{
    public final Set<IPyroObject> extractedObjs = new IdentityHashSet();
    public final FDSWarningReport warningReport = new FDSWarningReport();
}
