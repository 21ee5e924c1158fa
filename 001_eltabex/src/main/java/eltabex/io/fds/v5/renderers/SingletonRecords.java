/*
 * Bundles one render record for each of the seven singleton groups (HEAD, TIME, INIT, DUMP, MISC,
 * RADI, PERS), so renderers can fill them during a pass and callers can visit them all through
 * allRecs.
 */
package eltabex.io.fds.v5.renderers;

import eltabex.io.fds.FDSRenderRecord;
import eltabex.io.fds.v5.FDS5Const;

/**
 * A class to hold the singleton group records ('&HEAD', '&TIME', etc.) during rendering.
 */
public class SingletonRecords {

    public SingletonRecords() {
        this.headRec = FDS5Const.newRenderRecord("HEAD");
        this.timeRec = FDS5Const.newRenderRecord("TIME");
        this.initRec = FDS5Const.newRenderRecord("INIT");
        this.dumpRec = FDS5Const.newRenderRecord("DUMP");
        this.miscRec = FDS5Const.newRenderRecord("MISC");
        this.radiRec = FDS5Const.newRenderRecord("RADI");
        this.persRec = FDS5Const.newRenderRecord("PERS");
        this.allRecs = new FDSRenderRecord[]{headRec, timeRec, initRec, dumpRec, miscRec, radiRec, persRec};
    }

    public final FDSRenderRecord headRec;
    public final FDSRenderRecord timeRec;
    public final FDSRenderRecord initRec;
    public final FDSRenderRecord dumpRec;
    public final FDSRenderRecord miscRec;
    public final FDSRenderRecord radiRec;
    public final FDSRenderRecord persRec;

    /**
     * Holds the same instances as the named fields, in HEAD to PERS order, so values written
     * through a field appear when iterating.
     */
    public final FDSRenderRecord[] allRecs;
}
