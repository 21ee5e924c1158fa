/*
 * Turns each TABL record into a table row in the shared parsing info, keyed by the record's ID and
 * holding its TABLE_DATA list; records without usable data only draw a warning, and a list with a
 * null entry stops parsing with a format exception.
 */
package eltabex.io.fds.v5.parsers;

import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

import melvotra.util.Lists;

public class TableParser extends AFDS5Parser {

   public TableParser(FDS5ParsingInfo parsingInfo) {
      super(parsingInfo);
   }

   @Override
   public void getRecordTypes(Set<String> types) {  types.add("TABL");  }

   @Override
   public void getUnsupportedFields(String type, Set<String> fields)
      { }

   @Override
   public boolean process(FDSParseRecord record)
          throws FDSRecordFormatException {
      String id = (String) record.get("ID");
      if (id == null) {
         addWarning(record,
             Intl.__("Table entry has no ID."),
             Intl.__("Adding table entry to additional records section.")
         );
         // Only a record without an ID returns false; its warning says the entry will go to the
         // additional records section instead.
         return false;
      }

      List data = record.getList("TABLE_DATA", false);
      if (data == null || data.isEmpty())
         addWarning(record,
             Intl.__("Table entry has no values."),
             Intl.__("Ignoring table entry.")
         );
      else if (Lists.containsNull(data))
         throw new FDSRecordFormatException(
             record,
             Intl.__("Null values are not allowed in table entries."));
      else
         getParsingInfo().addTableRow(id, data);

      return true;
   }
   
}
