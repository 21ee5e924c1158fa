/*
 * Copies the CHID and TITLE values of a HEAD record into the container's existing head record and
 * flags HeadRecord as changed. Records of any other type are declined with false, and a null or
 * cast failure while reading becomes an FDSRecordFormatException for the record.
 */
package eltabex.legacy_2006_2.io;

import eltabex.legacy_2006_2.domain.HeadRecord;

public class HeadProcessor extends AFDSRecordProcessor {
  public HeadProcessor(FDSParsingInfo container) {
    super(container);
  }

  @Override
  public String getFDSTypeParsed() {
    return "HEAD";
  }

  @Override
  public boolean process(FDSInputRecord rec) throws FDSRecordFormatException {
    //throw this exception instead of returning true in the case of an error
    boolean bThrow = false;

    if (!"HEAD".equals(rec.getType())) {
      return false;
    }

    try {
      String CHID = (String) rec.getValue("CHID");
      String title = (String) rec.getValue("TITLE");

      HeadRecord headRecord = getContainer().getHeadManager().getHeadRecord();
      headRecord.setTitle(title);
      headRecord.setCHID(CHID);
      this.flagPyroTypeAffected(HeadRecord.class);
    } catch (NullPointerException e) {
      bThrow = true;
    } catch (ClassCastException e) {
      bThrow = true;
    }

    if (bThrow)
      throw new FDSRecordFormatException(rec);

    return true;
  }

  /**
   * Each record is applied as soon as it is read, so nothing is left to finish here.
   */
  @Override
  public void done() {
    //don't do anything    
  }
}
